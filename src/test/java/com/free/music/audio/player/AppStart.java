/*
 * Starts the app the way a launcher does, carries it past the splash with Host's service and clock
 * helpers, and writes a picture of the screen it lands on. Native graphics mode makes Robolectric
 * draw real pixels, so the saved bitmap holds the rendered UI. The path runs from the launcher
 * activity, through the started services and 3100 ms of looper time, to the activity the splash
 * opened; that activity then gets 3 s for network content before save draws it to a PNG.
 */
package com.free.music.audio.player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the app as a phone's launcher does, runs past the splash, prints
 * the screen then showing and saves its picture as target/screen-NAME.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted at install on a phone; Robolectric grants none.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // Resolves the MAIN/LAUNCHER activity from the manifest, so the first screen is whatever
        // the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        Host.runServices();
        // Long enough for the splash timer to fire and start the next activity, as in AdsTest's
        // launch.
        Host.idle(3100);
        Activity screen = Host.startNext();
        // Three seconds of settle let network and database loads fill the screen before it is
        // drawn.
        Host.settle(3000);
        String name = screen.getClass().getSimpleName();
        System.out.println("Showing: " + name);
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        save(screen.getWindow().getDecorView(), new File("target/screen-" + name + ".png"));
    }

    /** Draws the view at a phone's size into a PNG. */
    static void save(View view, File file) throws Exception {
        // A view that was never measured and laid out draws nothing, so both are done with EXACTLY
        // specs at the bitmap's own 720 by 1280.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved: " + file.getAbsolutePath());
    }
}
