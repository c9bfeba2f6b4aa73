/*
 * Launches the app in Robolectric as a launcher would, with the replacement server started first.
 * It first resolves the manifest's MAIN/LAUNCHER activity and builds it. It then keeps building
 * each activity the current one starts, for at most five hops. Finally it dumps the visible texts
 * of the screen reached and renders its decor view to a PNG file. printTexts walks the view tree
 * recursively and prints only the visible, non-empty texts.
 */
package com.dranetro.ryder.launch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: the MAIN/LAUNCHER activity of the manifest, with the replacement server beside
 * it; follows the screens it starts on its own, then prints the screen reached with its visible texts and writes
 * target/screenshots/launch.png. Not matched by Surefire's default includes: run it through {@link AppMain}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ReplacementServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching the launcher intent; with none declared, get(0) throws
        // and the launch fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // Each pass advances the main looper by one second so delayed starts, such as a splash
        // timer, can fire. Five hops bound the walk if screens keep starting one another.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops at a screen that starts nothing or only an implicit intent, which has no
            // component class to build.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // Runs whatever the last screen has queued so its texts and drawing are settled before
        // output.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen reached: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the Config qualifiers: 360dp at
        // xhdpi is 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/launch.png");
        // Creates target/screenshots on the first run, since FileOutputStream does not create
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so none of its descendants are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
