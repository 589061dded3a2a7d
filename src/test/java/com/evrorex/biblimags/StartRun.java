/*
 * Walks through the app's start as a user would. It gets the launcher intent from the package
 * manager, launches each screen in turn, saves a PNG of it and follows the next intent that screen
 * starts. The loop stops at LoginNewActivity or HomeActivity, when no next screen starts within 15
 * s, or after four screens. Native graphics mode and the fixed 360x640 dp xhdpi qualifiers make
 * the screenshots real rendered pixels at a set size.
 */
package com.evrorex.biblimags;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start run (mvn test -Pstart): starts the backend stand-in, launches the launcher activity as a user
 * would, follows the screens it opens up to the Login or Home screen, and writes a PNG of each screen
 * reached to target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("manifest has a launcher activity", intent);
        // intent becomes null when nextStarted times out, which ends the loop. The cap of four
        // screens stops a chain that never reaches sign-in or Home.
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            Activity activity = TestBackend.launch(intent);
            // Always waits the full 1.5 s, so layout, drawing and any posted work are done before
            // the screenshot.
            TestBackend.waitFor(() -> false, 1500);
            screenshot(activity, screen);
            String name = activity.getClass().getSimpleName();
            if (name.equals("LoginNewActivity") || name.equals("HomeActivity")) {
                break;
            }
            intent = TestBackend.nextStarted(activity, 15000);
        }
    }

    private static void screenshot(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. At most this is 720 by 1280 pixels,
        // since 360x640 dp at xhdpi is 2 px per dp. ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The folder comes from the screenshot.dir system property and defaults to target. For
        // example, screen 1 showing SplashActivity is written to
        // target/start-1-SplashActivity.png.
        File out = new File(System.getProperty("screenshot.dir", "target"),
                "start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START: screen " + screen + " " + activity.getClass().getName() + " -> " + out);
    }
}
