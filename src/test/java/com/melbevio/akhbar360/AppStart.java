package com.melbevio.akhbar360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command and not by the test suite: Robolectric, the
 * app's host here, starts the activity of the manifest's launcher intent and, as the system would,
 * each activity the app starts after it. Once the screen on top has loaded, its texts are printed
 * and a screenshot of it is saved to target/app-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends NewsAppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String activityName = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity top = null;
        while (intent != null) {
            top = Robolectric.buildActivity((Class<Activity>) Class.forName(activityName), intent).setup().get();
            final Activity shown = top;
            waitUntil("the screen to load", () -> shadowOf(app).peekNextStartedActivity() != null || !isLoading(shown));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) activityName = intent.getComponent().getClassName();
        }

        System.out.println("Screen on top: " + top.getClass().getSimpleName());
        for (String text : visibleTexts(top)) System.out.println("  " + text);

        View root = top.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        File file = new File("target", "app-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static boolean isLoading(Activity activity) {
        View loading = activity.findViewById(R.id.customview_loading);
        return loading != null && loading.isShown();
    }
}
