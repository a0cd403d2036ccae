/*
 * Brings the app up as a user would first see it. It starts BackendServer, grants the runtime
 * permissions and battery exemption, and resolves the manifest's launcher Activity from the
 * package manager. It builds that Activity, idles the main looper, prints every visible text and
 * saves a PNG of the decor view. collectText walks the view tree depth-first and skips hidden
 * subtrees. The server is stopped in finally however the run ends.
 */
package com.melretia.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/**
 * The README's start command (not part of the test suite: its name matches no surefire pattern):
 * starts the server stand-in and points the app at it, boots the Application named in the
 * manifest, launches the manifest's launcher Activity, prints the text on screen and writes a PNG
 * of it (-Dstart.png, default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Server stand-in: " + server.getBaseUrl() + " (melretia.baseUrl)");
            System.out.println("Application: " + app.getClass().getName());
            // the user allows the permissions the app asks for and exempts it from battery optimisation
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Set before the launcher is built, like the permissions, so they are already in place
            // when it starts.
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);

            // Null when the manifest declares no launcher Activity, in which case the next line
            // throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work posted during setup so the printed text and image show the settled screen.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Launcher: " + launcher.getName());

            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("Screen text:\n" + text);

            // Sized from the decor view's laid-out bounds; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The start.png system property overrides the default path; making it absolute gives
            // an unambiguous printed location.
            File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
            // Creates the parent directory if it is missing; the boolean result is ignored.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        } finally {
            server.stop();
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // An INVISIBLE or GONE view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A TextInputLayout's hint is listed as a line of its own before its children are visited.
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null)
            text.append("  ").append(((TextInputLayout) view).getHint()).append('\n');
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint, so an empty field shows its placeholder; when
            // both are empty or null, nothing is printed.
            CharSequence value = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (value != null && value.length() > 0)
                text.append("  ").append(value).append('\n');
        }
        // Recursion goes only into ViewGroups, so each view's text is listed in tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectText(group.getChildAt(i), text);
        }
    }
}
