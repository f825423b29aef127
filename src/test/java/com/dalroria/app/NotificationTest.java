package com.dalroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalroria.app.service.NabuNotificationService;
import com.dalroria.app.service.PushMessagingService;
import com.dalroria.app.slidingmenu.NavDrawerItemCountModel;
import com.google.firebase.messaging.RemoteMessage;
import com.syvivia.common.config.Config;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.utility.FormatHelper;
import com.syvivia.common.utility.SystemPagesUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts from an emptied table and adds its own rows with store(), so every expected
 * count comes only from the rows written in that test.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestSupport {
    /**
     * Token and role type of the "teacher" sign-in; unread counts are filtered by this pair.
     */
    static final String TEACHER = "teacherTk9c1e", TEACHER_ROLE = "3_31";

    @Before
    public void emptyTable() throws Exception {
        db().ClearEntities(); // the app's database helper outlives a test
    }

    /**
     * A new service object per call; each one reaches the same database through the app context.
     */
    NabuNotificationService db() {
        return new NabuNotificationService(app);
    }

    /**
     * The title is "t" plus the tag, and a null readTime leaves the row unread.
     */
    void store(String token, String role, String tag, String readTime) throws Exception {
        Notification n = new Notification(null, "t" + tag, "b", null, null, tag, null, null, null);
        n.Token = token;
        n.RoleType = role;
        n.RegTime = "2024-01-01 10:00:00";
        n.ReadTime = readTime;
        db().InsertEntity(n);
    }

    /**
     * Starts MainActivity from the intent the login screen launched, so the main screen opens
     * signed in as it would in use.
     */
    ActivityController<MainActivity> signInController(String user) {
        LoginActivity login = typeLogin(user, "1234");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /**
     * Idles the main looper first so the toolbar menu and its action view exist before the lookup.
     */
    static View bell(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification2);
        return item.getActionView();
    }

    /**
     * Builds each drawer row from the adapter and returns the counter of the row whose title
     * matches.
     */
    static TextView drawerCounter(MainActivity main, String title) {
        ListView list = main.findViewById(R.id.lst_menu_items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString()))
                return row.findViewById(R.id.counter);
        }
        throw new AssertionError("no drawer row " + title);
    }

    @Test
    public void bellShowsUnreadTotalAndOpensListOnlyWhenThereAreUnread() throws Exception {
        ActivityController<MainActivity> controller = signInController("teacher");
        MainActivity main = controller.get();
        // With no rows the badge is hidden, and a click only toasts and starts no activity.
        TextView badge = bell(main).findViewById(R.id.menu_badge_text);
        assertEquals(View.GONE, badge.getVisibility());
        bell(main).performClick();
        assertEquals("هیچ اعلان خوانده نشده ای وجود ندارد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Of these four rows, only the two unread rows of this token count, so the badge shows 2
        // although their tags differ.
        store(TEACHER, TEACHER_ROLE, "1", null);
        store(TEACHER, TEACHER_ROLE, "9", null);
        store(TEACHER, TEACHER_ROLE, "3", "2024-01-02 10:00:00"); // already read
        store("otherTk", TEACHER_ROLE, "1", null);                  // someone else's
        // Pausing and resuming makes the main screen read the counts again.
        controller.pause().resume();                               // back on the main screen
        badge = bell(main).findViewById(R.id.menu_badge_text);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        bell(main).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listPagesThroughUnreadAndMarksEachReadAsSeen() throws Exception {
        PrefManager pref = new PrefManager(app);
        pref.setToken(TEACHER);
        pref.setRoleType(TEACHER_ROLE);
        // 25 unread rows with tags cycling 1 to 9; the first page holds only 20.
        for (int i = 0; i < 25; i++)
            store(TEACHER, TEACHER_ROLE, String.valueOf(1 + i % 9), null);
        store(TEACHER, TEACHER_ROLE, "1", "2024-01-02 10:00:00"); // already read: not listed

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.list);
        LinearLayoutManager lm = (LinearLayoutManager) recycler.getLayoutManager();
        assertEquals(20, recycler.getAdapter().getItemCount());
        // Only rows laid out on screen are marked read. If 6 rows fit, 19 stay unread and the
        // title starts with 19 in Persian digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // laid out: the first few are seen
        int seen = lm.findLastVisibleItemPosition() + 1;
        assertTrue(seen > 0 && seen < 20);
        assertEquals(25 - seen, db().getNavDrawerItemCountModel(TEACHER, TEACHER_ROLE).TotalNumber());
        String title = list.getSupportActionBar().getTitle().toString();
        assertTrue(title, title.startsWith(FormatHelper.toPersianNumber(String.valueOf(25 - seen)) + " "));

        List<Integer> inserted = new ArrayList<>();
        // Records inserted positions to show the next page is appended at 20 to 24 rather than
        // replacing the first page.
        recycler.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) inserted.add(i);
            }
        });
        // Thirty scrolls of 400 pixels go past the last row, so every row is seen.
        for (int i = 0; i < 30; i++) {                             // scroll to the end, loading the next page
            recycler.scrollBy(0, 400);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(25, recycler.getAdapter().getItemCount());
        assertEquals(List.of(20, 21, 22, 23, 24), inserted);      // the second page is added after the first
        // Page 2 gave 5 rows and page 3 gave none, which stops the paging.
        assertEquals(3, list.scrollListener.currentPage);           // the empty third page ends the paging
        // All 25 rows are now read.
        assertEquals(0, db().returnLimitedList(1, 20).size());
        assertEquals("همه اعلان ها خوانده شد", list.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void pushIsStoredCountedAndAnnouncedAndNewTokenIsSentToPortal() throws Exception {
        MainActivity main = signIn("teacher");
        shadowOf(Looper.getMainLooper()).idle();
        PushMessagingService push = Robolectric.setupService(PushMessagingService.class);
        push.onMessageReceived(message("کارنامه", "نمره جدید", "1"));
        push.onMessageReceived(message("پیام", "سلام", "0"));
        // Only the two pushes with a title and body are stored.
        push.onMessageReceived(new RemoteMessage(new Bundle()));   // no title/body: nothing stored
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> rows = db().GetAllEntity();
        assertEquals(2, rows.size());
        assertEquals("1", rows.get(0).Tag);
        assertEquals(TEACHER, rows.get(0).Token);
        assertEquals(TEACHER_ROLE, rows.get(0).RoleType);
        assertNotNull(rows.get(0).RegTime);
        // Tag "1" is counted in one drawer row and tag "0" in the messages row, and the bell shows
        // both.
        assertEquals("۱", drawerCounter(main, "ثبت ارزشیابی درسی دانش آموزانم").getText().toString());
        assertEquals("۱", drawerCounter(main, "پیام ها").getText().toString());
        assertEquals("2", ((TextView) bell(main).findViewById(R.id.menu_badge_text)).getText().toString());
        WebView page = SystemPagesUtility.LastRetrived.getView().findViewById(R.id.webview);
        // The open page is told of the new message through a JavaScript call.
        assertEquals("javascript:try{ReciveMessage('AndroidVersion')}catch(error){console.error(error.message);}", shadowOf(page).getLastLoadedUrl());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(Config.NOTIFICATION_ID));

        // The new token is kept in preferences and sent to the portal off the main thread, hence
        // the wait.
        push.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", new PrefManager(app).GetGcmToken());
        waitFor(() -> "fcm-token-1".equals(portal.pushTokens.get(TEACHER)));

        push.onMessageReceived(message("اطلاعیه", "تعطیلی", null)); // no tag: listed as a general notice
        RecyclerView unread = Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The push with a null tag is still stored and listed, giving 3 unread.
        assertEquals(3, unread.getAdapter().getItemCount());

        // a closed main screen no longer takes the pushes
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        ListView menu = closed.get().findViewById(R.id.lst_menu_items);
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy, a later push leaves the menu adapter as it was, so the destroyed screen
        // takes no more counts.
        closed.destroy();
        Object adapter = menu.getAdapter();
        push.onMessageReceived(message("پیام", "سلام", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, menu.getAdapter());
    }

    /**
     * A null tag is put as a null extra.
     */
    static RemoteMessage message(String title, String body, String tag) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("body", body);
        b.putString("tag", tag);
        return new RemoteMessage(b);
    }

    @Test
    public void unreadCountsPerTagFollowTokenAndRoleType() throws Exception {
        store(TEACHER, TEACHER_ROLE, "0", null);
        // Tag "0" counts for any role of the token, other tags only for this token and role. Total
        // 6 is 2 + 2 + 1 + 1; the read row and the other token's rows are left out.
        store(TEACHER, "4_41", "0", null);                         // messages: any role of the user
        store("otherTk", TEACHER_ROLE, "0", null);
        store(TEACHER, TEACHER_ROLE, "1", null);
        store(TEACHER, TEACHER_ROLE, "1", null);
        store(TEACHER, "4_41", "1", null);                         // other tags: only this role
        store(TEACHER, TEACHER_ROLE, "9", null);
        store(TEACHER, TEACHER_ROLE, "10", null);
        store(TEACHER, TEACHER_ROLE, "3", "2024-01-02 10:00:00"); // read
        store("otherTk", TEACHER_ROLE, "3", null);

        NavDrawerItemCountModel m = db().getNavDrawerItemCountModel(TEACHER, TEACHER_ROLE);
        assertEquals(2, m.Message);
        assertEquals(2, m.EvaluationClassBase);
        assertEquals(1, m.HomeWork);
        assertEquals(1, m.Tuition);
        assertEquals(0, m.EventLog);
        assertEquals(6, m.TotalNumber());
        // An unknown token gives zero.
        assertEquals(0, db().getNavDrawerItemCountModel("nobody", TEACHER_ROLE).TotalNumber());

        // a bulk save is all or nothing, and a refused row is reported
        db().ClearEntities();
        // The trigger aborts the second row's insert. No rows afterwards shows the first insert
        // was rolled back and the SQLException reached the caller.
        db().getHelper().getWritableDatabase().execSQL("CREATE TRIGGER refuse BEFORE INSERT ON Notification WHEN NEW.Title = 'refused' BEGIN SELECT RAISE(ABORT, 'refused'); END");
        List<Notification> bulk = List.of(new Notification(null, "t", "b", null, null, "1", null, null, null), new Notification(null, "refused", "b", null, null, "1", null, null, null));
        assertThrows(SQLException.class, () -> db().saveBulkData(bulk));
        assertEquals(0, db().GetAllEntity().size());
    }

    @Test
    public void pagingGivesUnreadByTagAndReadMarkingById() throws Exception {
        // Tags run 9 down to 1 and wrap, giving 12 unread rows. The page must come back sorted by
        // tag as strings, so its first row has tag "1".
        for (int i = 0; i < 12; i++)
            store(TEACHER, TEACHER_ROLE, String.valueOf(9 - i % 9), null);
        store(TEACHER, TEACHER_ROLE, "1", "2024-01-02 10:00:00");

        List<Notification> page = db().returnLimitedList(1, 5);
        assertEquals(5, page.size());
        assertEquals("1", page.get(0).Tag);
        for (int i = 0; i < page.size(); i++) {
            assertNull(page.get(i).ReadTime);
            assertTrue(i == 0 || page.get(i - 1).Tag.compareTo(page.get(i).Tag) <= 0);
        }
        assertEquals(12, db().returnLimitedList(1, 20).size());

        // The first page row has tag "1", so it overlaps none of the two tag "9" rows (i = 0 and i
        // = 9). That leaves 12 - 1 - 2 = 9.
        db().SetReadStateById(page.get(0).tableId, "2024-01-03 10:00:00");
        db().SetReadState("9", "2024-01-03 10:00:00");
        List<Notification> left = db().returnLimitedList(1, 20);
        assertEquals(12 - 1 - 2, left.size());
        for (Notification n : left)
            assertTrue(n.tableId != page.get(0).tableId && !"9".equals(n.Tag));
    }
}
