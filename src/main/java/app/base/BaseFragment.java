/*
 * Shared base of the list fragments. On create it reads is_go_home from the hosting activity's
 * intent into two mirrored flags that subclasses read. It also offers helpers that start a post's
 * screen, replace the current screen without animation, and decide whether a post needs an
 * interstitial first; that decision checks the subscription, then the stream's premiumOnly flag
 * from x_stream_data, then the app-wide switch.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.soldenix.R;

import app.config.AppConfig;
import app.config.AppPrefs;
import data.StreamData;

/**
 * Base of the post lists: opens a post's screen, and knows whether this screen was opened from
 * outside the app (is_go_home), so that the next one goes home on Back too.
 */
public class BaseFragment extends Fragment {

    public boolean isGoHome;
    /** The same flag; some lists read it under this name. */
    public boolean goHome;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = requireActivity().getIntent();
        // A missing intent or a missing extra both give false.
        isGoHome = intent != null && intent.getBooleanExtra("is_go_home", false);
        goHome = isGoHome;
    }

    /** Starts the screen of the given class for the post whose bundle the intent carries. */
    public void openActivity(Intent intent, Class<?> activityClass, Bundle postBundle) {
        // Rewrites the intent's target in place; postBundle is not read here, so the post must
        // already be inside the intent.
        intent.setClass(requireContext(), activityClass);
        startActivity(intent);
    }

    public void launchActivity(Intent intent, Class<?> activityClass, Bundle postBundle) {
        // Forwards unchanged to openActivity.
        openActivity(intent, activityClass, postBundle);
    }

    /** The post whose related posts this list shows: the fragment's arguments. */
    public Bundle getPostsSource() {
        return requireArguments();
    }

    /** Opens a post's screen in place of the current one, without a transition. */
    public void startPostDetailActivity(Activity activity, Intent intent, Bundle postBundle) {
        // Finishing right after starting the next screen takes the current one off the back stack,
        // and the stay animation on both sides hides the swap.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }

    /**
     * Whether a post asks for an ad (or a subscription) before it plays: never for a subscriber;
     * always for a premium-only stream; else when interstitials are on.
     */
    public boolean shouldShowInterstitial(Bundle postBundle) {
        if (AppPrefs.hasSubscription(requireContext())) {
            return false;
        }
        // A missing or malformed x_stream_data is ignored, and the decision falls through to the
        // global interstitial setting.
        try {
            StreamData request = new Gson().fromJson(postBundle.getString("x_stream_data"), StreamData.class);
            if (request != null && request.stream != null && request.stream.flags != null
                    && request.stream.flags.premiumOnly) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return AppConfig.isInterstitialEnabled();
    }
}
