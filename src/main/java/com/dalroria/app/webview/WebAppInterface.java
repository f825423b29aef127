/*
 * Bridges page scripts in a WebView to native actions: the @JavascriptInterface methods are
 * callable from JavaScript and mostly delegate to lower-case helpers, FileUploadHelper,
 * FileDownloadHelper or activity launches on the hosting AppCompatActivity. The upload entry
 * points first write the upload id and size limit into static fields and clear the token and
 * server, so the latest call's values are shared by every instance. Sharing a stream chooses a
 * folder from the MIME type, downloads in FileDownloaderTask with a preference-based cache check,
 * then offers the file through a FileProvider URI. Bridge methods run off the UI thread, so the
 * ones that build dialogs switch with runOnUiThread.
 */
package com.dalroria.app.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.syvivia.common.component.ProgressDialog2;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.utility.SystemPagesUtility;
import com.fxn.pix.Pix;
import com.dalroria.app.LoginActivity;
import com.dalroria.app.R;
import com.dalroria.app.VideoPlayerActivity;
import com.dalroria.app.fragment.AbstractFragmentNew;
import com.dalroria.app.helper.FileDownloadHelper;
import com.dalroria.app.helper.FileUploadHelper;
import com.dalroria.filepicker.activity.FilePickerActivity;
import com.dalroria.filepicker.config.Configurations;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class WebAppInterface {

    /**
     * Written by each of the four upload methods that store state; static, so a new call
     * overwrites it for every instance.
     */
    public static String UPLOAD_ID;
    /**
     * Limit in bytes, e.g. UploadFile passes 10 * 1048576 = 10485760 and UploadVoice passes 4 *
     * 1048576 = 4194304.
     */
    public static Long UPLOAD_MAX_SIZE;
    /**
     * The upload methods that set these reset the token to "" and the server to null.
     */
    public static String TOKEN_BEARER_ID;
    public static String TEMP_SERVER;
    /**
     * Hosting activity, used for toasts, dialogs, preferences and starting or finishing
     * activities.
     */
    public AppCompatActivity ctx;
    public FileDownloadHelper fileDownloadHelper;
    public FileUploadHelper fileUploadHelper;
    /**
     * Set only by the four-argument constructor; with the two-argument form this and
     * abstractFragment stay null.
     */
    public WebView webView;
    public AbstractFragmentNew abstractFragment;
    /** Instantiate the interface and set the context */
    public WebAppInterface(AppCompatActivity ctx, FileUploadHelper uploadr) {
        this.ctx = ctx;
        // Each instance builds its own download helper, while the upload helper comes from the
        // caller.
        fileDownloadHelper = new FileDownloadHelper(ctx);
        fileUploadHelper = uploadr;
    }

    /**
     * Use this form when scripts call SetSecondary, which writes into the fragment.
     */
    public WebAppInterface(AppCompatActivity ctx, AbstractFragmentNew fragment, WebView webView, FileUploadHelper uploadr) {
        this.ctx = ctx;
        this.webView = webView;
        fileDownloadHelper = new FileDownloadHelper(ctx);
        fileUploadHelper = uploadr;
        abstractFragment = fragment;
    }

    /**  JS can communicate with Android devices using the
     * methods annotated with @JavascriptInterface. */

    @JavascriptInterface
    public String ShowMessage(String text) {
        // Returns the string "true" on every call, so a script can treat it as an acknowledgment.
        Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        return "true";

    }

    @JavascriptInterface
       public void ClosePage() {
        ctx.finish();
    }


    @JavascriptInterface
    public void GoBack() {
        ctx.onBackPressed();
  }

    @JavascriptInterface
    public void SetSecondary(int PageLevel) {
        // Requires the four-argument constructor, since abstractFragment is null otherwise.
        abstractFragment.PageLevel = PageLevel;
    }

    @JavascriptInterface
    public void OpenVideoFullScreen(String Url) {
        OpenVideoAsFullScreen(Url);
    }
    @JavascriptInterface
    public void SetRoleType(String RoleType){
        // this method will be called from js when role is changed
        PrefManager prefManager = new PrefManager(ctx);
        prefManager.setRoleType(RoleType);
    }
    @JavascriptInterface
    public void LogOut(){
        // Order matters: cached pages are cleared and the user signed out before LoginActivity
        // opens, and finish removes this activity so Back cannot return to it.
        SystemPagesUtility.ClearCache();
        PrefManager prefManager = new PrefManager(ctx);
        prefManager.SignOutUser();
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
        ctx.finish();
    }


    @JavascriptInterface
    public void UploadTemporaryFile(String token_bearer_id, String serverId , String id , String mtype, String extension , String MaxSize) {
    }

    @JavascriptInterface
    public void UploadTempFile(String token_bearer_id, String media, String extension) {
        // extension is a comma-separated list, e.g. "jpg,png" becomes {"jpg", "png"} and is used
        // as the picker's suffix filter.
        String[] exts = extension.split(",");
        Intent intent = new Intent(ctx, FilePickerActivity.class);
        boolean ShowImages = false;
        boolean ShowVideos = false;
        boolean ShowAudios = false;
        boolean ShowFiles = false;
        boolean enableVideoCapture = false;
        boolean enableImageCapture = false;
        // The picker allows one selection, checks permissions itself and skips zero-size files.
        Configurations.Builder build = new Configurations.Builder()
                .setCheckPermission(true)
                .setMaxSelection(1)
                .setSkipZeroSizeFiles(true);
        // media is matched case-insensitively through toUpperCase, e.g. "video" shows videos and
        // enables capture; any other value leaves all four show flags false.
        if (media.toUpperCase().equals("FILE")) {
            ShowFiles = true;
        } else if (media.toUpperCase().equals("VIDEO")) {
            ShowVideos = true;
            enableVideoCapture = true;
        } else if (media.toUpperCase().equals("AUDIO")) {
            ShowAudios = true;
        } else if (media.toUpperCase().equals("IMAGE")) {
            ShowImages = true;
            enableImageCapture = true;
        }
        build.setSuffixes(exts)
                .enableVideoCapture(enableVideoCapture)
                .enableImageCapture(enableImageCapture)
                .setShowImages(ShowImages)
                .setShowVideos(ShowVideos)
                .setShowAudios(ShowAudios)
                .setShowFiles(ShowFiles);

                // The picker receives the built configuration under "CONFIGS" and the token under
                // "token_bearer_id".
                intent.putExtra("CONFIGS", build.build());
                intent.putExtra("token_bearer_id", token_bearer_id);

        // The result comes back to the hosting activity's onActivityResult with request code 1.
        ctx.startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void UploadImage(String id, String mtype, String extension) {

        ctx.runOnUiThread(new Runnable() {   // Pix must be started on the UI thread

        @Override
        public void run() {
            // The dialog is not cancelable, so Back cannot close it; it is shown before Pix.start
            // and handed over through the static Pix.dialog field.
            ProgressDialog2 progressDialog = new ProgressDialog2(ctx);
            progressDialog.setProgressStyle(ProgressDialog2.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("لطفا منتظر بمانید");
            progressDialog.setMessage("در حال باز کردن گالری ...");
            progressDialog.show();
            Pix.dialog = progressDialog;
            Pix.start(id, ctx, 120, 1);

        }
    });


    }



    @JavascriptInterface
    public void UploadFile(String id, String mtype, String extension) {
        // The limit is passed as a string because UploadFileMS parses it with Long.valueOf.
        UploadFileMS(id, mtype, extension, String.valueOf(10 * 1048576));// 1MB = 1048576, 10MB = 10485760

    }

    @JavascriptInterface
    public void UploadFileMS(String id, String mtype, String extension, String MaxSize) {
        UPLOAD_ID = id;
        // A non-numeric MaxSize throws NumberFormatException here, after UPLOAD_ID has changed but
        // before the other statics or the helper call.
        UPLOAD_MAX_SIZE = Long.valueOf(MaxSize);
        TOKEN_BEARER_ID = "";
        TEMP_SERVER = null;
        // The statics are filled first, so they already hold this request's values when the helper
        // starts.
        fileUploadHelper.UploadFileFromFileManager(id, mtype, extension);

    }
    @JavascriptInterface
    public void UploadImageFile(String id, String mtype, String extension ) {
        // Same flow as UploadFileMS but with a fixed 10485760-byte limit; mtype and extension pass
        // through unchanged.
        UPLOAD_ID = id;
        UPLOAD_MAX_SIZE = 10 * 1048576L ;// 1MB = 1048576, 10MB = 10485760
        TOKEN_BEARER_ID = "";
        TEMP_SERVER = null;
        fileUploadHelper.UploadFileFromFileManager(id, mtype, extension);

    }

    @JavascriptInterface
    public void UploadImageMS(String id, String mtype, String extension, String MaxSize) {
        // Identical to UploadFileMS; only the caller's intent differs.
        UPLOAD_ID = id;
        UPLOAD_MAX_SIZE = Long.valueOf(MaxSize);
        TOKEN_BEARER_ID = "";
        TEMP_SERVER = null;
        fileUploadHelper.UploadFileFromFileManager(id, mtype, extension);

    }

    @JavascriptInterface
    public void UploadVoiceMS(String id, String mtype, String extension, String MaxSize) {
        UPLOAD_ID = id;
        UPLOAD_MAX_SIZE = Long.valueOf(MaxSize);
        TOKEN_BEARER_ID = "";
        TEMP_SERVER = null;
        fileUploadHelper.UploadFileFromFileManager(id , mtype , extension);


    }


    @JavascriptInterface
    public void UploadVoice(String id, String mtype, String extension) {
        // 4 * 1048576L = 4194304 bytes, a 4 MB limit, turned into a string for UploadVoiceMS to
        // parse back.
        UploadVoiceMS(id, mtype, extension, String.valueOf(4 * 1048576L));

    }


    @JavascriptInterface
    public void DownLoadFile(String Url, String Type, String Description, String FileName) {
        // Both download entry points hand the whole job to FileDownloadHelper.
        fileDownloadHelper.DownLoadFileFromApi(Url, Type, Description, FileName);

    }


    @JavascriptInterface
    public void DownLoadFile2(String Url, String Type) {
        fileDownloadHelper.DownLoadFileFromApi2(Url, Type);
    }


    // Open Url in an external app, using the given package when it is installed
    @JavascriptInterface
    public void OpenExternalUrl(String Url,String Package) {

        // this method will be called from js
        openExternalUrl(Url, Package);
    }

    @JavascriptInterface
    public void SendDataToSpecificPackage(String Package, String DataUri) {
        // this method will be called from js for send data to package
        sendDataToSpecificPackage(Package, DataUri);
    }

//For Open App On Bazaar
    @JavascriptInterface
    public void OpenBazaarAppPage() {
        //this method will be called from js
        openBazaarAppPage();
    }

    @JavascriptInterface
    public boolean IsPackageExisted( String targetPackage) {
        return isPackageExisted(targetPackage);
    }

    // For Get Target Package Version
    @JavascriptInterface
    public String PackageVersion( String targetPackage) {
        //this method will be called from js
        return packageVersion(targetPackage);
    }

    @JavascriptInterface
    public void ShareText(String text) {
        // this method will be called from js
        _shareText(text);

    }

    @JavascriptInterface
    public void ShareStream(String link, String type, String filename) {
        // this method will be called from js
        _shareStream(link , type , filename);
    }

    @JavascriptInterface
    public void ExitApp() {
        // this method will be called from js, off the UI thread
        ctx.runOnUiThread(this::ExitMessage);
    }


    public void ExitMessage() {
        // Yes finishes the activity; No has an empty listener, so the dialog just closes.
        new AlertDialog.Builder(ctx)
                .setIcon(R.mipmap.ic_warning)
                .setTitle(R.string.home_exit_dialog_title)
                .setMessage(R.string.home_exit_dialog_message)
                .setPositiveButton(R.string.home_exit_dialog_btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.finish();
                    }

                })
                .setNegativeButton(R.string.home_exit_dialog_btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    public void OpenVideoAsFullScreen(String Url) {
        // The video address reaches VideoPlayerActivity under the "URL" extra.
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("URL", Url);
        ctx.startActivity(intent);
    }


    /**
     * Sends a fixed details URI to a fixed package through sendDataToSpecificPackage, so its toast
     * fallback covers a missing package.
     */
    public void openBazaarAppPage() {
        String DataUri = "bazaar://details?id=com.example.school";
        String Package = "com.farsitel.bazaar";
        sendDataToSpecificPackage(Package, DataUri);
    }


    public void sendDataToSpecificPackage(String Package, String DataUri) {
        // setPackage limits the VIEW intent to that one package; when it has no matching activity,
        // startActivity throws ActivityNotFoundException, caught here to show a toast instead.
        Intent openBazaar = new Intent(Intent.ACTION_VIEW);
        openBazaar.setData(Uri.parse(DataUri));
        openBazaar.setPackage(Package);
        try {
            ctx.startActivity(openBazaar);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "برنامه مورد نظر روی دستگاه نصب نیست", Toast.LENGTH_LONG).show();
        }
    }

    // Check App Package Exist or Not
    public boolean isPackageExisted(String targetPackage) {
        // Linear scan of installed applications, returning true on the first exact package-name
        // match.
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo appInfo : packages) {
            if (appInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }


    // For Get Target Package Version
    public String packageVersion( String targetPackage) {
        // Returns the matching package's versionName, or "-1" when no installed app matches or its
        // package info cannot be read.
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo AppInfo : packages) {
            if (AppInfo.packageName.equals(targetPackage)) {
                try {
                    return pm.getPackageInfo(targetPackage, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
        }
        return "-1";
    }

    @JavascriptInterface
    public void ShareLocation(String lat, String lng) {
        // this method will be called from js
        float latitude = Float.parseFloat(lat);
        // Float.parseFloat throws NumberFormatException on non-numeric text; the floats widen to
        // double when passed to _shareLocation.
        float longitude = Float.parseFloat(lng);
        _shareLocation(latitude, longitude);
    }


    // ShareLocation
    public void _shareLocation(double lat, double lon) {
        // Builds a geo URI, e.g. lat 35.5 and lon 51.25 give "geo:35.5,51.25", opened through a
        // chooser of apps that handle it.
        String uri = "geo:"+ lat+","+lon;
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));


        //sharingIntent will open the system's all apps.
        ctx.startActivity(Intent.createChooser(sharingIntent, "باز کردن موقعیت با"));


    }

    // Open Url in an external app, using the given package when it is installed
    public void openExternalUrl(String Url,String Package) {


        Toast.makeText(ctx, "لطفا منتظر بمانید  ...", Toast.LENGTH_LONG).show();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package is applied only when installed; an absent one leaves the intent open to any
        // app that handles the URL.
        boolean Exist = isPackageExisted(Package);
        if (Exist) {
            browserIntent.setPackage(Package);
        }
        ctx.startActivity(browserIntent);
    }


    // ShareText
    public void _shareText(String myText) {

        // A plain-text ACTION_SEND with a fixed subject, wrapped in a chooser with a null title so
        // the system uses its default prompt.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ارسال متن پیام");
        sendIntent.putExtra(Intent.EXTRA_TEXT, myText);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, null);
        ctx.startActivity(shareIntent);

    }

    // ShareStream
    public void _shareStream(String link, String mtype, String fileName) {

        // The subfolder comes from the MIME prefix, e.g. "image/png" gives "/Photo/" and anything
        // not image, audio or video gives "/Other/".
        String path = "/" ;
        if(mtype.startsWith("image/")) {

            path = path + "Photo" + "/"  ;

        }
        else  if(mtype.startsWith("audio/")) {

            path = path + "Audio" + "/"  ;

        }
        else  if(mtype.startsWith("video/")) {

            path = path + "Video" + "/"  ;

        }
        else{
            path = path + "Other" + "/"  ;
        }


        // Lives under the app's external files directory; mkdirs also creates any missing parent
        // folders.
        File folder = new File(ctx.getExternalFilesDir(null), "ExampleVendor/SharedMedia" + path);
        if (!folder.exists()) {

            folder.mkdirs();
        }
        // The same type and fileName always map to the same path, which is what lets the task's
        // cache check find an earlier download.
        String downLoadTo = folder + "/" + fileName;
        File internalFile = new File(downLoadTo);

        // The download runs on the task's background thread and sharing follows in onPostExecute.
        new FileDownloaderTask(link, mtype, internalFile).execute();


    }


    // ShareStream
    public final void shareFile(Context context, File  file, String mtype) {
        // The authority is the package name plus ".provider"; it must match a FileProvider
        // declared for this app, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mtype);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "اشتراک‌ گذاری با..."));

    }

    /**
     * Inner class, so it uses the outer ctx and shareFile directly.
     */
    public class FileDownloaderTask extends AsyncTask<Void, Void, Void> {
        public String downloadUrl;
        public String mimetype;
        public File outFile;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order
         * and makes the value visible on the UI thread.
         */
        public boolean failed = false;

        public FileDownloaderTask(String strURL,  String mtype ,File file) {
            this.downloadUrl = strURL;
            this.mimetype = mtype ;
            this.outFile = file;


        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        public Void doInBackground(Void ... arg0) {
            URL url;
            PrefManager pref = new PrefManager(ctx);
            // Key is "CachedFrom" plus the file path, e.g. ".../Photo/a.png" gives
            // "CachedFrom.../Photo/a.png", and it stores the link that file was last filled from.
            String cachedFrom = "CachedFrom" + outFile.getPath();
            try {
                // A malformed link throws MalformedURLException, an IOException, so it also ends
                // in the failure branch.
                url = new URL(downloadUrl);
                // Download only when the file is not already cached from this link
                if(!outFile.exists() || !downloadUrl.equals(pref.GetStringValue(cachedFrom))){
                    // Does nothing if the file exists; FileOutputStream below truncates it anyway.
                    outFile.createNewFile();
                    // try-with-resources closes both streams even when reading or writing fails.
                    try (BufferedInputStream in = new BufferedInputStream(url.openStream());
                         FileOutputStream fout = new FileOutputStream(outFile)) {
                        final byte[] data = new byte[1024];
                        int count=0;
                        // Copies in 1024-byte chunks, writing exactly count bytes each pass until
                        // read returns -1 at end of stream.
                        while ((count = in.read(data, 0, 1024)) != -1) {
                            fout.write(data, 0, count);
                            System.out.println(count);
                        }
                        fout.flush();
                    }
                    // Recorded only after the copy completes; on failure the file is deleted, so
                    // the next call downloads again.
                    pref.SetStringValue(cachedFrom, downloadUrl);
                }

            }
            catch (IOException e) {
                outFile.delete();
                failed = true;
            }
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            // On failure shows an error toast; otherwise opens the share chooser for the freshly
            // downloaded or cached file.
            if (failed)
                Toast.makeText(ctx, "خطا در دریافت فایل", Toast.LENGTH_LONG).show();
            else
                shareFile(ctx, outFile, mimetype);
            super.onPostExecute(result);
        }
    }






}
