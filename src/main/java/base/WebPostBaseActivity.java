/*
 * Sets up a player screen around a WebView. onCreate reads the post bundle and the deep-link flag
 * from the intent or from the saved state, turns on JavaScript and autoplay, and loads the video
 * at once through refreshContent. The loading view shows until the WebViewClient reports a
 * finished page; then refreshRelated swaps it for the content view. The banner and recent-post
 * helpers pass their work to ExoPostBaseActivity's static methods, and the lifecycle overrides
 * pause, resume and destroy the WebView and the AdMob banner along with the activity.
 */
package base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;
import com.soldenix.R;
import analytics.Analytics;
import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AppUtils;

/**
 * Base of the web player screens (PostDetailWebActivity and its mub, muv and video twins): a
 * WebView that plays the post's web or iframe video, with its loading view, above the content
 * frame where the subclass puts its fragment, and a bottom banner. The post comes in the
 * "i_bundle" extra and is kept under "key_bundle".
 */
public abstract class WebPostBaseActivity extends AppCompatActivity {

    public Bundle postBundle;
    public boolean goHome;

    public WebView webView;
    public View loadingView;
    public View contentView;

    public AdView admobBanner;
    public MoPubView mopubBanner;
    public com.facebook.ads.AdView facebookBanner;

    /** The layout, which must hold webView, loadingView, contentView, content_frame and bannerLayoutBottom. */
    public abstract int getLayoutResId();

    /** Shows the subclass's fragment again and reloads the player. */
    public abstract void onReload();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // A fresh start reads the intent; a recreated screen uses the values that
        // onSaveInstanceState stored, so both fields survive rotation and process death.
        if (savedInstanceState == null) {
            postBundle = getIntent().getBundleExtra("i_bundle");
            goHome = getIntent().getBooleanExtra("is_go_home", false);
        } else {
            postBundle = savedInstanceState.getBundle("key_bundle");
            goHome = savedInstanceState.getBoolean("is_go_home", false);
        }

        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        contentView = findViewById(R.id.contentView);
        // The player pages need scripts, and with no user-gesture rule the video can start without
        // a tap on the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // Fires for every finished load, about:blank included, so a post with no video still swaps
        // the loading view for the content.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshRelated();
            }
        });
        // Runs only after the views and clients are set, because refreshContent uses loadingView
        // and webView.
        refreshContent();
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
        // Restarts the WebView's processing, which onPause stopped while the screen was hidden.
        webView.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Banners go first, then the WebView; destroy must come last because nothing may touch the
        // WebView after it.
        hideBanners();
        webView.destroy();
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
     * Shows the loading view and loads the post's video: a web video as its page, an iframe video
     * inside an iframe page.
     */
    public void refreshContent() {
        loadingView.setVisibility(View.VISIBLE);
        // With no bundle, or no "videoUrl" in it, the string is empty and the player shows a blank
        // page.
        String videoUrl = postBundle != null ? AppUtils.prepareVideoUrl(postBundle.getString("videoUrl", "")) : "";
        if (TextUtils.isEmpty(videoUrl)) {
            webView.loadUrl("about:blank");
        } else if (postBundle.getBoolean("is_iframe", false)) {
            // The video URL doubles as the base URL, so the wrapper page takes the video's origin
            // rather than an empty one. The iframe fills the black, margin-free body.
            webView.loadDataWithBaseURL(videoUrl, "<html><body style='margin:0;background:#000'>"
                    + "<iframe src='" + videoUrl + "' width='100%' height='100%' frameborder='0' allowfullscreen></iframe>"
                    + "</body></html>", "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(videoUrl);
        }
    }

    /** Hides the loading view and shows the content frame. */
    public void refreshRelated() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    public void trackScreen(String screenName) {
        // Without a bundle the title and URL go out as empty strings.
        Analytics.trackScreen(this, postBundle != null ? postBundle.getString("title") : "",
                postBundle != null ? postBundle.getString("b_url") : "", screenName);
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
        // Clearing the fields means a second call, such as the one in onDestroy after an earlier
        // hide, passes nulls and not banners that are already destroyed.
        admobBanner = null;
        facebookBanner = null;
        mopubBanner = null;
    }
}
