/*
 * Robolectric tests of the login flow against the PortalServer started in AppTestSupport. They
 * cover the typed slides on the login screen, the form checks, wrong and right credentials, the
 * connection error, the help screens, the server-address setting and the parsing of login answers.
 * Each test drives real activities, and waitFor runs the main looper while the login request is
 * answered in the background.
 */
package com.dalroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalroria.app.help.DemoActivity;
import com.dalroria.app.help.HelpLoginActivity;
import com.dalroria.app.help.HelpLoginEmployeeActivity;
import com.dalroria.app.help.HelpLoginParentActivity;
import com.dalroria.app.help.HelpLoginTeacherActivity;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Resolves a string resource through the application, so expected texts follow the app's own
     * resources.
     */
    private String text(int res) {
        return app.getString(res);
    }

    private static CharSequence error(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getError();
    }

    /**
     * Turns a started intent into its target class; a null intent or an unknown class fails the
     * test.
     */
    private static Class<?> classOf(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginScreenSlidesRefusesBadFormsAndSignsInWithFirstRole() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView typeWriter = login.findViewById(R.id.typeWriterText);
        LottieAnimationView lottie = login.findViewById(R.id.lottieView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds the first slide's title and description are fully typed and joined by
        // a newline, and its animation plays once.
        assertEquals(text(R.string.slide_1_title) + "\n" + text(R.string.slide_1_desc), typeWriter.getText().toString());
        assertEquals(0, lottie.getRepeatCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the 7 s pause, then slide 2 types
        assertEquals(text(R.string.slide_2_title) + "\n" + text(R.string.slide_2_desc), typeWriter.getText().toString());
        assertTrue(lottie.getRepeatCount() != 0); // slide 2 loops (Robolectric caps INFINITE at 1)
        // A second screen is built and destroyed at once. Slide 2 appeared after ten seconds, so
        // twenty seconds is enough time, and its still-empty text shows that the timers stop with
        // the activity.
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // a closed screen types no more slides
        assertEquals("", ((TextView) closed.get().findViewById(R.id.typeWriterText)).getText().toString());

        EditText email = login.findViewById(R.id.email);
        EditText password = login.findViewById(R.id.password);
        View button = login.findViewById(R.id.btnLogin);
        View progress = login.findViewById(R.id.login_progress);
        // Both empty fields are marked required in a single pass.
        button.performClick(); // both fields empty
        assertEquals(text(R.string.error_field_required), String.valueOf(email.getError()));
        assertEquals(text(R.string.error_field_required), String.valueOf(password.getError()));
        // The space makes the username invalid. The valid password then carries no error, and the
        // progress view stays hidden because no request is sent.
        email.setText("ad min");
        password.setText("1234");
        button.performClick();
        assertEquals(text(R.string.error_invalid_email), String.valueOf(email.getError()));
        assertNull(password.getError());
        assertEquals(View.GONE, progress.getVisibility()); // no request made

        // A known user with a wrong password gets as far as the server: progress shows, then the
        // refusal is set on the password field and no activity is started.
        email.setText("parent");
        password.setText("9999");
        button.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> password.getError() != null);
        assertEquals(text(R.string.error_incorrect_userAndPassword), password.getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The correct password starts MainActivity, finishes the login screen, and stores the
        // answer's token, person id, first role and that role's education year in PrefManager.
        password.setText("1234");
        button.performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, classOf(shadowOf(login).getNextStartedActivity()));
        assertTrue(login.isFinishing());
        PrefManager pref = new PrefManager(app);
        assertEquals("parentTk4b8d", pref.UserToken());
        assertEquals("103", pref.PersonId());
        assertEquals("4_41", pref.RoleType()); // the first of parent's two roles
        assertEquals("ولی دانش‌آموز", pref.RoleValue());
        assertEquals("1403", pref.UserEducationYear());

        // With the server stopped the request fails, and the connection error text appears on the
        // password field instead.
        portal.stop();
        LoginActivity dead = typeLogin("admin", "1234");
        waitFor(() -> error(dead, R.id.password) != null);
        assertEquals("خطا در اتصال به سرور نگار", error(dead, R.id.password).toString());
        assertNull(shadowOf(dead).peekNextStartedActivity());
    }

    @Test
    public void helpButtonOpensHelpScreenWhoseFourButtonsOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The help button starts HelpLoginActivity, which is built here from the started intent.
        login.findViewById(R.id.btn_help_login).performClick();
        Intent helpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(HelpLoginActivity.class, classOf(helpIntent));
        HelpLoginActivity help = Robolectric.buildActivity(HelpLoginActivity.class, helpIntent).setup().get();
        // The four buttons are children of the content view's root, in the same order as the pages
        // and texts arrays below. Each click must start its page, and that page's help_text must
        // show the matching string.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] pages = {DemoActivity.class, HelpLoginParentActivity.class, HelpLoginEmployeeActivity.class, HelpLoginTeacherActivity.class};
        int[] texts = {R.string.help_demo_text, R.string.help_parent_text, R.string.help_employee_text, R.string.help_teacher_text};
        assertEquals(4, buttons.getChildCount());
        for (int i = 0; i < 4; i++) {
            buttons.getChildAt(i).performClick();
            Intent page = shadowOf(help).getNextStartedActivity();
            assertEquals(pages[i], classOf(page));
            android.app.Activity shown = Robolectric.buildActivity(pages[i].asSubclass(android.app.Activity.class), page).setup().get();
            assertEquals(text(texts[i]), ((TextView) shown.findViewById(R.id.help_text)).getText().toString());
        }
    }

    @Test
    public void savedServerAddressIsUsedByLoginAndLoadedOnAppStart() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Menu menu = new RoboMenu(login);
        // The options menu is inflated into a RoboMenu and the settings item is selected directly,
        // which must start DefaultSettingActivity.
        assertTrue(login.onCreateOptionsMenu(menu));
        assertTrue(login.onOptionsItemSelected(menu.findItem(R.id.menu_defaultSetting)));
        Intent settingIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(DefaultSettingActivity.class, classOf(settingIntent));

        DefaultSettingActivity setting = Robolectric.buildActivity(DefaultSettingActivity.class, settingIntent).setup().get();
        EditText host = setting.findViewById(R.id.txtHostUrl);
        // The field is filled with the address saved during setup.
        assertEquals(portal.getUrl(), host.getText().toString());
        // Whitespace alone counts as empty, so the required error shows and the screen stays open.
        host.setText("  ");
        setting.findViewById(R.id.btnSave).performClick();
        assertEquals(text(R.string.error_field_required), String.valueOf(host.getError()));
        assertFalse(setting.isFinishing());

        // A second server gives an address that differs from the one saved during setup.
        PortalServer other = new PortalServer(0);
        try {
            String url = other.getUrl();
            // Dropping the trailing slash shows that saving adds it back: the stored config and
            // both PrefManager getters return url with its slash.
            host.setText(url.substring(0, url.length() - 1)); // without the trailing slash
            setting.findViewById(R.id.btnSave).performClick();
            assertTrue(setting.isFinishing());
            assertEquals(url, new SystemConfigService(app).GetConfigValue(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT));
            assertEquals(url, PrefManager.GetDefHostUrl());
            assertEquals(url, PrefManager.GetDefaultHostUrl());

            portal.stop(); // only the saved address can answer now
            // The sign-in succeeds with the teacher's token, which shows that login reads the
            // newly saved address.
            signIn("teacher");
            assertEquals("teacherTk9c1e", new PrefManager(app).UserToken());

            PrefManager.DefaultHostUrl = null; // a new process
            // app.onCreate reloads the default host from the stored config, which gives back url.
            app.onCreate();
            assertEquals(url, PrefManager.GetDefaultHostUrl());
        } finally {
            other.stop();
        }
    }

    @Test
    public void handleContentStoresTokenAndRolesOnlyForTokenAnswers() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The inner task is built directly, so HandleContent can be fed raw answers without the
        // network.
        LoginActivity.UserLoginTask task = login.new UserLoginTask("admin", "1234");
        PrefManager pref = new PrefManager(app);

        // TakeToken is split at its underscore, so tk1_77 gives token tk1 and person id 77. Only
        // the first role is stored, 3_31 with year 1402, and the welcome message begins with that
        // role's value.
        LoginActivity.LoginResult ok = task.HandleContent("{\"TakeToken\":\"tk1_77\",\"roles\":[{\"key\":\"3_31\",\"value\":\"معلم\",\"EducationYearId\":\"1402\"},"
                + "{\"key\":\"1_11\",\"value\":\"مدیر\",\"EducationYearId\":\"1403\"}]}");
        assertEquals(1, (int) ok.Status);
        assertEquals("معلم به نگار خوش آمدید", ok.Message);
        assertEquals("tk1", pref.UserToken());
        assertEquals("77", pref.PersonId());
        assertEquals("3_31", pref.RoleType());
        assertEquals("معلم", pref.RoleValue());
        assertEquals("1402", pref.UserEducationYear());

        // wrong credentials and an HTML error page: refused, nothing stored over the last login
        assertEquals(0, (int) task.HandleContent("0").Status);
        // The body contains TakeToken JSON, yet the whole answer is still refused with status 0,
        // and the values stored from tk1 remain.
        assertEquals(0, (int) task.HandleContent("<!DOCTYPE html><html><body>{\"TakeToken\":\"x_1\"}</body></html>").Status);
        assertEquals("tk1", pref.UserToken());
        assertEquals("3_31", pref.RoleType());
    }
}
