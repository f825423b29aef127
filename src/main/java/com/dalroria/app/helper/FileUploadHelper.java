/*
 * Lets the user pick, capture or record files and sends them one at a time to an upload task.
 * UploadFileFromFileManager either opens the in-app recorder or checks the camera permission and
 * then launches a picker or capture intent. The host activity is expected to forward
 * onActivityResult and RequestPermissionsResult here. onActivityResult gathers the returned URIs,
 * shows NameDescriptionDialog for a message and description, then fills uploadQueue.
 * uploadNextFile, uploadFileToServer, CheckThenUploadFileToServer and SendFileToApi then form a
 * loop: each file is resolved to a local file, possibly compressed, size-checked and handed to an
 * UploadSyncTask whose onFinish polls the next item.
 */
package com.dalroria.app.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvivia.common.baseclasses.IFileUploadListener;
import com.syvivia.common.config.Config;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.ApiTokenModel;
import com.syvivia.common.model.MediaFileContext;
import com.syvivia.common.model.UploadFileItem;
import com.syvivia.common.model.namevalue;
import com.syvivia.common.utility.FileHelper;
import com.syvivia.common.utility.UploadSyncTask;
import com.fxn.utility.PermUtil;
import com.dalroria.app.R;
import com.dalroria.app.VoiceRecorderActivity;
import com.dalroria.app.webview.WebAppInterface;
import com.vincent.videocompressor.VideoCompress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUploadHelper {
    /**
     * Set by SendFileToApi for each file sent; ShowUploadDialog reads it, so that call needs at
     * least one send first.
     */
    public UploadSyncTask task;
    /**
     * Static so the permission callbacks can rerun the last requested picker launch;
     * UploadFileFromFileManager overwrites it on every call.
     */
    public static Runnable pendingTask;
    public AppCompatActivity ctx;
    /**
     * Raw queue of UploadFileItem, rebuilt from the picked files when the dialog's Send is pressed
     * and drained by uploadNextFile, which needs it set first.
     */
    public Queue uploadQueue;

    /**
     * Collects one message text and one description for the picked files before they are queued,
     * showing the files in a grid.
     */
    public static class NameDescriptionDialog extends DialogFragment {

        public interface OnResultListener {
            void onResult(String messageText, String fileDescription);
        }

        public final FileUploadHelper fileHelper;
        public List<UploadFileItem> files;
        /**
         * When false the message field is hidden; onActivityResult sets it true only for a single
         * file.
         */
        public boolean showNameField = true;
        public OnResultListener listener;
        public EditText etMessageText;
        public EditText etFileDescription;
        public Button btnSend;
        public Button btnClose;
        public RecyclerView rvFiles;
        // for the system, which makes the dialog anew after a rotation; its picks are gone then
        public NameDescriptionDialog() {
            this(false, null, null, null);
        }
        public NameDescriptionDialog(boolean showNameField, List<UploadFileItem> fileUris, OnResultListener listener, FileUploadHelper fileUploadHelper) {
            this.showNameField = showNameField;
            this.files = fileUris;
            this.listener = listener;
            this.fileHelper = fileUploadHelper;
        }


        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_name_description, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            etMessageText = view.findViewById(R.id.etMessagetext);
            etFileDescription = view.findViewById(R.id.etFileDescription);
            btnSend = view.findViewById(R.id.btnSend);
            btnClose = view.findViewById(R.id.btnClose);
            rvFiles = view.findViewById(R.id.rvFiles);
            // Grid columns follow the count: 1 file gives 1 column, 2 give 2, and 3 or more give
            // 3, e.g. 7 files make rows of 3, 3 and 1.
            if (files != null && !files.isEmpty()) {
                int count = files.size();

                int span;
                if (count <= 1) {
                    span = 1;
                } else if (count == 2) {
                    span = 2;
                } else {
                    span = 3;
                }

                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), span);
                rvFiles.setLayoutManager(layoutManager);
                rvFiles.setAdapter(new FileAdapter(files,fileHelper));
            } else {
                rvFiles.setVisibility(View.GONE);
            }


            if (!showNameField) {
                etMessageText.setVisibility(View.GONE);
            }

            // Both texts are trimmed, so whitespace-only input reaches the listener as empty
            // strings; the dialog closes even when there is no listener.
            btnSend.setOnClickListener(v -> {
                String messageText = etMessageText.getText().toString().trim();
                String fileDescription = etFileDescription.getText().toString().trim();
                if (listener != null) {
                    listener.onResult(messageText, fileDescription);
                }
                dismiss();
            });

            btnClose.setOnClickListener(v -> {
                dismiss();
            });

        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Binds the same dismiss action as onViewCreated, this time on the button found
                // through the dialog.
                Button btnClose = dialog.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(view -> dismiss());


                // With both turned off, back and outside taps do nothing; only Send or Close end
                // the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                // Width is 90% of the screen, e.g. 1080 px gives 972 px; height follows the
                // content.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);

                // Replaces the window background with white, with rounded corners of 32 px radius.
                GradientDrawable background = new GradientDrawable();
                background.setColor(Color.WHITE);
                background.setCornerRadius(32);
                dialog.getWindow().setBackgroundDrawable(background);
            }
        }


    }

    public FileUploadHelper(AppCompatActivity context) {
        ctx = context;
    }

    public void ShowUploadDialog() {
        task.showDialog();
    }

    /**
     * Launches the system picker or capture app for the requested kind; whatever path is taken,
     * the result returns to onActivityResult under FILEMANAGER_REQUEST_CODE.
     */
    public void _uploadFileFromFileManager(String Id,String Type,String Suffixes) {

        String[] image_mimetypes = {
                "image/*"
        };
        String[] audio_mimetypes = {
                "audio/*"
        };
        String[] video_mimetypes = {
                "video/*"
        };

        String[] mimetypes = {
                "video/*",
                "audio/*",
                "image/*",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/msword",
                "application/pdf",
                "application/msword",
                "application/vnd.ms-powerpoint",
                "application/vnd.ms-excel",
                "text/plain"
        };

        Intent captureIntent = null;

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        String title="Select or capture file";
        // Multiple selection makes several results arrive as ClipData, which onActivityResult
        // reads first.
        pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Voice goes straight to a record-sound app when one resolves; otherwise a toast is shown
        // and the chooser below is still opened with that intent as an extra entry.
        if (Type.equalsIgnoreCase("voice")){
            captureIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            if (captureIntent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivityForResult(captureIntent, Config.FILEMANAGER_REQUEST_CODE);
                return;
            }
            Toast.makeText(ctx, "برنامه ضبط صدا در این دستگاه یافت نشد.", Toast.LENGTH_LONG).show();
        }else if (Type.equalsIgnoreCase("audio")){
            // Audio opens the picker alone, without a chooser or capture option.
            pickIntent.setType("audio/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, audio_mimetypes);
            ctx.startActivityForResult(pickIntent, Config.FILEMANAGER_REQUEST_CODE);
            return;
        }else if (Type.equalsIgnoreCase("video")) {
            title="انتخاب یا ضبط ویدیو";
            pickIntent.setType("video/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, video_mimetypes);
            captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else if (Type.equalsIgnoreCase("image")) {
            title="انتخاب یا گرفتن تصویر";
            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, image_mimetypes);
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        else {
            title="انتخاب فایل";
            pickIntent.setType("*/*");
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        // Restricts the picker to content that can be opened as a stream, which
        // getMediaFileContext needs when it copies the file.
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent chooserIntent = Intent.createChooser(pickIntent, title);
        // For video and image the camera intent is added beside the pickers, so the user can pick
        // or capture from one dialog.
        if (captureIntent != null) {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        }

        ctx.startActivityForResult(chooserIntent, Config.FILEMANAGER_REQUEST_CODE);


    }
    /**
     * True when some installed app handles the record-sound action.
     */
    public final boolean FindRecorder() {
        Intent captureIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return (captureIntent.resolveActivity(ctx.getPackageManager()) != null);
    }
    /**
     * Voice without a recorder app goes to the in-app VoiceRecorderActivity with no permission
     * check; every other type first needs the camera permission.
     */
    public void UploadFileFromFileManager(String Id,String Type,String Suffixes) {

        if(Type.equalsIgnoreCase("voice") && !FindRecorder()){
            Intent intent = new Intent(ctx, VoiceRecorderActivity.class);
            ctx.startActivityForResult(intent, Config.FILEMANAGER_REQUEST_CODE);
            return;
        }


        List<namevalue<String>> PermissionItemList= new ArrayList<namevalue<String>>();
        PermissionItemList.add(new namevalue<String>("دوربین",Manifest.permission.CAMERA));
        // Stored so the launch can run either now or later from RequestPermissionsResult, after
        // the system prompt.
        pendingTask =() ->  {
            _uploadFileFromFileManager(Id,Type, Suffixes);
        };


        // Request code 9923 is the one RequestPermissionsResult answers by running pendingTask;
        // for states other than 0 and 2 nothing runs here.
        PermUtil.checkForPermissions(ctx,9923,PermissionItemList,
                (checkState, UnAccessiblePermissions) -> {
                    // 0: all permissions granted, 2: missing permissions must be enabled in the settings
                    if(checkState== 0){
                        pendingTask.run();
                    }else if (checkState== 2){

                        // Labels of the denied permissions are joined into one string for the
                        // message that SetPermission shows.
                        List<String> PermissionRequird = new ArrayList<String>();
                        for (namevalue<String> item: (List<namevalue<String>>) UnAccessiblePermissions) {
                            PermissionRequird.add(item.name);
                        }
                        String PermissionStr=TextUtils.join(" و ", PermissionRequird) ;

                        SetPermission(PermissionStr);
                    }
                });
    }

    public void RequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Both codes are handled, but only 9923 resumes pendingTask; an empty result array counts
        // as granted, and any denied result shows the settings dialog.
        if(requestCode == 9921 || requestCode==9923){
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if(requestCode==9923){
                    pendingTask.run();
                }
            } else {
                // Shows PermUtil.permissionStr as the name of the missing access.
                SetPermission(PermUtil.permissionStr);
            }

        }
    }

    /**
     * Other request codes and canceled results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Config.FILEMANAGER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            List<UploadFileItem> fileUris = new ArrayList<>();


            if (data != null) {
                // Sources are tried in order: multi-select ClipData, a single data URI, a camera
                // thumbnail bitmap under the data extra (saved to the cache and flagged
                // temporary), then a recordedFile path extra turned into a file URI; only the
                // first one present is used.
                if (data.getClipData() != null) {
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        fileUris.add(new UploadFileItem(item.getUri(),false));
                    }
                } else if (data.getData() != null) {
                    fileUris.add(new UploadFileItem(data.getData(),false));
                } else if (data.getExtras() != null && data.getExtras().containsKey("data")) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    Uri tempUri = saveBitmapToFile(bitmap);
                    // A failed save returns null, and that capture is dropped.
                    if (tempUri != null) {
                        fileUris.add(new UploadFileItem(tempUri,true));
                    }
                }
                else {
                    String recordedFile = data.getStringExtra("recordedFile");
                    if (recordedFile != null) {
                        fileUris.add(new UploadFileItem(Uri.fromFile(new File(recordedFile)),false));
                    }
                }
            }

            if (!fileUris.isEmpty()) {


                boolean showNameField = true;

                for (UploadFileItem uri : fileUris) {
                    String mimeType = ctx.getContentResolver().getType(uri.uri);
                    if (mimeType == null || !mimeType.startsWith("image/")) {
                        showNameField = false;
                        break;
                    }
                }
                // The name field shows only when exactly one file came back, e.g. one photo shows
                // it and three photos hide it.
                showNameField = (fileUris.size() == 1);
                // Effectively final copy so the lambda can read it.
                boolean showName = showNameField;




                // On Send, the message goes to the first and only file, the description goes to
                // every file, and the queue is built and started; Close leaves nothing queued.
                NameDescriptionDialog dialog = new NameDescriptionDialog(showNameField, fileUris, (name, description) -> {

                    if (showName) {
                        fileUris.get(0).setMessageText(name);
                    }


                    for (UploadFileItem item : fileUris) {
                        item.setFileDescription(description);
                    }


                    uploadQueue = new LinkedList<UploadFileItem>(fileUris);
                    uploadNextFile();
                },this);
                dialog.show(ctx.getSupportFragmentManager(), "name_description_dialog");
            }
            else{
                Toast.makeText(ctx,"هیچ فایلی انتخاب یا گرفته نشد",Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Takes one item per call; the next call comes from the upload task's onFinish, a skipped file
     * or a failed compression, so files go one after another. An empty queue ends the chain.
     */
    public void uploadNextFile() {

        if (uploadQueue.isEmpty()) {
            return;
        }
        UploadFileItem queueItem = (UploadFileItem) uploadQueue.poll();

        if (queueItem == null) throw new AssertionError();

        uploadFileToServer(queueItem.uri,queueItem);
    }

    /**
     * Builds the upload model from the file and from the upload settings held statically by
     * WebAppInterface; a missing file or any exception skips to the next queued item.
     */
    public void uploadFileToServer(Uri fileUri, UploadFileItem fileItem) {

        MediaFileContext fileContext = getMediaFileContext(fileUri);
        String UniqueId=WebAppInterface.UPLOAD_ID;
        Long MaxSize=WebAppInterface.UPLOAD_MAX_SIZE;
        String TokenBearerId=WebAppInterface.TOKEN_BEARER_ID;
        String TempUrl=WebAppInterface.TEMP_SERVER;


        try {

            File selectedFile=fileContext.file;
            if (!selectedFile.exists()) {
                uploadNextFile();
                return;
            }

            String _mimeType = fileContext.mediaFile.getMimeType();
            ApiTokenModel _model = new ApiTokenModel(UniqueId,fileContext.mediaFile.getPath(),1,_mimeType,
                    fileItem.getMessageText(),
                    fileItem.getFileDescription(),
                    TokenBearerId,
                    fileContext.isTemp,
                    TempUrl);
            // CheckThenUploadFileToServer later compares fileSize against maxSize.
            _model.fileSize=selectedFile.length();
            _model.maxSize=MaxSize;

            if(_mimeType.startsWith("video/")){
                // videos with at most 10 KB per frame are sent as they are, larger ones are compressed first
                int intMax=getVideoFrame(ctx,selectedFile);
                // KB per frame uses integer division, e.g. 3000 KB over 300 frames is 10 and goes
                // as is, while 3000 KB over the fallback 15 frames is 200 and is compressed; a
                // zero frame count throws and the file is skipped.
                if((_model.fileSize/1024)/intMax<=10){
                    CheckThenUploadFileToServer(_model);
                }
                else{
                    // Compressed output goes to the cache dir under a time-stamped name.
                    String destPath = ctx.getCacheDir().getPath() + File.separator + "CVID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                    ProgressDialog mProgressDialog = new ProgressDialog(ctx);
                    VideoCompress.compressVideoLow(fileContext.mediaFile.getPath(), destPath, new VideoCompress.CompressListener() {

                        @Override
                        public void onStart() {
                            mProgressDialog.setIndeterminate(false);
                            mProgressDialog.setProgress(0);
                            mProgressDialog.setMax(100);
                            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog.setMessage("در حال فشرده سازی فیلم ... با حجم " + (_model.fileSize / 1024) + " kb");
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "انصراف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            mProgressDialog.show();
                        }

                        @Override
                        public void onSuccess() {
                            mProgressDialog.dismiss();
                            // The model now points at the compressed file, so its new size is what
                            // the max-size check sees.
                            File _selectedFile=new File(destPath);
                            _model.fileSize=_selectedFile.length();
                            _model.filePath = _selectedFile.getPath();
                            _model.file = _selectedFile;
                            CheckThenUploadFileToServer(_model);
                        }

                        @Override
                        public void onFail() {
                            // After a failed compression the file is skipped and the queue moves
                            // on.
                            mProgressDialog.dismiss();
                            Toast.makeText(ctx, "فشرده سازی فیلم انجام نشد", Toast.LENGTH_LONG).show();
                            uploadNextFile();
                        }

                        @Override
                        public void onProgress(float percent) {
                            // The percent comes as a float and is truncated for the 0 to 100 bar.
                            mProgressDialog.setProgress((int)percent);
                        }
                    });
                }

            }
            else{
                CheckThenUploadFileToServer(_model);
            }

        }catch (Exception ex){
            uploadNextFile();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into a cache temp file and returns a FileProvider
     * URI under the packageName.provider authority; any IOException gives null.
     */
    public Uri saveBitmapToFile(Bitmap bitmap) {
        try {
            File file = File.createTempFile("captured_", ".jpg", ctx.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the frame count through the same provider authority; missing metadata falls back to 15
     * frames, and the retriever is released even when reading fails.
     */
    public int getVideoFrame(Activity context , File path) throws IOException {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            Uri file = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", path);
            metaRetriever.setDataSource(context, file);

            String frameCountMeta = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            return Integer.parseInt((frameCountMeta == null ? "15" : frameCountMeta));
        } finally {
            metaRetriever.release();
        }

    }

    @SuppressLint("Range")
    public MediaFileContext getMediaFileContext(Uri uri) {
        String Path=uri.getPath();

        File outputFile=new File(Path);
        MediaFileContext result=new MediaFileContext();
        result.isTemp=false;
        boolean isFileUri = ContentResolver.SCHEME_FILE.equals(uri.getScheme());
               if (!isFileUri || !outputFile.exists()) {
                   String Type;
                   // A path with no dot, as with many content URIs, is replaced by the provider's
                   // display name.
                   if (Path.lastIndexOf('.') == -1) {
                       try (Cursor cursor = ctx.getContentResolver().query(uri, FileHelper.FILE_PROJECTION, null, null, null)) {
                           if (cursor != null && cursor.moveToFirst())
                               Path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                       }
                   }
                   int startIndex = Path.lastIndexOf('.') + 1;
                   int endIndex = Path.lastIndexOf('/') + 1; //حالت فایلی که نوعش مجهول باشه

                   // If the last slash comes after the last dot, the extension is taken from the
                   // MIME subtype, e.g. image/jpeg gives jpeg; otherwise the text after the dot is
                   // used, e.g. report.pdf gives pdf. A null MIME type gives an empty extension.
                   if (endIndex > startIndex) {
                       ContentResolver cr = ctx.getApplicationContext().getContentResolver();
                       String mimeType = cr.getType(uri);
                       Type = mimeType == null ? "" : mimeType.substring(mimeType.lastIndexOf('/') + 1);
                   } else
                       Type = Path.substring(startIndex);
                   // If createTempFile itself fails, outputFile still names the source path, and
                   // the name-prefix check in the catch keeps that path from being deleted.
                   try {

                       InputStream is = ctx.getContentResolver().openInputStream(uri);
                       // createTempFile without a directory uses the default temp location, not
                       // the cache dir.
                       outputFile = File.createTempFile("TmpSendFileToApp", "." + Type);
                       FileHelper.copyFile(is, outputFile);
                       result.isTemp=true;
                   } catch (Exception e){
                       e.printStackTrace();
                       // a partial copy is not sent: the upload goes on as for a missing file
                       if (outputFile.getName().startsWith("TmpSendFileToApp"))
                           outputFile.delete();
                   }

                   // The mediaFile is built even after a failed copy; the exists check in
                   // uploadFileToServer decides whether it is sent.
                   result.mediaFile=FileHelper.FileToMediaFile(outputFile,true);
               }
               else{
                   result.mediaFile=FileHelper.FileToMediaFile(outputFile,false);
               }

        result.file=outputFile;

        return result;
    }

    /**
     * The limit is strict, so a file of exactly maxSize bytes is refused. Accepted files get the
     * user's token and role from PrefManager just before sending. Refused files end in the
     * activity's onFinish, so ctx must implement IFileUploadListener, and this branch reports to
     * the activity instead of polling the queue.
     */
    public void CheckThenUploadFileToServer(ApiTokenModel model) {
        if(model.fileSize<model.maxSize){
            PrefManager pref=new PrefManager(ctx.getBaseContext());
            model.token=pref.UserToken();
            model.roletype=pref.RoleType();
            SendFileToApi(model);
        }
        else{
            AlertDialog.Builder builder=new AlertDialog.Builder(ctx)
                    .setCancelable(true)
                    .setOnCancelListener(dialogInterface -> ((IFileUploadListener)ctx).onFinish())
                    .setMessage("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد")
                    .setNegativeButton("می‌پذیرم" ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((IFileUploadListener)ctx).onFinish();
                        }
                    });

            builder.show();

        }

    }

    /**
     * Each file gets its own single-thread executor; shutdown right after execute lets the task
     * run and then ends the thread. The task is kept in the field for ShowUploadDialog.
     */
    public void SendFileToApi(ApiTokenModel model) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task=new UploadSyncTask(ctx,model){
            // Passes an empty string to the base handler, then starts the next queued file.
            @Override
            public void onFinish(String SerializeModel){
                super.onFinish("");
                uploadNextFile();
            }
        };
        executor.execute(task);
        executor.shutdown();
    }

    /**
     * Shows a dialog naming the missing access; its positive button opens this app's system
     * settings page, and its negative button only shows a toast.
     */
    public void SetPermission(String AccessName){
        new AlertDialog.Builder(ctx)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("عدم دسترسی")
                .setMessage("برنامه به " + AccessName + " دسترسی ندارد")
                .setPositiveButton("رفتن به تنظیمات", (di, i) -> {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", ctx.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ctx.startActivity(intent);

                }).setNegativeButton("بستن", (di, i) -> {
                    Toast.makeText(ctx, "دسترسی برنامه به " + AccessName + " مسدود می باشد ", Toast.LENGTH_LONG).show();
                }).show();


    }


    /**
     * Deletes the local temp copy after an upload, whatever success is; a file is removed only
     * when the model marks it temporary and its name contains the temp prefix in any letter case.
     */
    public void UploadFinish(ApiTokenModel model, boolean success) {
        if(model.isTemp) {
            File file = new File(model.filePath);
            if (file.exists())
            {
                String fileName = file.getName();
               if(fileName.toLowerCase().contains("TmpSendFileToApp".toLowerCase()))
                   file.delete();
            }
        }
    }


}
