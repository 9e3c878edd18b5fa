/*
 * Starts the app under Robolectric from the package's launcher intent. Each target activity is
 * built and set up, and the main looper is drained so that posted work runs. Then whatever
 * activity that one started becomes the next target, until an activity starts nothing. The last
 * activity reached is drawn into a bitmap and saved as a PNG.
 */
package de.ralbeza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import de.ralbeza.server.CrmServer;

/**
 * The start (README), not part of the test run: the CRM stand-in, then the app as Android starts
 * it, following each activity that the one on screen starts. Prints the activity on screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("CRM stand-in on 127.0.0.1:" + CrmServer.shared().port());
        Context app = RuntimeEnvironment.getApplication();
        // Resolved the same way the launcher does, so the first activity is the one the manifest
        // marks as the entry point.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity onScreen = null;
        while (intent != null) {
            // The started intent names its target only as a class name, so the class is loaded by
            // name and checked to be an Activity before it is built.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            onScreen = Robolectric.buildActivity(type, intent).setup().get();
            // Idling lets work the activity posted run, including a deferred startActivity;
            // without it getNextStartedActivity could miss the next screen.
            shadowOf(Looper.getMainLooper()).idle();
            // Null when the activity started nothing, which ends the loop with onScreen on the
            // last activity.
            intent = shadowOf(onScreen).getNextStartedActivity();
        }
        System.out.println("On screen: " + onScreen.getClass().getName());

        // Drawing the decor view captures the whole window rather than only the content layout.
        View root = onScreen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
