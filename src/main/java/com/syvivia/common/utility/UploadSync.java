/*
 * Uploads one file described by an ApiTokenModel through a Retrofit RestClient and shows a
 * horizontal progress dialog counted in KB. The constructor picks the endpoint type from the path
 * and builds the callback that handles the server reply. onPreExecute shows the dialog, and
 * doInBackground stores the model, sets the real maximum and starts the call with a TypedFile
 * whose writeTo publishes progress. On a 200 reply, the callback reads the result id from the
 * byte-encoded body and caches the local path of uploaded videos under a key derived from the
 * returned URL. It then asks the activity, which must be an IActionListener, to reload the
 * conversation. mProgress, PassedModel and zipFileSize_kb are shared across these steps, so
 * ShowDialog must run before doInBackground touches mProgress.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syvivia.common.baseclasses.CancelableCallback;
import com.syvivia.common.baseclasses.IActionListener;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.ApiTokenModel;
import com.syvivia.common.model.dic;
import com.syvivia.common.service.ErrorReporting;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

//Uploading the specific zip content asynchronously
public class UploadSync extends AsyncTask<ApiTokenModel, String, Boolean> {
    public static final String TAG = UploadSync.class.getSimpleName();
    /**
     * 1 selects the upload endpoint and any other value selects UploadTempFile. It is set once, in
     * the constructor.
     */
    public int UploadType;

    public ProgressDialog mProgress;
    public Activity activity;
    public int mDialogProgress = 0;
    /**
     * The dialog maximum in KB. It starts at 100 so that ShowDialog, which runs before the file
     * size is known, gets a nonzero maximum.
     */
    public Long zipFileSize_kb;
    /**
     * Set in doInBackground and later read by the success callback for mimeType and filePath.
     */
    public ApiTokenModel PassedModel = null;

    public String mimeType;
    public String mimeTypeId;

    public RestClient restClient;
    public CancelableCallback cancelable;


    public UploadSync(String TempUrl, final Activity activity, String MimeType, String MimeTypeId) {
        this.activity = activity;


        // A null path falls back to the messaging path, which also makes UploadType 1.
        if (TempUrl == null)
            TempUrl = "/Mobile/Messaging";

        UploadType = (TempUrl.equals("/Mobile/Messaging")) ? 1 : 2;


        mimeType = MimeType;
        mimeTypeId = MimeTypeId;

        PrefManager pref = new PrefManager(activity.getBaseContext());
        // The endpoint is the stored default host followed directly by the path, with no slash
        // added between them.
        String UploadUrl = pref.GetDefHostUrl() + TempUrl;

        zipFileSize_kb = 100L;
        cancelable = new CancelableCallback() {
            @Override
            public void onSuccess(Object o, Response response) {
                try {
                    // Hides the cancel button once a reply has arrived. Any exception, such as a
                    // missing button, is swallowed so that the response is still processed.
                    Button button = mProgress.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setVisibility(View.GONE);
                } catch (Exception ex) {
                }

                if (response.getStatus() == 200) {
                    //If the response was successful.
                    int ResultId = -1;
                    String ResultUrl = "";
                    try {
                        // Gson serializes the whole Retrofit Response so that its body can be
                        // reached as JSON, and JsonHelper then decodes the byte array inside it.
                        String jsonResponse = new Gson().toJson(response);
                        JSONObject json = new JSONObject(jsonResponse);
                        String ResultMessage = JsonHelper.GetJsonBody(json);

                        // Expected body: {"message":<id>,"fileurl":<url or null>}
                        JSONObject Rjson = new JSONObject(ResultMessage);

                        // getInt throws JSONException if "message" is missing or not numeric. The
                        // catch then leaves ResultId at -1, which leads to the error toast.
                        ResultId = Rjson.getInt("message");
                        if (Rjson.has("fileurl"))
                            ResultUrl = Rjson.getString("fileurl");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mProgress.dismiss();
                    // A non-negative id means the server accepted the file.
                    if (ResultId >= 0) {
                        // summery سمت سرور درج شد

                        if (!TextUtils.isEmpty(ResultUrl) && PassedModel.mimeType.toLowerCase().startsWith("video")) {
                            // Only video uploads that return a URL are cached. A relative URL gets
                            // the host put in front after the host's trailing slash is removed, so
                            // host "H/" with "/v/1" gives "H/v/1".
                            if (ResultUrl.startsWith("/")) {
                                String host = PrefManager.GetDefHostUrl();
                                if (host.charAt(host.length() - 1) == '/')
                                    host = host.substring(0, host.length() - 1);
                                ResultUrl = host + ResultUrl;
                            }

                            // The key is the absolute value of the URL's hashCode. The same URL
                            // therefore maps to the same "CacheKey<n>" preference, which holds the
                            // local file path.
                            String CacheFileKey = String.valueOf(Math.abs(ResultUrl.hashCode()));
                            PrefManager pref = new PrefManager(activity.getBaseContext());

                            pref.SetStringValue("CacheKey" + CacheFileKey, PassedModel.filePath);
                        }

                        UploadFinish(true);

                        //After send massage we must reload conversation from online
                        IActionListener partial = (IActionListener) activity;
                        partial.ReloadConversationFromThread();

                    } else {
                        Toast.makeText(activity, "خطا در بارگذاری فایل", Toast.LENGTH_LONG).show();
                    }


                } else {

                    // A non-200 reply closes the dialog and decodes the body, but it shows no
                    // toast and does not call UploadFinish.
                    mProgress.dismiss();
                    String jsonResponse = new Gson().toJson(response);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonResponse);

                        String ResultMessage = JsonHelper.GetJsonBody(json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // OnFinish runs after both the 200 and the non-200 branches, so subclasses can
                // override it to react to the end of the upload.
                OnFinish();
            }

            @Override
            public void onFailure(RetrofitError error) {
                Button button = mProgress.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setVisibility(View.GONE);
                mProgress.dismiss();
                UploadFinish(false);
                // Sends the Retrofit error message to the error-reporting service with an empty
                // callback, so the outcome of the report itself is ignored.
                new ErrorReporting(activity.getBaseContext())
                        .SendError(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE + ":" + Utils.Format(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE_MESSAGE, new dic("message", error.getMessage())),
                                new CancelableCallback() {
                                    @Override
                                    public void onSuccess(Object o, Response response) {

                                    }

                                    @Override
                                    public void onFailure(RetrofitError error) {

                                    }
                                });
                Log.e(TAG, "onFailure");
                OnFinish();
            }
        };


        restClient = new RestClient(UploadUrl);
    }

    @Override
    public void onPreExecute() {
        // display a progress dialog for good user experiance
        ShowDialog();
        ShowSendFile("");
    }

    @Override
    public Boolean doInBackground(ApiTokenModel... models) {
        try {
            final ApiTokenModel model = models[0];
            PassedModel = model;
            // filePath must name a readable file. The size below is read from it, and writeTo
            // opens it again when the body is sent.
            File zipFile = new File(model.filePath);

            Long zipFileSize = zipFile.length();//Retrieved file size in bytes

            // Integer division drops the remainder: 5000 bytes gives 4 KB, and any file under 1024
            // bytes gives 0.
            zipFileSize_kb = zipFileSize / 1024;

            //To reflect the full content size on progress dialog..
            mProgress.setMax(Integer.valueOf(String.valueOf(zipFileSize_kb)));

            // writeTo is overridden to copy the file in 4096-byte chunks and publish the running
            // KB total before each chunk is written, so the dialog moves forward as Retrofit
            // streams the body.
            TypedFile typedFile = new TypedFile(mimeTypeId, zipFile) {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    byte[] buffer = new byte[4096];
                    FileInputStream in = new FileInputStream(super.file());
                    long total = 0;

                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            total += len;
                            out.flush();

                            // publishProgress passes the KB count as a String to onProgressUpdate
                            // on the UI thread. For example, after 10240 bytes the dialog shows
                            // 10.
                            publishProgress(String.valueOf(total / 1024)); // Calling onProgressUpdate() here..
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }


                }
            };

            // Type 1 sends the message text and file description with the file. Type 2 sends the
            // bearer token instead of those two fields.
            if (UploadType == 1)
                restClient.getService()
                        .upload(typedFile, model.uniqueid, model.messageText, model.fileDescription, model.token
                                , model.roletype, model.oriention, true, cancelable);
            else {
                restClient.getService()
                        .UploadTempFile(typedFile, model.tokenBearer, model.uniqueid, model.token
                                , model.roletype, model.oriention, true, cancelable);

            }

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
        return true;


    }

    @Override
    public void onProgressUpdate(String... values) {
        // here we update the progress dialog in KB
        mDialogProgress = Integer.valueOf(values[0]);
        mProgress.setProgress(mDialogProgress);
    }


    @Override
    public void onPostExecute(Boolean result) {
        // result only tells whether preparing and starting the call threw an exception. The
        // server's answer is handled in cancelable.
        if (result) {
            Log.e(TAG, "Upload zip successfully");
        } else {
            Log.e(TAG, "Upload zip failed");
        }
    }


    public final void ShowSendFile(String id) {
    }

    public void ShowDialog() {
        // Builds the dialog with the maximum known at that moment, which is 100 when called from
        // onPreExecute. doInBackground replaces it later.
        mProgress = new ProgressDialog(activity);

        mProgress.setIndeterminate(false);
        mProgress.setProgress(mDialogProgress);
        mProgress.setMax(Integer.valueOf(String.valueOf(zipFileSize_kb)));
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setMessage("در حال بارگذاری " + mimeType + " ...");
        // The dialog cannot be closed with back or an outside touch, so its buttons are the only
        // way to leave it.
        mProgress.setCancelable(false);
        mProgress.setButton(DialogInterface.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels the pending callback and then calls UploadFinish(false).
                cancelable.cancel();
                UploadFinish(false);
            }
        });
        mProgress.setButton(DialogInterface.BUTTON_NEUTRAL, "نمایش در پس زمینه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // hide keeps the dialog object, so later setProgress and dismiss calls still act
                // on it.
                mProgress.hide();
            }
        });
        mProgress.show();

    }


    public final void UploadFinish(boolean success) {
    }

    public void OnFinish() {  }

}
