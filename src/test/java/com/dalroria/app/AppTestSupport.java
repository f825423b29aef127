package com.dalroria.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.syvivia.common.config.PrefManager;
import com.syvivia.common.service.SystemConfigService;
import com.syvivia.common.utility.SystemPagesUtility;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** The tests' host part: a fresh app start with its server-address setting on the portal stand-in. */
public abstract class AppTestSupport {
    public PortalServer portal;
    public Application app;

    @Before
    public void startPortal() throws Exception {
        // Port 0 takes a free port. getUrl ends with a slash, which LoginTest relies on.
        portal = new PortalServer(0);
        app = RuntimeEnvironment.getApplication();
        OpenHelperManager.setHelper(null); // the database of this test's own data directory, not the last test's
        // The host is written before app.onCreate, so the app reads the portal address when it
        // starts.
        new SystemConfigService(app).SetConfig(SystemConfigService.CONFIGURATION_GLOBAL_HOST_DEFAULT, portal.getUrl());
        app.onCreate();
        // a new process: the static page cache and positions start empty
        SystemPagesUtility.ClearCache();
        SystemPagesUtility.LastPageId = 0;
        PrefManager.CurrentPosition = 0;
        PrefManager.SelectedPage = 0;
        // sCache is static and outlives a test in the same JVM. The field is private, so reaching
        // it through reflection depends on this name.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // FileProvider reads this test's folders anew
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until done holds, as the device would while the background work goes on. */
    public static void waitFor(BooleanSupplier done) {
        // The 20-second deadline is wall-clock time. Each pass runs the main looper and then
        // sleeps 10 ms so background threads can post their results. The last check reads done
        // once more, so a late success still passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Types the credentials on the login screen and presses the button; returns the login activity. */
    public LoginActivity typeLogin(String user, String password) {
        // Builds a fresh login screen each call. It clicks and returns without waiting for the
        // answer.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public MainActivity signIn(String user) {
        // 1234 is the password the test portal accepts for each user; LoginTest shows 9999 being
        // refused.
        LoginActivity login = typeLogin(user, "1234");
        // peek waits without taking the intent. get then takes it, so it is not seen twice.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
