/*
 * Test entry point that launches the app, optionally switches the drawer section named by the nav
 * system property, waits until the screen has content and background syncs are done, then renders
 * the decor view into a 1080 by 1920 PNG and writes its visible texts. The waits run in a fixed
 * order: some text on screen, a one-second pause, no pending work but the periodic sync, then two
 * more seconds of looper time. Output goes to target/screen.png and target/screen.txt and the
 * texts are also printed.
 */
package com.soldenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soldenix.app.ui.activities.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start command (README): launches the app under Robolectric, optionally selects the drawer item
 * named by -Dnav (e.g. navigation_mub), and writes target/screen.png and target/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.setUp();
        MyMainActivity activity = AppRunner.launch();
        String nav = System.getProperty("nav", "");
        if (!nav.isEmpty()) {
            // getIdentifier returns 0 for an unknown name, and that 0 is passed on as the item id.
            activity.selectNavigationItem(activity.getResources().getIdentifier(nav, "id", activity.getPackageName()));
        }
        View root = activity.getWindow().getDecorView();
        // the section's lists fill once the work that syncs them has finished
        AppRunner.waitUntil("the section", () -> AppRunner.texts(root).size() > 2);
        // Gives work started by the first content time to be enqueued before synced is checked, so
        // an empty queue is not taken for a finished sync.
        Thread.sleep(1000);
        AppRunner.waitUntil("the section's content", () -> synced(activity));
        // two more seconds with the main looper running, so that loads that hop threads land
        long settled = System.currentTimeMillis() + 2000;
        AppRunner.waitUntil("the main looper", () -> System.currentTimeMillis() > settled);
        // Exact 1080x1920 measure and layout make the drawing independent of the emulated display
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = String.join("\n", AppRunner.texts(root));
        Files.write(Paths.get("target/screen.txt"), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println(texts);
    }

    /** No work is pending but the periodic feed sync. */
    private static boolean synced(MyMainActivity activity) {
        // Only enqueued and running states count as pending; blocked and finished work are not
        // queried.
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();
        try {
            return WorkManager.getInstance(activity).getWorkInfos(pending).get().stream()
                    .allMatch(work -> work.getTags().contains("tag_periodic_refresh_work"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
