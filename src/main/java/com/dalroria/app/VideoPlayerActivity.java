/*
 * Full-screen player for the address given in the "URL" intent extra, with standard media
 * controls. If PrefManager has a path for that address under a key built from its hash and the
 * file still exists, the local copy plays; otherwise the address is streamed.
 */
package com.dalroria.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvivia.common.config.PrefManager;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity {
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        String url = getIntent().getStringExtra("URL");
        // The intent must carry "URL". The key is "CacheKey" plus the absolute hash code, e.g. a
        // hash of -42 gives "CacheKey42".
        String localPath = new PrefManager(this).GetStringValue("CacheKey" + Math.abs(url.hashCode()));
        if (localPath != null && new File(localPath).exists())
            videoView.setVideoPath(localPath);
        else
            videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
