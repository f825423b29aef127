/*
 * Streams a file as an OkHttp request body in 4096-byte chunks and reports progress, errors and
 * completion through UploadCallbacks. Every listener call except onError is posted to the main
 * thread. The content type and length come from the stored type string and from the file's current
 * size, so the file must not change between the length query and writeTo.
 */
package com.syvivia.common.utility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    public File mFile;
    public UploadCallbacks mListener;
    public String mContentType;

    public ProgressRequestBody(final File file, final String ContentType, final UploadCallbacks listener) {
        mFile = file;
        mContentType = ContentType;
        mListener = listener;
    }

    public  interface UploadCallbacks {
        void onProgressUpdate(int percentage, long kb_percentage);
        void onError();
        void onFinish();
    }



    @Override
    public MediaType contentType() {
        // A null content type falls back to a generic binary type.
        return MediaType.parse(mContentType != null ? mContentType : "application/octet-stream");
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long ContentLenght = mFile.length();
        byte[] buffer = new byte[4096];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;
        // Callbacks are posted to a Handler on the main looper, so listeners can touch views even
        // though writeTo runs on the network thread.
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                //update progress on UI thread
                long finalUploaded = uploaded;
                handler.post(() -> {
                    // The percentage uses the length read before the loop. For example, 2048 of
                    // 8192 bytes gives 25, with 2 passed as the KB count. An empty file never
                    // enters the loop, so this division never runs with a zero length.
                    int percentage = (int) (100 * finalUploaded / ContentLenght);

                    mListener.onProgressUpdate(percentage,finalUploaded/1024);
                });
            }
        } catch (Exception e) {
            // The listener hears about the error right away on the writing thread, and the
            // exception is then rethrown so the request fails as well.
            mListener.onError();
            throw e;
        } finally {
            in.close();
        }
        // onFinish is posted after the loop, so it is queued on the main looper behind every
        // progress update posted so far.
        handler.post(() -> {
            mListener.onFinish();
        });
    }
}
