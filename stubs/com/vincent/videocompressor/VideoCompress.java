// Stand-in for VideoCompressor's VideoCompress: no registry here serves it, nor any video re-encoder;
// the video is copied to the destination unchanged.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String source, String destination, CompressListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            main.post(listener::onStart);
            File src = new File(source);
            long total = src.length();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress here is the share of bytes copied, reported in whole percents only
                    // when it changes, whereas the real library reports encoding progress.
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        main.post(() -> listener.onProgress(percent));
                    }
                }
            } catch (IOException e) {
                main.post(listener::onFail);
                return;
            }
            main.post(listener::onSuccess);
        }).start();
    }
}
