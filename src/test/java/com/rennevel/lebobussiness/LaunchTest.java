/*
 * Boots the Application under Robolectric with native graphics, as the app's host would. It finds
 * the launcher activity through the package manager's launch intent instead of naming a class,
 * then runs that activity through setup and checks the login fields. Last, it draws the window's
 * decor view into a bitmap and writes it out as a PNG.
 */
package com.rennevel.lebobussiness;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as its host does: the Application and the launcher activity named by the
 * manifest. Also the README's start command, which leaves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsLoginFields() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof AppApplication);
        // getLaunchIntentForPackage answers from the manifest's launcher entry and returns null if
        // there is none, so a missing launcher fails on the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, so the layout is inflated and attached
        // before findViewById runs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("LogInActivity", launcher.getSimpleName());
        assertNotNull((EditText) activity.findViewById(R.id.editLoginUserName));
        assertNotNull((EditText) activity.findViewById(R.id.editLoginPassword));
        assertNotNull(activity.findViewById(R.id.btnLogin));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
