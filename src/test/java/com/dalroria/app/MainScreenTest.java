/*
 * Robolectric tests of the main screen after login: the role-dependent drawer menu, its unread
 * counters, page loading in the WebView, back history, offline marking, role switching and the
 * exit dialog. The helpers read drawer rows through the adapter's getView and read the WebView's
 * last loaded URL, so each assertion checks what the activity asked to show. idle advances the
 * main looper by 50 ms after each action so that posted work settles first.
 */
package com.dalroria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalroria.app.service.NabuNotificationService;
import com.dalroria.app.webview.WebAppInterface;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.service.SystemConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }

    static ListView drawer(MainActivity m) { return m.findViewById(R.id.lst_menu_items); }

    static List<String> titles(MainActivity m) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < drawer(m).getCount(); i++) t.add(text(m, i, R.id.title));
        return t;
    }

    /** A drawer row's text as the adapter draws it (null when hidden). */
    static String text(MainActivity m, int row, int id) {
        // A fresh row view is built on each call, so a hidden view is reported as null, which is
        // how a row with no unread notifications shows its counter.
        TextView v = drawer(m).getAdapter().getView(row, null, drawer(m)).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /**
     * Finds the row by its visible title, so the helper follows the drawer order of the current
     * role.
     */
    static String counter(MainActivity m, String title) { return text(m, titles(m).indexOf(title), R.id.counter); }

    static void open(MainActivity m, String title) {
        int row = titles(m).indexOf(title);
        assertTrue(title, row >= 0);
        // Clicks the row through the list's item-click path, passing the row index as both
        // position and id.
        drawer(m).performItemClick(drawer(m).getAdapter().getView(row, null, drawer(m)), row, row);
        idle();
    }

    static WebView web(MainActivity m) { return m.findViewById(R.id.webview); }

    static String page(MainActivity m) { return shadowOf(web(m)).getLastLoadedUrl(); }

    /**
     * Back goes through the OnBackPressedDispatcher, the same route a device back press takes.
     */
    static void back(MainActivity m) { m.getOnBackPressedDispatcher().onBackPressed(); idle(); }

    static void menu(MainActivity m, int id) { shadowOf(m).clickMenuItem(id); idle(); }

    /**
     * Reads the toolbar colour, which requires its background to be a ColorDrawable.
     */
    static int colour(MainActivity m) { return ((ColorDrawable) m.findViewById(R.id.toolbar).getBackground()).getColor(); }

    static NetworkInfo network(NetworkInfo.State state, NetworkInfo.DetailedState detail) {
        // A Wi-Fi NetworkInfo in the given state, handed to the shadow ConnectivityManager to
        // simulate going offline or coming back online.
        return ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    static Notification unread(String roleType, String tag) {
        // An unread notification for the parent's token; tag picks the drawer entry it counts
        // toward, and roleType picks the role it belongs to.
        Notification n = new Notification("1", "t", "b", null, null, tag, null, null, null);
        n.Token = "parentTk4b8d";
        n.RoleType = roleType;
        return n;
    }

    @Test
    public void mainScreenCountsOpensPagesWalksBackAndExits() throws Exception {
        LoginActivity login = typeLogin("parent", "1234");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Notifications are inserted after login but before MainActivity is built, so the first
        // drawer already counts them.
        NabuNotificationService store = new NabuNotificationService(app);
        store.InsertEntity(unread("4_41", "9"));
        store.InsertEntity(unread("4_41", "9"));
        store.InsertEntity(unread("4_41", "0"));
        store.InsertEntity(unread("3_32", "9")); // the user's other role: not counted on this menu
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        // The two tag-9 rows for role 4_41 give 2 on the homework entry, and the single tag-0 row
        // gives 1 on messages; counts are shown in Persian digits.
        assertEquals("۲", counter(main, "تکالیف فرزندم"));
        assertEquals("۱", counter(main, "پیام ها"));
        String home = page(main);
        assertTrue(home, home.startsWith(portal.getUrl() + "MobileVersion/dashboard/index?RoleType=4_41&"));
        open(main, "صفحه اصلی"); // the page already shown: no second history entry

        open(main, "تکالیف فرزندم");
        String homework = page(main);
        assertTrue(homework, homework.contains("MobileVersion/homework/index?RoleType=4_41&") && homework.contains("&token=parentTk4b8d"));
        assertNull(counter(main, "تکالیف فرزندم")); // opened: its notifications are read
        open(main, "پیام ها");
        String messages = page(main);
        assertTrue(messages, messages.contains("MobileVersion/message/index?RoleType=4_41&"));
        assertNull(counter(main, "پیام ها"));

        // Help runs a script in the page rather than opening a new URL, commands reloads the
        // current page, and home opens the home URL again and adds it to the history.
        menu(main, R.id.action_help);
        assertEquals("javascript:try{ShowHelpWindow('AndroidVersion')}catch(error){console.error(error.message);}", page(main));
        menu(main, R.id.action_commands);
        assertEquals(messages, page(main));
        menu(main, R.id.action_home);
        assertEquals(home, page(main));

        // History now holds home, homework, messages and home, so back steps through messages and
        // homework to the first home entry; only a back press there asks to exit.
        back(main);
        assertEquals(messages, page(main));
        back(main);
        assertEquals(homework, page(main));
        back(main);
        assertEquals(home, page(main));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        back(main);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.home_exit_dialog_title), shadowOf(exit).getTitle().toString());
        assertFalse(main.isFinishing());
        // The exit dialog's positive button finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineMarksTitleAndToolbarAndBackOnlineOffersReload() {
        MainActivity main = signIn("teacher");
        idle();
        String title = main.getSupportActionBar().getTitle().toString();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still online: nothing to reload
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
        // Going offline appends the offline mark to the title and turns the toolbar #E91E63.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(title + "  (آفلاین)", main.getSupportActionBar().getTitle().toString());
        assertEquals(Color.parseColor("#E91E63"), colour(main));
        shadowOf(cm).setActiveNetworkInfo(network(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED));
        // the page had loaded: the app answered it with PageLoaded
        shadowOf(web(main)).getWebViewClient().onPageFinished(web(main), page(main));
        idle();
        assertTrue(page(main).startsWith("javascript:try{PageLoaded("));
        // Coming back online after a load restores the title and the #3F51B5 colour and offers a
        // reload dialog; accepting it reloads the dashboard for teacher role 3_31.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
        assertEquals(Color.parseColor("#3F51B5"), colour(main));
        AlertDialog reload = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.home_reload_dialog_title), shadowOf(reload).getTitle().toString());
        reload.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page(main), page(main).contains("MobileVersion/dashboard/index?RoleType=3_31&"));
    }

    @Test
    public void userSettingSwitchesToTheSecondRoleAndRebuildsTheMainScreen() {
        MainActivity main = signIn("parent");
        idle();
        open(main, "تنظیمات کاربری");
        // The user-settings entry finishes MainActivity and starts UserSettingActivity instead of
        // loading a page.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class, next).setup().get();
        ListView roles = setting.findViewById(R.id.lst_roles);
        assertEquals(2, roles.getCount());
        // Picking the second of the parent's two roles stores 3_32 with its value and starts a new
        // MainActivity.
        roles.performItemClick(roles.getAdapter().getView(1, null, roles), 1, 1);
        PrefManager pref = new PrefManager(app);
        assertEquals("3_32", pref.RoleType());
        assertEquals("معلم", pref.RoleValue());
        Intent rebuilt = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), rebuilt.getComponent().getClassName());
        MainActivity teacher = Robolectric.buildActivity(MainActivity.class, rebuilt).setup().get();
        idle();
        // The rebuilt drawer holds a teacher entry and lacks a parent one.
        assertTrue(titles(teacher).contains("برنامه هفتگی کلاسم"));
        assertFalse(titles(teacher).contains("حساب مالی فرزندم"));
        // the parent's cached home page is not reused: the new one is asked for the new role
        assertTrue(page(teacher), page(teacher).contains("RoleType=3_32&") && page(teacher).contains("token=parentTk4b8d"));
    }

    @Test
    public void drawerMenuFollowsRoleAndDeniedSections() {
        // Denied sections are keyed by token, an underscore and the role type; here quiz is denied
        // to the teacher's first role before any sign-in.
        new SystemConfigService(app).SetAccessDenieMenues("teacherTk9c1e_3_31", "quiz");
        List<List<String>> menus = new ArrayList<>();
        for (String user : new String[]{"admin", "teacher", "parent"}) {
            MainActivity main = signIn(user);
            idle();
            // After the titles are read, the session is ended through the page's Device interface
            // and the login intent it starts is consumed, so each user's signIn begins fresh.
            menus.add(titles(main));
            ((WebAppInterface) shadowOf(web(main)).getJavascriptInterface("Device")).LogOut();
            shadowOf(main).getNextStartedActivity(); // the login screen LogOut opened
        }
        List<String> admin = menus.get(0), teacher = menus.get(1), parent = menus.get(2);
        // Every role's drawer starts with the home entry and ends with user settings, and each
        // list is then checked for the entries its role must and must not have.
        for (List<String> m : menus) {
            assertEquals("صفحه اصلی", m.get(0));
            assertEquals("تنظیمات کاربری", m.get(m.size() - 1));
        }
        assertFalse(admin.toString(), admin.contains("برنامه هفتگی") || admin.contains("آزمون") || admin.contains("تکالیف دانش آموزان"));
        assertTrue(admin.toString(), admin.containsAll(List.of("پشتیبان", "حساب مالی مدرسه", "پیشنهاد سنجه", "گزارشات")));
        // quiz is denied to this teacher
        assertTrue(teacher.toString(), teacher.containsAll(List.of("برنامه هفتگی کلاسم", "تکالیف دانش آموزانم", "پیشنهاد سنجه", "درباره مدرسه")));
        assertFalse(teacher.toString(), teacher.contains("حساب مالی مدرسه") || teacher.contains("پشتیبان") || teacher.contains("ثبت نتایج آزمون ها"));
        assertTrue(parent.toString(), parent.containsAll(List.of("برنامه هفتگی فرزندم", "نتایج آزمون های فرزندم", "حساب مالی فرزندم", "روزنگار فرزندم")));
        assertFalse(parent.toString(), parent.contains("پیشنهاد سنجه"));
    }

    @Test
    public void backWalksHistoryInOrderAndSecondaryPagesHandleBackFirst() {
        // Three pages are opened after home and each URL is collected, so urls holds four entries
        // with home first.
        MainActivity main = signIn("teacher");
        idle();
        String[] pages = {"برنامه هفتگی کلاسم", "ثبت نتایج آزمون ها", "رویدادها"};
        List<String> urls = new ArrayList<>();
        urls.add(page(main));
        for (String p : pages) { open(main, p); urls.add(page(main)); }
        ((WebAppInterface) shadowOf(web(main)).getJavascriptInterface("Device")).SetSecondary(2);
        // SetSecondary(2) makes the next two back presses call HandleBack in the page instead of
        // moving through history.
        back(main);
        assertEquals("javascript:try{HandleBack('AndroidVersion')}catch(error){console.error(error.message);}", page(main));
        back(main);
        assertEquals("javascript:try{HandleBack('AndroidVersion')}catch(error){console.error(error.message);}", page(main));
        // After that, back walks from the third URL down to home, one entry per press.
        for (int i = urls.size() - 2; i >= 0; i--) {
            back(main);
            assertEquals(urls.get(i), page(main));
        }
        // at the first page with the drawer open, back closes the drawer (no exit dialog)
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(main.findViewById(R.id.nav_view), false);
        back(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(urls.get(0), page(main));
        assertFalse(main.isFinishing());
        // made anew by the system, its history empty: a custom page still opens
        MainActivity remade = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        remade.goToFragement("MobileVersion/Custom/Page", null);
        idle();
        // The page is the portal URL plus the given path, followed by a query that starts with
        // role 3_31 stored by the teacher sign-in.
        assertTrue(page(remade), page(remade).startsWith(portal.getUrl() + "MobileVersion/Custom/Page?RoleType=3_31&"));
    }
}
