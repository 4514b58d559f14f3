/*
 * Launches MainActivity through setup, drains the main looper and prints the class of the current
 * screen. It then renders the decor view into an ARGB bitmap and saves it as a PNG. Nothing is
 * asserted, so only an exception fails the run.
 */
package net.jallanor.freenote;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric, its host, as Android does, on a device whose external storage
 * is mounted: prints the screen on top and writes a screenshot of the window to
 * target/screenshot.png (robolectric.properties turns on native graphics). Run with `mvn -q test -Dtest=AppStart`; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Set before the activity is built, so any storage check made during setup already sees it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted during startup, so the current screen and the window size reflect the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Top screen: " + activity.getCurrentScreen().getClass().getName());

        View window = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out here.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value. Try-with-resources closes the stream
            // even if compress throws.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }
}
