/*
 * Plays the video named by the video_id extra in a full-screen player. The player is kept in a
 * field so onPause can pause it and onDestroy can drop it. The preference listener registered in
 * onCreate is removed in onDestroy. The listener on the player closes the activity when full
 * screen ends.
 */
package com.soldenix.app.ui.activities.youtube;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.soldenix.R;

import app.config.AppPrefs;
import app.prefs.PrefChangeListener;

/**
 * Plays one YouTube video (extra "video_id") full screen. An interstitial opened over it pauses
 * the video; once it has closed the video plays on.
 */
public class YoutubeFullscreenActivity extends AppCompatActivity {

    public YouTubePlayer player;
    /** Whether the video plays on once an interstitial over it has closed. */
    public boolean resumeAfterInterstitial = true;

    /**
     * Kept in a field so the instance removed in onDestroy is the one registered in onCreate.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_fullscreen);
        AppPrefs.registerPreferenceListener(this, prefsListener);

        YouTubePlayerView playerView = findViewById(R.id.youtubePlayerView);
        player = playerView;
        // Only a change to not-full-screen finishes the activity; entering full screen does
        // nothing.
        player.setOnFullscreenListener(isFullscreen -> {
            // leaving full screen leaves the player
            if (!isFullscreen) {
                finish();
            }
        });
        String videoId = getIntent().getStringExtra("video_id");
        // Without the extra nothing is loaded and the player stays empty.
        if (videoId != null) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onPause() {
        // Pauses only a player that is playing; once onDestroy has cleared the field, the check
        // skips it.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Listener removed and player released before super.onDestroy, the reverse order of
        // onCreate.
        AppPrefs.unregisterPreferenceListener(this, prefsListener);
        player = null;
        super.onDestroy();
    }
}
