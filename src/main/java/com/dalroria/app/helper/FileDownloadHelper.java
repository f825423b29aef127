/*
 * Downloads a file into the public Downloads folder, either by queuing it directly with the system
 * DownloadManager or by going through RxDownloader, and shows a toast as each download starts.
 * Both methods read the activity and the manager that the constructor stores.
 */
package com.dalroria.app.helper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.esafirm.rxdownloader.RxDownloader;

public class FileDownloadHelper {

    public AppCompatActivity ctx;
    public DownloadManager downloadManager;

    public FileDownloadHelper(AppCompatActivity context) {

        ctx = context;
        downloadManager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    public void DownLoadFileFromApi(String url,String title,String disc,String fName){


        Toast.makeText(ctx, "درحال دریافت فایل ...", Toast.LENGTH_LONG).show();

        Uri uri=Uri.parse(url);
        DownloadManager.Request request=new DownloadManager.Request(uri);

        request.setDescription(disc);

        // Save under the last path segment of the URL
        int pos=url.lastIndexOf("/");
       String fileName=url.substring(pos+1);


        request.setTitle(title);
        request.allowScanningByMediaScanner();
        // The notification stays after completion, which is the only completion signal, since the
        // system service runs the transfer and nothing here waits on it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, fileName
        );
        downloadManager.enqueue(request);

    }

    @SuppressLint("CheckResult")
    public void DownLoadFileFromApi2(String url, String fName) {


        // The MIME type comes from fName's extension, e.g. "a.pdf" gives "pdf" and then
        // "application/pdf"; an unrecognised extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Toast.makeText(ctx, "درحال دریافت فایل ...", Toast.LENGTH_LONG).show();

        new RxDownloader(ctx).download(url,
                fName,
                Environment.DIRECTORY_DOWNLOADS, mimeType, true)
                .subscribe(s -> {
                }, throwable -> {
                    // The error callback is not guaranteed to run on the main thread, so the toast
                    // is posted there.
                    ctx.runOnUiThread(() -> Toast.makeText(ctx, "خطا در دریافت فایل", Toast.LENGTH_LONG).show());
                });

    }


}
