/*
 * Runs under Robolectric with native graphics on a 400 by 1400 dp screen. The steps must run in
 * order: the grant precedes the launch, the launch produces the service intent, and the looper is
 * idled before anything is drawn. The PNG files land in the target directory, and their absolute
 * paths are printed to standard output.
 */
package com.selsalor.tools.xhomebarSimple;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selsalor.tools.xhomebarSimple.activity.MainActivity;
import com.selsalor.tools.xhomebarSimple.myservice.ButtonOverlayService;
import com.selsalor.tools.xhomebarSimple.view.HomeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README), not a test: Robolectric is the host here, and this does the host's
 * part. It grants the overlay permission as a user would in system settings, launches MainActivity
 * as a launcher does, runs ButtonOverlayService from the intent that MainActivity started, and
 * writes screenshots of the settings screen and of the bar's window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1400dp")
public class AppStart {

    /**
     * Draws the view at its laid-out size into an ARGB bitmap and writes it as a full-quality PNG.
     * The target directory must already exist, and a view with zero width or height makes
     * createBitmap throw.
     */
    private static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch because MainActivity.onCreate checks canDrawOverlays and otherwise
        // starts RequestPermissionActivity.
        ShadowSettings.setCanDrawOverlays(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The next started service is the ButtonOverlayService intent from MainActivity.onCreate.
        // If no service was started, this returns null.
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start ID 1, as for a first start.
        Robolectric.buildService(ButtonOverlayService.class, started).create().startCommand(0, 1);
        // Runs the work posted to the main thread so the overlay views are in place before they
        // are drawn.
        ShadowLooper.idleMainLooper();

        screenshot(activity.getWindow().getDecorView(), "settings-screen.png");
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            // Only HomeButton windows are saved. Each one writes the same file name, so with
            // several windows the last one wins.
            if (window instanceof HomeButton) {
                screenshot(window, "home-bar.png");
            }
        }
    }
}
