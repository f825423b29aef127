// Stand-in for RxDownloader (com.esafirm): no registry here serves it; hands downloads to the system DownloadManager.
package com.esafirm.rxdownloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import io.reactivex.Observable;

public class RxDownloader {

    public Context context;
    public DownloadManager downloadManager;

    public RxDownloader(Context context) {
        this.context = context.getApplicationContext();
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public Observable<String> download(String url, String fileName, String destinationDir, String mimeType, boolean showCompletedNotification) {
        return Observable.create(emitter -> {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(destinationDir, fileName);
            request.setMimeType(mimeType);
            request.setNotificationVisibility(showCompletedNotification
                    ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                    : DownloadManager.Request.VISIBILITY_VISIBLE);
            long id = downloadManager.enqueue(request);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id)
                        return;
                    try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                        if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            emitter.onNext(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("دریافت فایل " + fileName + " انجام نشد"));
                        }
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        });
    }
}
