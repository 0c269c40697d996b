/*
 * Launches the app the way the launcher does. It resolves the package's MAIN/LAUNCHER activity,
 * starts it, and runs one second of main-looper time. It then builds the activity the first one
 * asked to start and checks that it is BlockActivity. Finally it prints the visible texts of the
 * window and any showing dialogs, and renders the window at 480×1200 into a PNG.
 */
package com.telvedex.pegaladraofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the app the way the launcher does and reports the screen it lands on (its
 * visible texts, and target/launch-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.prepare(app);

        // setPackage limits the resolution to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // The class comes from the resolved entry instead of being named in code, so the test
        // follows whatever the manifest marks as the launcher.
        Class<? extends Activity> first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(first, launch).setup().get();
        System.out.println("Launched " + first.getSimpleName());

        // One second of looper time lets the splash run its timer, start the next screen and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Robolectric only records started activities, so the next one is built here from the
        // recorded intent, extras included.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs tasks posted during setup, such as dialogs shown after creation, before the texts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlockActivity.class, screen.getClass());

        View root = screen.getWindow().getDecorView();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ": " + texts(root));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shadow's list can still hold dialogs that were dismissed, so only those still
            // showing are printed.
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // Nothing lays the window out on the host. Measuring and laying out at exactly 480×1200
        // gives the views real sizes before drawing; without this the bitmap could stay empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1200);
        Bitmap bitmap = Bitmap.createBitmap(480, 1200, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/launch-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Collects non-empty texts depth-first in child order. A view that is not VISIBLE is skipped
     * with its whole subtree, so the output matches what can be seen.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
