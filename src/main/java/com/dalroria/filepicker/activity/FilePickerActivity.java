/*
 * Lets the user pick files found under external storage, or capture a new photo or video, and
 * returns them to the caller as file URIs. onCreate reads the Configurations parcel and then
 * either requests read permission or calls LoadFiles directly. LoadFiles walks storage on a
 * background thread, filling files through Walk and Accept, and then sets the list adapter on the
 * UI thread. The files list and the adapter rows share indices, and the Done handler relies on
 * this to map checked positions back to files. Both the Done button and a successful capture end
 * in ReturnFiles, which sets RESULT_OK and finishes.
 */
package com.dalroria.filepicker.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dalroria.app.R;
import com.dalroria.filepicker.config.Configurations;
import com.syvivia.common.utility.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FilePickerActivity extends AppCompatActivity {

    /**
     * Request codes for the storage permission prompt and the camera intent; the two callbacks
     * compare against these.
     */
    public static final int REQUEST_PERMISSION = 5301;
    public static final int REQUEST_CAPTURE = 5302;

    public Configurations configs;
    public List<File> files = new ArrayList<>();
    /**
     * Target file of the current capture; it is kept in the saved-instance bundle so the result
     * handler still has it if the activity is recreated while the camera app is in front.
     */
    public File captureFile;
    public ListView lstFiles;
    public Button btnCapture;
    public Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        configs = getIntent().getParcelableExtra("CONFIGS");
        if (savedInstanceState != null)
            captureFile = (File) savedInstanceState.getSerializable("captureFile");

        lstFiles = findViewById(R.id.lst_files);
        btnCapture = findViewById(R.id.btnCapture);
        btnDone = findViewById(R.id.btnDone);

        lstFiles.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lstFiles.setOnItemClickListener((parent, view, position, id) -> {
            // This runs after the tapped row has already toggled, so going over the limit undoes
            // only that tap. With maxSelection 3, checking a fourth row gives a count of 4, and
            // that row is unchecked again with a toast.
            if (lstFiles.getCheckedItemCount() > configs.maxSelection) {
                lstFiles.setItemChecked(position, false);
                Toast.makeText(this, getString(R.string.file_picker_max_selection, configs.maxSelection), Toast.LENGTH_SHORT).show();
            }
        });

        // The capture button shows only when at least one kind of capture is enabled; Capture
        // chooses an image when both are.
        btnCapture.setVisibility(configs.imageCapture || configs.videoCapture ? View.VISIBLE : View.GONE);
        btnCapture.setOnClickListener(v -> Capture());

        btnDone.setOnClickListener(v -> {
            List<File> picks = new ArrayList<>();
            SparseBooleanArray checked = lstFiles.getCheckedItemPositions();
            // Position i matches files.get(i) because LoadFiles built the adapter names from files
            // in the same order.
            for (int i = 0; i < files.size(); i++) {
                if (checked.get(i))
                    picks.add(files.get(i));
            }
            ReturnFiles(picks);
        });

        // When checkPermission is off, the walk starts straight away without asking.
        if (configs.checkPermission && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        else
            LoadFiles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The walk runs whatever the user answered, and Walk skips any folder whose listing comes
        // back null.
        if (requestCode == REQUEST_PERMISSION)
            LoadFiles();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("captureFile", captureFile);
    }

    // the storage is walked off the UI thread; the list is shown when the walk is done
    public void LoadFiles() {
        new Thread(() -> {
            // files is cleared and refilled on this worker thread, and the adapter is set only
            // after the walk, so the list appears once it is complete.
            files.clear();
            Walk(Environment.getExternalStorageDirectory());
            List<String> names = new ArrayList<>();
            for (File file : files)
                names.add(file.getName());
            runOnUiThread(() -> lstFiles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names)));
        }).start();
    }

    public void Walk(File dir) {
        // listFiles gives null for a folder it cannot list, which quietly ends this branch of the
        // walk.
        File[] list = dir.listFiles();
        if (list == null)
            return;
        // Sorting each folder's entries makes the depth-first order, and with it the row order,
        // repeat between loads.
        Arrays.sort(list);
        for (File file : list) {
            if (file.isDirectory())
                Walk(file);
            else if (Accept(file))
                files.add(file);
        }
    }

    public boolean Accept(File file) {
        // Empty files are dropped only when skipZeroSizeFiles is set.
        if (configs.skipZeroSizeFiles && file.length() == 0)
            return false;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is the text after the last dot, lower-cased. A name with no dot gets an
        // empty extension, and archive.tar.gz gives gz.
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";

        boolean hasSuffixes = false;
        boolean suffixMatches = false;
        // Empty suffixes are ignored, so a list of only empty suffixes applies no extension
        // filter. A leading dot and letter case do not matter: suffix .MP3 becomes MP3, which
        // equals mp3 ignoring case, so it matches Song.mp3.
        for (String suffix : configs.suffixes) {
            if (!suffix.isEmpty()) {
                hasSuffixes = true;
                if (suffix.replaceFirst("^\\.", "").equalsIgnoreCase(extension))
                    suffixMatches = true;
            }
        }
        if (hasSuffixes && !suffixMatches)
            return false;

        // Once the extension check passes, the MIME family decides which show flag applies, and
        // anything that is not image, video or audio falls under showFiles.
        String mimeType = FileHelper.FileToMediaFile(file, false).getMimeType();
        if (mimeType.startsWith("image/"))
            return configs.showImages;
        if (mimeType.startsWith("video/"))
            return configs.showVideos;
        if (mimeType.startsWith("audio/"))
            return configs.showAudios;
        return configs.showFiles;
    }

    public void Capture() {
        boolean image = configs.imageCapture;
        // Image capture wins when both flags are set and gives an IMG_ name ending in .jpg;
        // otherwise the name is VID_ and ends in .mp4. Both files go in the cache directory.
        captureFile = new File(getCacheDir(), (image ? "IMG_" : "VID_") + System.currentTimeMillis() + (image ? ".jpg" : ".mp4"));
        // The camera app writes through a content URI from the package's .provider authority, and
        // the write-grant flag gives it permission to do so.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", captureFile);
        Intent intent = new Intent(image ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the picker open; only RESULT_OK returns the captured file.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK)
            ReturnFiles(Collections.singletonList(captureFile));
    }

    public void ReturnFiles(List<File> picks) {
        Intent data = new Intent();
        for (File file : picks) {
            Uri uri = Uri.fromFile(file);
            // The first file becomes the intent data and starts a ClipData with an empty label,
            // and later files are appended to it. Three picks give data set to the first file and
            // a clip of three items. With no picks the result has neither, yet it is still
            // RESULT_OK.
            if (data.getClipData() == null) {
                data.setData(uri);
                data.setClipData(ClipData.newRawUri("", uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        // The token_bearer_id extra is passed back unchanged from the starting intent.
        data.putExtra("token_bearer_id", getIntent().getStringExtra("token_bearer_id"));
        setResult(RESULT_OK, data);
        finish();
    }
}
