/*
 * Records microphone audio into an AAC file in an MPEG-4 container in the app cache and hands its
 * path back to the calling activity. A single button toggles: a null recorder means idle, so a
 * click starts recording, and otherwise a click stops it. When RECORD_AUDIO is missing,
 * StartRecording requests it and returns, and the permission callback calls it again once access
 * is granted. A good stop releases the recorder and finishes with RESULT_OK and the path in the
 * recordedFile extra. A failed prepare or stop releases the recorder, shows an error and leaves
 * the screen open.
 */
package com.dalroria.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class VoiceRecorderActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches before restarting a recording; other
     * codes are ignored there.
     */
    public static final int RECORD_AUDIO_REQUEST_CODE = 9931;
    /**
     * Null while idle and non-null while recording; the click handler and onDestroy both branch on
     * it, so each path here that releases it also sets it back to null.
     */
    MediaRecorder recorder;
    File outputFile;
    Button btnRecord;
    TextView txtStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches to right-to-left only when the decor view is currently left-to-right, and does
        // so before the content view is inflated.
        if (getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setContentView(R.layout.activity_voice_recorder);
        btnRecord = findViewById(R.id.btnRecord);
        txtStatus = findViewById(R.id.txtStatus);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recorder == null)
                    StartRecording();
                else
                    StopRecording();
            }
        });
    }

    public void StartRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_REQUEST_CODE);
            return;
        }
        // A millisecond timestamp in the name gives each start its own file in the cache
        // directory.
        outputFile = new File(getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder must be configured in this order, with source, then output format, then
        // encoder and file, before prepare is called.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing and nulling the recorder means the next click tries a fresh start rather
            // than calling stop.
            recorder.release();
            recorder = null;
            txtStatus.setText(R.string.voice_recorder_error);
            return;
        }
        recorder.start();
        btnRecord.setText(R.string.voice_recorder_stop);
        txtStatus.setText(R.string.voice_recorder_recording);
    }

    public void StopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken: nothing was recorded
            recorder.release();
            recorder = null;
            // The file holds no usable audio, so it is removed, and the button returns to its
            // start label while the activity stays open.
            outputFile.delete();
            btnRecord.setText(R.string.voice_recorder_start);
            txtStatus.setText(R.string.voice_recorder_error);
            return;
        }
        recorder.release();
        recorder = null;
        Intent data = new Intent();
        // The caller reads the absolute path of the cache file under the key recordedFile.
        data.putExtra("recordedFile", outputFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                StartRecording();
            else
                txtStatus.setText(R.string.voice_recorder_no_permission);
        }
    }

    @Override
    public void onDestroy() {
        // A recorder still running when the screen is destroyed is released here, and its partly
        // written file stays in the cache.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
