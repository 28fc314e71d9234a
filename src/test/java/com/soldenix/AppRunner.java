/*
 * Test helper that drives the app under Robolectric: setUp resets process-wide singletons between
 * tests, launch goes through StartActivity to the main screen, and waitUntil pumps the main looper
 * while polling a condition. The content server is started once and kept in a static field for
 * every test of the JVM. Remote setting overrides are recorded in replacedRemoteValues on their
 * first change and rolled back by the next setUp, so each test calls setUp before launching. texts
 * and collect flatten the visible text of a view tree for assertions.
 */
package com.soldenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.work.impl.WorkManagerImpl;

import com.soldenix.app.StartActivity;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.app.ui.activities.MyMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Runs the app as the launcher would, against the content server stand-in: the server starts once per
 * JVM, before the app first reads its remote settings.
 */
public final class AppRunner {

    private static ContentServer server;

    /** The values that setRemoteValue replaced (null where the key had none), put back by the next setUp. */
    private static final Map<String, String> replacedRemoteValues = new HashMap<>();

    private AppRunner() {
    }

    /** Starts the content server stand-in and points the app's settings at it; forgets the last test's WorkManager. */
    public static synchronized void setUp() throws Exception {
        // Started only on the first setUp; later setUps reuse the same server.
        if (server == null) {
            server = ContentServer.startForApp();
        }
        // both keep the first test's app in a static field: forget them too
        for (java.lang.reflect.Field instance : new java.lang.reflect.Field[]{
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance")}) {
            // Reflection is needed because both are private static fields; nulling them detaches
            // them from the previous test's application.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears any delegate installed on WorkManagerImpl by an earlier test.
        WorkManagerImpl.setDelegate(null);
        for (Map.Entry<String, String> replaced : replacedRemoteValues.entrySet()) {
            // A null value means the key had no value before the override, so the key is removed
            // rather than set to null.
            if (replaced.getValue() == null) {
                remoteValues().remove(replaced.getKey());
            } else {
                remoteValues().put(replaced.getKey(), replaced.getValue());
            }
        }
        // Emptied so the next overrides record fresh originals.
        replacedRemoteValues.clear();
        // LiveData and Paging post to the main thread through a handler made on first use: make it anew
        androidx.arch.core.executor.ArchTaskExecutor.getInstance().setDelegate(new androidx.arch.core.executor.DefaultTaskExecutor());
    }

    /** Gives a remote setting another value for this test; the next setUp puts the shipped one back. */
    public static void setRemoteValue(String key, String value) throws Exception {
        // putIfAbsent keeps the value from before the first override: setting a key to "a" and
        // then "b" still restores the shipped value, not "a".
        replacedRemoteValues.putIfAbsent(key, remoteValues().get(key));
        remoteValues().put(key, value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> remoteValues() throws Exception {
        // RemoteConfig keeps its settings in a private map field named values; the map itself is
        // returned, so writes change what the app reads.
        java.lang.reflect.Field values = RemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        return (Map<String, String>) values.get(RemoteConfig.getInstance());
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Wall-clock deadline 20000 ms from now; the condition is checked after every idle, so a
        // timeout fires only after a failed check past the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs queued main-thread tasks, such as LiveData posts, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Short pauses let background executors and WorkManager threads progress between
                // idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the wait ends without failing or
                // rechecking.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next activity that the app asked to start, waited for. */
    public static Intent nextStartedActivity() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-slot array lets the lambda keep the intent it found, since getNextStartedActivity
        // removes it from the queue.
        Intent[] next = new Intent[1];
        waitUntil("an activity start", () -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the class is loaded by that name, and T is
        // only checked where the caller uses the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches StartActivity as the launcher does and opens the main screen that it starts. */
    public static MyMainActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The StartActivity itself is not kept; only the intent it starts is opened.
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        return open(nextStartedActivity());
    }

    /** The texts of the visible views under a root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so only views with text show up.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
