/*
 * Sets up a YouTube player screen. onCreate reads the post bundle and the deep-link flag from the
 * intent or from the saved state, takes videoUrl and b_url out of the bundle, and starts the video
 * through loadPostVideo. The loading view stays up until the playback listener reports playing.
 * The banner and recent-post helpers pass their work to ExoPostBaseActivity's static methods, and
 * the lifecycle overrides pause the player and the AdMob banner and destroy the banners with the
 * activity.
 */
package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.mopub.mobileads.MoPubView;
import com.soldenix.R;
import analytics.Analytics;
import com.soldenix.app.ui.activities.MyMainActivity;

import video.YoutubeHelper;

/**
 * Base of the YouTube player screens (PostDetailYoutubeActivity and its mub, muv and video twins):
 * the YouTube player with the post's video, above the content frame where the subclass puts its
 * fragment, and a bottom banner. The post comes in the "i_bundle" extra and is kept under
 * "key_bundle".
 */
public abstract class YoutubePostBaseActivity extends AppCompatActivity {

    public Bundle postBundle;
    public boolean goHome;
    public String videoUrl;
    public String bUrl;

    public YouTubePlayerView playerView;
    public YouTubePlayer player;
    public View loadingView;

    public AdView admobBanner;
    public MoPubView mopubBanner;
    public com.facebook.ads.AdView facebookBanner;

    /** The layout, which must hold youtubePlayerView, loadingView, content_frame and bannerLayoutBottom. */
    public abstract int getLayoutResId();

    /** Shows the subclass's fragment again and loads the video again. */
    public abstract void onReload();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // A fresh start reads the intent; a recreated screen reads what onSaveInstanceState
        // stored.
        if (savedInstanceState == null) {
            postBundle = getIntent().getBundleExtra("i_bundle");
            goHome = getIntent().getBooleanExtra("is_go_home", false);
        } else {
            postBundle = savedInstanceState.getBundle("key_bundle");
            goHome = savedInstanceState.getBoolean("is_go_home", false);
        }
        // With no bundle, videoUrl and bUrl stay null.
        if (postBundle != null) {
            videoUrl = postBundle.getString("videoUrl");
            bUrl = postBundle.getString("b_url");
        }

        playerView = findViewById(R.id.youtubePlayerView);
        loadingView = findViewById(R.id.loadingView);
        // Called last, because it needs loadingView and playerView to be found.
        loadPostVideo();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("key_bundle", postBundle);
        outState.putBoolean("is_go_home", goHome);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        // Pauses only a video that is playing, so a stopped or unloaded player is left alone.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Frees the ad views before the activity goes away.
        hideBanners();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a deep link goes back to the main screen.
        if (goHome) {
            startActivity(new Intent(this, MyMainActivity.class));
        }
        super.onBackPressed();
    }

    /**
     * Stops the video on screen and loads the one of videoUrl in its place; the loading view shows
     * until it plays.
     */
    public void loadPostVideo() {
        loadingView.setVisibility(View.VISIBLE);
        // Stops the video that is playing before a new one replaces it, as happens when onReload
        // calls this again.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        player = playerView;
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                // The only place the loading view is hidden. When no video ID comes out of
                // videoUrl, nothing loads and the loading view stays up.
                hideLoadingView();
            }

            @Override
            public void onPaused() {
            }
        });
        String videoId = YoutubeHelper.getVideoId(videoUrl);
        if (videoId != null) {
            player.loadVideo(videoId);
        }
    }

    /** Hides the loading view once the video plays. */
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    public void trackScreen(String screenName) {
        // Unlike the web base, a missing b_url goes out as null, not as an empty string.
        Analytics.trackScreen(this, postBundle != null ? postBundle.getString("title") : "", bUrl, screenName);
    }

    /** Adds the post to the opened posts, which the mub recently watched list is built from. */
    public void loadMubPostData(Bundle bundle) {
        ExoPostBaseActivity.saveRecentPost(this, bundle);
    }

    /** Adds the post to the opened posts, which the muv recently watched list is built from. */
    public void loadMuvPostData(Bundle bundle) {
        ExoPostBaseActivity.saveRecentPost(this, bundle);
    }

    public void loadAdmobBanner() {
        admobBanner = ExoPostBaseActivity.newAdmobBanner(this);
    }

    public void loadMopubBanner() {
        mopubBanner = ExoPostBaseActivity.newMopubBanner(this);
    }

    public void loadFacebookBanner() {
        facebookBanner = ExoPostBaseActivity.newFacebookBanner(this);
    }

    /** Destroys the banners and empties their container. */
    public void hideBanners() {
        ExoPostBaseActivity.destroyBanners(this, admobBanner, facebookBanner, mopubBanner);
        // Clearing the fields means a later call passes nulls and not destroyed banners.
        admobBanner = null;
        facebookBanner = null;
        mopubBanner = null;
    }
}
