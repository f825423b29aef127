/*
 * Uploads a model's file through Retrofit while showing a progress dialog in KB. The activity is
 * held only weakly, and every step returns early once it is gone. run chooses the file, measures
 * it, posts dialog creation to the UI thread and starts the service call. The TypedFile's writeTo
 * reports progress through updateProgress, and the shared callback sends the reply to
 * handleSuccess or handleFailure. When the activity is present, each handler closes the dialog,
 * calls UploadFinish to remove marked temp files and ends with the onFinish hook.
 */
package com.syvivia.common.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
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
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class UploadSyncTask implements Runnable {

    public static final String TAG = UploadSyncTask.class.getSimpleName();

    public static String UPLOADFILE_URL="MobileVersion/Message/SendMessageUploadFile";
    /**
     * A weak reference lets the activity be garbage collected. Each method reads it again and
     * stops if it has been cleared.
     */
    public final WeakReference<Activity> activityRef;
    public final int uploadType;
    public final String uploadUrl;
    public final ApiTokenModel model;
    public final CancelableCallback cancelable;
    public final RestClient restClient;

    public ProgressDialog progressDialog;
    public int dialogProgress = 0;
    public long zipFileSizeKB;

    public UploadSyncTask(Activity activity, ApiTokenModel model) {
        this.activityRef = new WeakReference<>(activity);
        this.model = model;

        // Writes the default path back into the caller's model, so constructing the task changes
        // the model.
        if (model.tempUrl == null)
            model.tempUrl = UPLOADFILE_URL;

        // Only a path equal to UPLOADFILE_URL gives type 1, which is the message upload. Any other
        // path gives 2, which is UploadTempFile.
        uploadType = (model.tempUrl.equals(UPLOADFILE_URL)) ? 1 : 2;

        PrefManager pref = new PrefManager(activity.getApplicationContext());
        // The URL is the default host followed directly by the path, with no slash inserted.
        uploadUrl = pref.GetDefHostUrl() + model.tempUrl;

        this.restClient = new RestClient(uploadUrl);

        this.cancelable = new CancelableCallback() {
            @Override
            public void onSuccess(Object o, Response response) {
                handleSuccess(response);
            }

            @Override
            public void onFailure(RetrofitError error) {
                handleFailure(error);
            }
        };
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        // Nothing is shown or sent if the activity is gone or already finishing.
        if (activity == null || activity.isFinishing()) return;

        File file;
        // A File object set on the model takes precedence over filePath.
        if (model.file != null)
            file = model.file;
        else
            file = new File(model.filePath);
        // A missing file ends the run without a dialog, a request or an onFinish call.
        if (!file.exists()) {
            return;
        }

        // Integer division: 1536 bytes gives 1, and a file under 1 KB gives a dialog maximum of 0.
        zipFileSizeKB = file.length() / 1024;

        // نمایش UI
        showDialog();

        // writeTo sends 1024-byte chunks and reports the cumulative KB before each write. For
        // example, after 3000 bytes the dialog shows 2.
        TypedFile typedFile = new TypedFile(model.mimeType, file) {
            @Override
            public void writeTo(OutputStream out) throws IOException {

                // try-with-resources closes the input stream even when a write throws.
                try (FileInputStream in = new FileInputStream(super.file())) {
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int len;

                    while ((len = in.read(buffer)) != -1) {
                        total += len;
                        int percent = (int) (total / 1024);
                        updateProgress(percent);
                        out.write(buffer, 0, len);
                    }
                    // The output is flushed once, after the whole file has been written.
                    out.flush();
                }
            }
        };

        // ارسال درخواست
        if (uploadType == 1) {
            restClient.getService().upload(
                    typedFile,
                    model.uniqueid,
                    model.messageText,
                    model.fileDescription,
                    model.token,
                    model.roletype,
                    model.oriention,
                    true,
                    cancelable
            );
        } else {
            restClient.getService().UploadTempFile(
                    typedFile,
                    model.tokenBearer,
                    model.uniqueid,
                    model.token,
                    model.roletype,
                    model.oriention,
                    true,
                    cancelable
            );
        }
    }

    public final void updateProgress(int value) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        // progressDialog may still be null because showDialog posts its creation to the UI thread.
        // dialogProgress keeps the latest value, so a dialog created afterwards starts from it.
        activity.runOnUiThread(() -> {
            dialogProgress = value;
            if (progressDialog != null) {
                progressDialog.setProgress(dialogProgress);
            }
        });
    }

    public void showDialog() {
        Activity activity = activityRef.get();
        // This is reached from run, which has just confirmed that the activity was present.
        activity.runOnUiThread(() -> {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(dialogProgress);
            progressDialog.setMax((int) zipFileSizeKB);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("در حال بارگذاری " + model.mimeType + " ...");
            progressDialog.setCancelable(false);
            // Cancels the callback, deletes a marked temp file through UploadFinish, and fires
            // onFinish with this method's name.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "انصراف", (dialog, which) -> {
                cancelable.cancel();
                UploadFinish(false);
                onFinish("showDialog setButton");
            });
            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "نمایش در پس زمینه", (dialog, which) -> {
                // hide keeps the dialog, so the handlers can still dismiss it later.
                progressDialog.hide();
            });
            progressDialog.show();
        });
    }

    public final void handleSuccess(Response response) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        PrefManager pref = new PrefManager(activity.getApplicationContext());
        try {
            // پارس JSON و خواندن نتیجه
            String jsonResponse = new Gson().toJson(response);
            JSONObject json = new JSONObject(jsonResponse);
            String resultMessage = JsonHelper.GetJsonBody(json);
            JSONObject rJson = new JSONObject(resultMessage);

            // getInt throws JSONException if "message" is missing or not numeric, which leads to
            // the catch below with its error toast.
            int resultId = rJson.getInt("message");
            // optString returns "" when "fileurl" is absent, which skips the video cache step.
            String resultUrl = rJson.optString("fileurl", "");

            if (resultId >= 0) {
                // اگر ویدئو بود و URL داشت
                if (!TextUtils.isEmpty(resultUrl) && model.mimeType.toLowerCase().startsWith("video")) {
                    // A relative URL gets the host put in front after any trailing slash is
                    // removed, so "H/" with "/v/1" gives "H/v/1".
                    if (resultUrl.startsWith("/")) {
                        String host = PrefManager.GetDefHostUrl();
                        if (host.endsWith("/"))
                            host = host.substring(0, host.length() - 1);
                        resultUrl = host + resultUrl;
                    }
                    // The absolute hashCode of the URL forms the "CacheKey<n>" preference that
                    // holds the local path of the uploaded video.
                    String cacheFileKey = String.valueOf(Math.abs(resultUrl.hashCode()));
                    pref.SetStringValue("CacheKey" + cacheFileKey, model.filePath);
                }

                UploadFinish(true);

                // بارگذاری دوباره مکالمه (در صورت پیاده‌سازی)
                if (activity instanceof IActionListener) {
                    ((IActionListener) activity).ReloadConversationFromThread();
                }
            } else {
                // A negative id is treated as a rejected upload.
                UploadFinish(false);
                Toast.makeText(activity, "خطا در بارگذاری فایل", Toast.LENGTH_LONG).show();
            }

        }
        catch (JSONException e) {
            UploadFinish(false);
            ToastUtil.showErrorToast(activity, "خطا در بارگذاری فایل");
            e.printStackTrace();
        }
        finally {
            // Dismissing in finally closes the dialog both after success and after a JSON parse
            // error.
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        onFinish("handleSuccess");
    }

    public final void handleFailure(RetrofitError error) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        UploadFinish(false);
        // Reports the error message with an empty callback, so the outcome of the report itself is
        // ignored.
        new ErrorReporting(activity.getApplicationContext())
                .SendError(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE + ":" + Utils.Format(ErrorReporting.UPLOADFILE_RETROFITERROR_CODE_MESSAGE, new dic("message", error.getMessage())),
                        new CancelableCallback() {
                            @Override
                            public void onSuccess(Object o, Response response) {

                            }

                            @Override
                            public void onFailure(RetrofitError error) {

                            }
                        });
        ToastUtil.showErrorToast(activity, "خطا در بارگذاری فایل");

        onFinish("handleFailure");

        Log.e(TAG, "Upload failed: " + error.getMessage());
    }

    public void UploadFinish(boolean success) {
        // Only temp models are cleaned up, and only files whose name contains "TmpSendFileToApp",
        // compared without regard to case, are deleted. This uses filePath even when run uploaded
        // model.file.
        if (model.isTemp) {
            File tempFile = new File(model.filePath);
            if (tempFile.exists() && tempFile.getName().toLowerCase().contains("TmpSendFileToApp".toLowerCase())) {
                tempFile.delete();
            }
        }
    }

    /**
     * An empty hook that receives the name of the method that ended the upload. Override it to
     * react when the upload is done.
     */
    public void onFinish(String from) {
    }
}
