/*
 * Shows the launch layout, sets the rater flag, and runs the module loading on the io executor
 * through an AppTask. That task holds the screen only through ActivityRef, so a screen that is
 * closed or recreated before the work ends is not kept alive.
 */
package com.soldenix.app;

import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.soldenix.R;

import java.lang.ref.WeakReference;

import app.dispatch.AppTask;
import data.ModuleLoader;

/**
 * The launcher screen: arms the rater's launch count, loads the modules' definitions off the main
 * thread (AppTask kind 9), then SwitchRunnable kind 12 schedules the feed sync and opens the main
 * screen.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // each launch lets the main screen's first Back at home count it for the rater
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_popup_app_rater", true).apply();
        ((MyApplication) getApplication()).getAppExecutors().ioExecutor.execute(new AppTask(new ActivityRef(this), this));
    }

    /**
     * Holds the start screen weakly while its work runs in the background.
     */
    public static class ActivityRef {
        /**
         * Weak, so the background task does not keep a finished activity in memory.
         */
        public final WeakReference<StartActivity> activity;

        public ActivityRef(StartActivity startActivity) {
            this.activity = new WeakReference<>(startActivity);
        }

        /**
         * Stores the modules' definitions in the database; blocks, so it runs off the main thread.
         */
        public void prepare() {
            StartActivity startActivity = activity.get();
            // Null once the activity is collected, and then the modules are not loaded.
            if (startActivity != null) {
                ModuleLoader.loadModules(startActivity.getApplicationContext());
            }
        }
    }
}
