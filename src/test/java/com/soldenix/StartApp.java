package com.soldenix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soldenix.app.ui.activities.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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
            activity.selectNavigationItem(activity.getResources().getIdentifier(nav, "id", activity.getPackageName()));
        }
        View root = activity.getWindow().getDecorView();
        AppRunner.waitUntil("the section's content", () -> AppRunner.texts(root).size() > 3);
        Thread.sleep(2000);
        AppRunner.waitUntil("the main looper", () -> true);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(Paths.get("target"));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = String.join("\n", AppRunner.texts(root));
        Files.write(Paths.get("target/screen.txt"), texts.getBytes(StandardCharsets.UTF_8));
        System.out.println(texts);
    }
}
