package com.dalsaza.project;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.project.backend.StandInBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the host does for the app under Robolectric: the backend setting, running the main looper, reading the screen. */
public final class TestSupport {

    private static StandInBackend backend;

    private TestSupport() {
    }

    /** Points the app's backend setting at the stand-in backend, started once per run on a free port of this machine. */
    public static synchronized StandInBackend backend() {
        if (backend == null) {
            try {
                backend = StandInBackend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // one per Robolectric sandbox: the last class set up owns the setting that stand-ins read at run time
        System.setProperty("backend.url", backend.getBaseUrl());
        return backend;
    }

    /** Runs the main looper while background work (HTTP, downloads) goes on, until the condition holds or the time is up. */
    public static boolean settle(long maxMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done != null && done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done == null || done.getAsBoolean();
    }

    public static void settle(long millis) {
        settle(millis, null);
    }

    /** The texts a person sees on the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE) on the calling class). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
