/*
 * Finds the launcher activity through the package manager's launch intent and brings it up through
 * Robolectric's full create, start and resume sequence. It then draws the decor view into a bitmap
 * and writes that bitmap as a PNG. NATIVE graphics mode is what makes the draw produce real
 * pixels.
 */
package com.selrifen.hss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. It starts the manifest's launcher activity as Android
 * would and saves a picture of its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name comes from the launch intent's component, so whichever activity the
        // manifest marks as launcher is started; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup() must already have laid it
        // out; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must exist or
        // the stream constructor throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen of " + launcher.getName() + " saved to target/start-screen.png");
    }
}
