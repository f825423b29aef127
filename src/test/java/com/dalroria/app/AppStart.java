/*
 * A manual check that runs the app against a local PortalServer and records what the login screen
 * shows. It saves the server URL through the settings screen as a user would, then starts the
 * login activity from a launcher intent and lets two seconds of main-looper time pass. It then
 * renders the window to target/login-screen.png and prints every visible text.
 */
package com.dalroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app on its host here (not part of the default test run): mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {
    @Test
    public void start() throws Exception {
        // the server-address setting, as a user saves it
        DefaultSettingActivity setting = Robolectric.buildActivity(DefaultSettingActivity.class).setup().get();
        ((EditText) setting.findViewById(R.id.txtHostUrl)).setText(portal.getUrl());
        setting.findViewById(R.id.btnSave).performClick();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Looks up which activity the launcher category resolves to and names it on the intent.
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // Two seconds of looper time lets posted startup work, such as typing the first slide, run
        // before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and native graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("portal stand-in: " + portal.getUrl() + "  screen: target/login-screen.png");
        printTexts(screen);
    }

    static void printTexts(View view) {
        // Depth-first walk that prints each shown TextView, EditTexts included, with any hint in
        // brackets after its text.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
