/*
 * Drives the upload flow of a signed-in teacher's main screen under Robolectric, from the
 * JavaScript interface the page calls through the camera permission, the started picker, the
 * name-and-description dialog and the upload. The helpers pick, started and send play the system's
 * and the user's part at each step. The assertions read what the portal recorded, the alert
 * dialogs and toasts shown, and the last URL loaded into the WebView. Each test calls open first,
 * because every helper reads main, page or device.
 */
package com.dalroria.app;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalroria.app.helper.FileUploadHelper;
import com.dalroria.app.helper.FileUploadHelper.NameDescriptionDialog;
import com.dalroria.app.webview.WebAppInterface;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.model.ApiTokenModel;
import com.syvivia.common.utility.UploadSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog previews the picked photos
public class UploadTest extends AppTestSupport {
    /**
     * These three fields are set only by open; a helper called before it fails on null.
     */
    MainActivity main;
    WebView page;
    WebAppInterface device;

    /**
     * Signs in as a teacher and takes the object registered on the WebView under the name Device,
     * the same object the page's scripts call.
     */
    void open() {
        main = signIn("teacher");
        page = main.findViewById(R.id.webview);
        device = (WebAppInterface) shadowOf(page).getJavascriptInterface("Device");
    }

    /**
     * Writes size zero bytes into the activity's cache folder, replacing any file of the same
     * name; only the size matters, for the limit checks in the second test.
     */
    File cacheFile(String name, int size) throws Exception {
        File file = new File(main.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Hands the started picker (request 3422) its result, as the system would, and returns the dialog it opens. */
    NameDescriptionDialog pick(ClipData clip) {
        // A multi-select pick reaches the activity as ClipData inside the result intent, which is
        // the form wrapped here.
        Intent data = new Intent();
        data.setClipData(clip);
        return pick(data);
    }

    NameDescriptionDialog pick(Intent data) {
        // A start under 3422 must exist here; started returns null when the queue runs out first.
        ShadowActivity.IntentForResult picker = started(3422);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, data);
        // Draining the main looper lets the result handling and the dialog fragment's commit run
        // before the lookup below, which gives null when no dialog was added.
        shadowOf(Looper.getMainLooper()).idle();
        return (NameDescriptionDialog) main.getSupportFragmentManager().findFragmentByTag("name_description_dialog");
    }

    /** The latest activity started for the request code, dropping later ones of other codes; null when none. */
    ShadowActivity.IntentForResult started(int requestCode) {
        // Pops started activities oldest first, so each call uses up every entry it passes; a
        // second call with the same code finds the next such start, not this one.
        ShadowActivity.IntentForResult next;
        do next = shadowOf(main).getNextStartedActivityForResult();
        while (next != null && next.requestCode != requestCode);
        return next;
    }

    /**
     * Writes a real 40 by 30 JPEG at quality 90, so the dialog has an image to decode for its
     * preview.
     */
    File jpeg(String name) throws Exception {
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Sets the name even when the field is hidden, as it is for several files; the click is what
     * starts the upload.
     */
    static void send(NameDescriptionDialog dialog, String name, String description) {
        dialog.etMessageText.setText(name);
        dialog.etFileDescription.setText(description);
        dialog.btnSend.performClick();
    }

    /**
     * Checks only the last loaded URL, so any load after the reload script hides it, and the text
     * must match exactly.
     */
    boolean reloaded() {
        return shadowOf(page).getLastLoadedUrl().equals("javascript:try{ReloadConversation('AndroidVersion')}catch(error){console.error(error.message);}");
    }

    @Test
    public void pageUploadsEachPickedFileAndReloadsItsConversation() throws Exception {
        open();
        // The arguments are the message id, the kind of file, the extension and the size limit as
        // a string; 1048576 is 1024 × 1024.
        device.UploadFileMS("msg-7", "image", ".jpg", "1048576");
        // Robolectric records the request but answers nothing, so the test grants in the shadow
        // application and delivers the result itself with the asserted code 9923.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(9923, asked.requestCode);
        assertArrayEquals(new String[]{CAMERA}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA);
        main.onRequestPermissionsResult(9923, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});

        // Peeked rather than popped, so pick can still find this start under 3422.
        Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // two photos, and between them a pick that is gone by now: it is skipped
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg")));
        // This file is never written, so its entry points at nothing by the time the pick is
        // handled.
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(main.getCacheDir(), "gone.jpg"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg"))));
        NameDescriptionDialog dialog = pick(clip);
        assertEquals(View.GONE, dialog.etMessageText.getVisibility()); // several files: no name field
        // The spaces around the description are expected to be trimmed to "homework" in each
        // upload below.
        send(dialog, "", "  homework  ");

        FileUploadHelper helper = device.fileUploadHelper;
        // Waits until both uploads are recorded and the progress dialog has been made and closed
        // again, so its message can be read afterwards.
        waitFor(() -> portal.uploads.size() == 2 && helper.task.progressDialog != null && !helper.task.progressDialog.isShowing());
        // The progress message names the MIME type of the picked photos.
        assertEquals("در حال بارگذاری image/jpeg ...", shadowOf(helper.task.progressDialog).getMessage());
        for (int i = 0; i < 2; i++) {
            Map<String, String> upload = portal.uploads.get(i);
            // Uploads keep the pick order and the missing file leaves no entry, so index 0 is
            // a.jpg and index 1 is b.jpg.
            assertTrue(upload.get("fileurl").endsWith(i == 0 ? "/a.jpg" : "/b.jpg"));
            assertEquals("msg-7", upload.get("uniqueid"));
            assertEquals("homework", upload.get("fileDescription"));
            // Token and role come from the teacher's sign-in and are the same for each file.
            assertEquals("teacherTk9c1e", upload.get("token"));
            assertEquals("3_31", upload.get("roletype"));
        }
        assertTrue(reloaded());
    }

    @Test
    public void refusedCameraAndOversizedFilesStopTheUpload() throws Exception {
        open();
        // The limit is 4000, which matters for the PDFs picked later in this test.
        device.UploadFileMS("m1", "image", ".jpg", "4000");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(9923, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        // The refusal shows an alert dialog with the expected title.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("عدم دسترسی", shadowOf(refused).getTitle().toString());
        // asked again after a refusal for good: PermUtil answers 2, no new request, no picker
        device.UploadFileMS("m1", "image", ".jpg", "4000");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second, different dialog shows the message, not the first one again.
        assertNotSame(refused, again);
        assertEquals("برنامه به دوربین دسترسی ندارد", shadowOf(again).getMessage().toString());
        // Still the first request object: the second call asked for nothing new.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        // No picker was started under 3422, so started drains the queue and gives null.
        assertNull(started(3422));

        // granted in the settings: a file over the limit is stopped, its button goes on with the next one
        shadowOf(app).grantPermissions(CAMERA);
        device.UploadFileMS("m1", "file", ".pdf", "4000");
        // A file of exactly 4000 bytes against the limit "4000" is the one stopped here.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(cacheFile("big.pdf", 4000)));
        clip.addItem(new ClipData.Item(Uri.fromFile(cacheFile("small.pdf", 100))));
        send(pick(clip), "", "");
        AlertDialog tooBig = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("حجم فایل انتخاب شده بیشتر از حد مجاز می باشد", shadowOf(tooBig).getMessage().toString());
        // While the warning is open, the small file waits too.
        assertTrue(portal.uploads.isEmpty());
        // The negative button goes on with the next picked file rather than ending the whole pick.
        tooBig.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> portal.uploads.size() == 1);
        assertTrue(portal.uploads.get(0).get("fileurl").endsWith("/small.pdf"));
        // The reload comes after the small file's upload.
        waitFor(this::reloaded);
        // the warning closed with back: the next file goes on too
        ClipData second = ClipData.newRawUri("", Uri.fromFile(cacheFile("big2.pdf", 4000)));
        second.addItem(new ClipData.Item(Uri.fromFile(cacheFile("small2.pdf", 100))));
        device.UploadFileMS("m1", "file", ".pdf", "4000");
        send(pick(second), "", "");
        // Cancelling the dialog takes the same path as the button, so small2.pdf brings the count
        // to two.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        waitFor(() -> portal.uploads.size() == 2);
    }

    @Test
    public void voiceGoesThroughTheRecorderAndBigVideosAreCompressed() throws Exception {
        open();
        // no recorder app on the device: the app's own recorder, whose recording reaches the dialog
        device.UploadVoice("v1", "voice", ".m4a");
        // Peeked, not popped, so this same start serves pick later in this test.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(VoiceRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
        // Both permissions are granted before the recorder is built, so it can record at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, CAMERA);
        // Robolectric does not launch started activities, so the recorder is built by hand from
        // the started intent.
        VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class, started.intent).setup().get();
        // The first click starts recording and the second stops it, which sets the result intent
        // carrying the file path under recordedFile.
        recorder.findViewById(R.id.btnRecord).performClick();
        recorder.findViewById(R.id.btnRecord).performClick();
        Intent recorded = shadowOf(recorder).getResultIntent();
        // stopped before any sound was taken: no crash, the recorder stays open
        VoiceRecorderActivity quick = Robolectric.buildActivity(VoiceRecorderActivity.class, started.intent).setup().get();
        quick.findViewById(R.id.btnRecord).performClick();
        // Swapped in after the start, so only the stop below meets the failure.
        quick.recorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed"); // as the device does with no data
            }
        };
        quick.findViewById(R.id.btnRecord).performClick();
        // After a failed stop the recorder stays open and shows the error text instead of
        // returning a result.
        assertFalse(quick.isFinishing());
        assertEquals(app.getString(R.string.voice_recorder_error), ((TextView) quick.findViewById(R.id.txtStatus)).getText().toString());
        // pick needs a start under 3422, and the recorder's start peeked above is the one found
        // here.
        NameDescriptionDialog dialog = pick(recorded);
        // The dialog's first file is the recorded one, matched by its path.
        assertEquals(recorded.getStringExtra("recordedFile"), dialog.files.get(0).uri.getPath());
        // Closed without sending, so nothing reaches the portal before the video case.
        dialog.btnClose.performClick();

        // 200 KB over 15 frames (the count Robolectric lacks) is over 10 KB a frame: compressed, then sent
        device.UploadFileMS("v2", "video", ".mp4", "10485760");
        Uri clip = Uri.fromFile(cacheFile("clip.mp4", 200 * 1024));
        // A single file, so the name is sent too; its spaces are trimmed to "trip".
        send(pick(new Intent().setData(clip)), "  trip  ", "beach");
        waitFor(() -> portal.uploads.size() == 1 && reloaded());
        Map<String, String> upload = portal.uploads.get(0);
        // The sent file is the compressed copy, named CVID_ with an .mp4 ending under a numbered
        // folder in /files/.
        assertTrue(upload.get("fileurl").matches("/files/\\d+/CVID_.*\\.mp4"));
        assertEquals("trip", upload.get("messageText"));
        assertEquals("v2", upload.get("uniqueid"));
        // the uploaded video's address keys its local copy
        String url = portal.getUrl().replaceAll("/$", "") + upload.get("fileurl");
        // The key is CacheKey followed by the absolute hash code of the full address, built by
        // dropping the portal address's trailing slash before the file path is appended.
        String local = new PrefManager(app).GetStringValue("CacheKey" + Math.abs(url.hashCode()));
        // The stored value is the cache folder path of the file's last segment.
        assertEquals(new File(main.getCacheDir(), upload.get("fileurl").replaceAll(".*/", "")).getPath(), local);
        assertTrue(new File(local).exists());

        // turned while the dialog is open: the screen and the dialog are made anew
        device.UploadFileMS("v3", "file", ".pdf", "1048576");
        pick(new Intent().setData(Uri.fromFile(cacheFile("c.pdf", 10))));
        // main still points at the instance that recreate replaced, which is why it must be
        // destroyed once the looper is idle.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isDestroyed());
    }

    @Test
    public void uploadAnswersAreReported() throws Exception {
        open();
        // Granted up front, so no permission request stands between the call and the picker in
        // either case.
        shadowOf(app).grantPermissions(CAMERA);
        // a token the portal no longer knows: it answers message -1, which is reported as an error, not reloaded
        new PrefManager(app).setToken("expiredTk");
        device.UploadFileMS("r1", "file", ".pdf", "1048576");
        send(pick(new Intent().setData(Uri.fromFile(cacheFile("a.pdf", 500)))), "", "");
        // The error toast is the only sign of the refused token; nothing was recorded as an
        // upload.
        waitFor(() -> "خطا در بارگذاری فایل".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(portal.uploads.isEmpty());
        assertFalse(reloaded());

        // a pick that cannot be read (a folder): Retrofit fails, the error toast, and SaveError reaches the portal
        File folder = new File(main.getCacheDir(), "scan.pdf");
        assertTrue(folder.mkdir());
        device.UploadFileMS("r2", "file", ".pdf", "1048576");
        send(pick(new Intent().setData(Uri.fromFile(folder))), "", "");
        waitFor(() -> !portal.errors.isEmpty());
        // The report sent to the portal begins with this fixed prefix, followed by the failure's
        // message.
        assertTrue(portal.errors.get(0).startsWith("413:can not upload file to server -> message is : "));
        // The toast uses its own layout, whose second child holds the text.
        TextView toast = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
        assertEquals("خطا در بارگذاری فایل", toast.getText().toString());
        assertTrue(portal.uploads.isEmpty());
        // the older upload task: a model without a file ends in false
        assertFalse(new UploadSync(null, main, "file", "application/pdf").doInBackground(new ApiTokenModel()));
    }
}
