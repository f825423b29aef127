package com.dalroria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.dalroria.app.webview.WebAppInterface;
import com.dalroria.filepicker.activity.FilePickerActivity;
import com.dalroria.filepicker.config.Configurations;
import com.syvivia.common.baseclasses.CustomWebView;
import com.syvivia.common.config.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The JavaScript object `Device` the portal's pages call (jobs 9, 11-14). */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest extends AppTestSupport {

    /**
     * Runs the queued main-looper tasks so posted UI work is done before asserting.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The page fragment sits in the navigation_drawer container; idling first commits pending
     * fragment transactions.
     */
    static View pageView(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    static WebView page(MainActivity main) {
        return pageView(main).findViewById(R.id.webview);
    }

    /**
     * The bridge object the page reaches under the name "Device".
     */
    static WebAppInterface device(MainActivity main) {
        return (WebAppInterface) shadowOf(page(main)).getJavascriptInterface("Device");
    }

    /**
     * Shares go through a chooser; returns the intent it wraps.
     */
    static Intent chosen(Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pageBridgeShowsClosesWalksBackAndLogsOut() throws Exception {
        MainActivity main = signIn("parent");
        WebView home = page(main);
        WebSettings settings = home.getSettings(); // the portal's pages reach no local files
        assertFalse(settings.getAllowFileAccess() || settings.getAllowFileAccessFromFileURLs() || settings.getAllowUniversalAccessFromFileURLs());
        // Calling onPageFinished directly makes the client run the page-loaded script and hide the
        // progress bar.
        CustomWebView client = (CustomWebView) shadowOf(home).getWebViewClient();
        client.onPageFinished(home, shadowOf(home).getLastLoadedUrl());
        idle();
        assertTrue(shadowOf(home).getLastLoadedUrl().startsWith("javascript:try{PageLoaded("));
        assertEquals(View.GONE, pageView(main).findViewById(R.id.progressBar).getVisibility());
        // a portal link stays in the page, an outside one opens in another app
        assertFalse(client.shouldOverrideUrlLoading(home, portal.getUrl() + "MobileVersion/Message/Index"));
        assertNull(next(main));
        // true means the client handled the link itself by starting a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(home, "https://www.example.org/news"));
        Intent outside = next(main);
        assertEquals(Intent.ACTION_VIEW + " https://www.example.org/news", outside.getAction() + " " + outside.getDataString());
        // With checkActivities on, Robolectric throws for an intent nothing resolves, so the
        // client must catch it and toast.
        shadowOf(app).checkActivities(true); // no app for this link: told, the page stays
        assertTrue(client.shouldOverrideUrlLoading(home, "market://details?id=x"));
        assertEquals("برنامه ای برای باز کردن این پیوند یافت نشد", ShadowToast.getTextOfLatestToast());
        // Turned off again so later starts in this test are recorded.
        shadowOf(app).checkActivities(false);

        device(main).ShowMessage("ذخیره شد");
        assertEquals("ذخیره شد", ShadowToast.getTextOfLatestToast());

        // back on a page one level deep goes back inside it, then to the page before
        ListView menu = main.findViewById(R.id.lst_menu_items);
        // Drawer item 1 opens a new page fragment in place of the home page.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        WebView second = page(main);
        assertNotSame(home, second);
        // Marks the page one level deep. The first GoBack goes to the page's HandleBack script,
        // and the second returns to home.
        device(main).SetSecondary(1);
        device(main).GoBack();
        assertSame(second, page(main));
        assertTrue(shadowOf(second).getLastLoadedUrl().startsWith("javascript:try{HandleBack("));
        device(main).GoBack();
        assertSame(home, page(main));

        device(main).SetRoleType("3_32");
        assertEquals("3_32", new PrefManager(app).RoleType());

        // The exit confirmation appears; its negative button leaves the activity running.
        device(main).ExitApp();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.home_exit_dialog_title), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        Thread js = new Thread(device(main)::ExitApp); // as the page calls it, on its own thread
        js.start();
        js.join();
        idle();
        // A call from a non-UI thread still shows a new dialog once the looper idles, so the
        // bridge posts the work to the main thread.
        assertNotSame(exit, ShadowAlertDialog.getLatestAlertDialog());

        // LogOut clears the user token, starts the login screen and finishes this one.
        device(main).LogOut();
        assertNull(new PrefManager(app).UserToken());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        MainActivity again = signIn("teacher");
        device(again).ClosePage();
        assertTrue(again.isFinishing());
    }

    @Test
    public void downloadsAreHandedToTheDownloadManager() {
        MainActivity main = signIn("teacher");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The saved name comes from the URL's last segment, report.pdf, not from the last
        // argument.
        device(main).DownLoadFile(portal.getUrl() + "files/4/report.pdf", "کارنامه", "نیم سال اول", "other.pdf");
        long first = lastId(manager);
        ShadowRequest report = shadowOf(shadowOf(manager).getRequest(first));
        assertEquals("کارنامه", report.getTitle().toString());
        assertEquals("نیم سال اول", report.getDescription().toString());
        assertTrue(report.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));

        device(main).DownLoadFile2(portal.getUrl() + "files/5/lesson.mp4", "lesson.mp4");
        long second = lastId(manager);
        ShadowRequest lesson = shadowOf(shadowOf(manager).getRequest(second));
        assertEquals("video/mp4", lesson.getMimeType().toString());
        // A receiver waits for this download. A completion for another id leaves it registered;
        // the matching id with success status removes it.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // another download's completion is not this one's
        app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        idle();
        assertEquals(1, shadowOf(app).getReceiversForIntent(done).size());
        lesson.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(done).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, second));
        idle();
        assertEquals(0, shadowOf(app).getReceiversForIntent(done).size());
    }

    /**
     * Takes the largest id as the request just enqueued.
     */
    static long lastId(DownloadManager manager) {
        long id = -1;
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext())
                id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        return id;
    }

    @Test
    public void fullScreenVideoPlaysTheLocalCopyWhenItExists() throws Exception {
        MainActivity main = signIn("teacher");
        String url = portal.getUrl() + "files/3/lesson.mp4";
        device(main).OpenVideoFullScreen(url);
        Intent play = next(main);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // the stored copy is gone: the URL is streamed
        File copy = new File(app.getCacheDir(), "lesson.mp4");
        // The cache key is "CacheKey" plus the absolute hashCode of the URL. Math.abs leaves
        // Integer.MIN_VALUE negative, so such a key would keep its minus sign.
        new PrefManager(app).SetStringValue("CacheKey" + Math.abs(url.hashCode()), copy.getPath());
        ShadowVideoView player = shadowOf((VideoView) Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get().findViewById(R.id.videoView));
        assertEquals(url, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Once the file exists, its path is played instead of the URL.
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        player = shadowOf((VideoView) Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get().findViewById(R.id.videoView));
        assertEquals(copy.getPath(), player.getVideoPath());
    }

    @Test
    public void sharingAndOtherAppsGoThroughTheirIntents() throws Exception {
        MainActivity main = signIn("teacher");
        WebAppInterface device = device(main);
        device.ShareText("جلسه فردا");
        Intent text = chosen(main);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("جلسه فردا", text.getStringExtra(Intent.EXTRA_TEXT));

        device.ShareLocation("35.5", "51.25");
        // The latitude and longitude are joined into a geo: URI as given.
        assertEquals("geo:35.5,51.25", chosen(main).getDataString());

        // The file is fetched off the UI thread, written under the external files dir, and shared
        // as a content URI under the app's ".provider" authority.
        device.ShareStream(shadowOf(page(main)).getLastLoadedUrl(), "text/html", "home.html");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent stream = chosen(main);
        assertEquals("text/html", stream.getType());
        Uri uri = stream.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://" + app.getPackageName() + ".provider/"));
        File shared = new File(app.getExternalFilesDir(null), "ExampleVendor/SharedMedia/Other/home.html");
        assertTrue(new String(Files.readAllBytes(shared.toPath()), "UTF-8").contains("<h1>dashboard</h1>"));
        // another link under the same name is fetched anew; a link that fails is told, not shared
        device.ShareStream(portal.getUrl() + "MobileVersion/message/index?token=teacherTk9c1e", "text/html", "home.html");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        chosen(main);
        assertTrue(new String(Files.readAllBytes(shared.toPath()), "UTF-8").contains("<h1>message</h1>"));
        // A failed fetch removes the earlier file of that name and starts nothing.
        device.ShareStream(portal.getUrl() + "files/9/none.html", "text/html", "home.html");
        waitFor(() -> "خطا در دریافت فایل".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(main));
        assertFalse(shared.exists());

        // a package that is not installed is neither used nor reported
        device.OpenExternalUrl("https://meet.example.org/room", "com.android.chrome");
        Intent browser = next(main);
        assertEquals("https://meet.example.org/room", browser.getDataString());
        // An absent package is not set on the intent, and PackageVersion answers "-1".
        assertNull(browser.getPackage());
        assertFalse(device.IsPackageExisted("com.android.chrome"));
        assertEquals("-1", device.PackageVersion("com.android.chrome"));
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.versionName = "120.0";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        // Once the package is installed in the shadow package manager, the intent targets it and
        // its versionName is returned.
        shadowOf(app.getPackageManager()).installPackage(chrome);
        device.OpenExternalUrl("https://meet.example.org/room", "com.android.chrome");
        assertEquals("com.android.chrome", next(main).getPackage());
        assertTrue(device.IsPackageExisted("com.android.chrome"));
        assertEquals("120.0", device.PackageVersion("com.android.chrome"));

        // Both the package and the data URI are passed on exactly as given.
        device.SendDataToSpecificPackage("ir.mservices.market", "myket://details?id=x");
        Intent myket = next(main);
        assertEquals("ir.mservices.market myket://details?id=x", myket.getPackage() + " " + myket.getDataString());
        device.OpenBazaarAppPage();
        Intent bazaar = next(main);
        assertTrue((bazaar.getPackage() + " " + bazaar.getDataString()).startsWith("com.farsitel.bazaar bazaar://details?id="));
        shadowOf(app).checkActivities(true); // the store is not installed: told, no crash
        device.OpenBazaarAppPage();
        assertEquals("برنامه مورد نظر روی دستگاه نصب نیست", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void olderPickersOpenAsThePageAskedAndHandThePickBack() throws Exception {
        MainActivity main = signIn("teacher");
        device(main).UploadImage("img1", "image", "jpg");
        IntentForResult pix = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pix.intent.getAction());
        assertEquals("image/*", pix.intent.getType());
        assertEquals(120, pix.requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Only photo.jpg and class.png should be listed. empty.jpg is dropped by skipZeroSizeFiles
        // and notes.pdf by suffix. The permission lets the picker read storage.
        File photo = file("DCIM/photo.jpg", 1);
        file("Pictures/class.png", 1);
        file("DCIM/empty.jpg", 0);
        file("notes.pdf", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The first argument returns as token_bearer_id. The suffix list is split at commas, and
        // one file may be chosen.
        device(main).UploadTempFile("bearer-7", "image", ".jpg,.png");
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);
        Configurations configs = pick.intent.getParcelableExtra("CONFIGS");
        assertTrue(configs.showImages && configs.imageCapture && configs.skipZeroSizeFiles);
        assertEquals(1, configs.maxSelection);
        assertEquals(Arrays.asList(".jpg", ".png"), Arrays.asList(configs.suffixes));

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.lst_files);
        waitFor(() -> list.getAdapter() != null); // the storage is walked off the UI thread
        assertEquals(2, list.getCount());
        assertEquals("photo.jpg class.png", list.getItemAtPosition(0) + " " + list.getItemAtPosition(1));
        // a second pick is over the page's maximum and is taken back
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals(1, list.getCheckedItemCount());
        picker.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Uri.fromFile(photo), result.getData());
        assertEquals(1, result.getClipData().getItemCount());
        assertEquals("bearer-7", result.getStringExtra("token_bearer_id"));

        // the camera's photo reaches a picker made anew while the camera was open
        ActivityController<FilePickerActivity> camera = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup();
        camera.get().findViewById(R.id.btnCapture).performClick();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity is recreated between capture and result, so the target URI must survive
        // recreation for the result to name the same file.
        camera.recreate();
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(target.getLastPathSegment(), shadowOf(camera.get()).getResultIntent().getData().getLastPathSegment());
    }

    /**
     * Writes size zero bytes under external storage, creating parent folders first.
     */
    static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), new byte[size]).toFile();
    }
}
