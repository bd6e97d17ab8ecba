/*
 * Works both as a command-line entry point and as helpers for the other tests. main runs the
 * nested Run test under JUnitCore, so the Robolectric runner sets up the app, and exits with 0 on
 * success or with 1 after printing the failure traces to stderr. launch and texts are shared:
 * other tests use them to open the app and to read what a screen shows.
 */
package com.norlavan.screenmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a device would: the Application, then the manifest's
 * launcher activity and whatever it opens. Prints the activity that shows and the texts on its
 * screen, and writes a picture of the screen to target/start-screen.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the launcher activity and follows the activities it starts; returns the last. */
    public static Activity launch() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity; the loop is then skipped and launch
        // returns null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // The class comes from the intent's component; a class that is not an Activity throws
            // ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling runs the work the new activity posted, so any start request it makes is
            // queued before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the request; null ends the chain, leaving the last
            // activity built as the result.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity;
    }

    public static void texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so a GONE group
        // holding a label adds nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Activity activity = launch();
            View root = activity.getWindow().getDecorView();
            System.out.println("Showing: " + activity.getClass().getName());
            List<String> texts = new java.util.ArrayList<>();
            texts(root, texts);
            texts.forEach(text -> System.out.println("  " + text));
            // The decor view must already be laid out with a non-zero size, or createBitmap
            // throws.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target folder must exist, or the FileOutputStream constructor throws
            // FileNotFoundException.
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen picture: target/start-screen.png");
        }
    }
}
