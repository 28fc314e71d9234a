/*
 * Handles WebView full-screen video requests by swapping views: onShowCustomView moves the page's
 * video view into videoLayout and hides nonVideoView, and onHideCustomView undoes this. customView
 * and customViewCallback hold the single full-screen view at a time and are cleared on hide, so a
 * new show is accepted only after the previous one has been hidden. fullscreenCallback, set from
 * outside, is told of each switch after the views have changed.
 */
package web;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video (a custom view) in place of the normal content: the video goes
 * into videoLayout and nonVideoView is hidden until the video leaves full screen.
 */
public class FullscreenChromeClient extends WebChromeClient {

    /**
     * Told each time the page enters or leaves full screen.
     */
    public interface FullscreenCallback {
        void onFullscreenToggled(boolean fullscreen);
    }

    public final View nonVideoView;
    public final ViewGroup videoLayout;
    public FullscreenCallback fullscreenCallback;

    public View customView;
    public CustomViewCallback customViewCallback;

    public FullscreenChromeClient(View nonVideoView, ViewGroup videoLayout) {
        this.nonVideoView = nonVideoView;
        this.videoLayout = videoLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one is shown, or a missing container, is refused by telling
        // WebView at once that the view is hidden.
        if (customView != null || videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        if (nonVideoView != null) {
            // INVISIBLE keeps nonVideoView's space in the layout, so the page does not reflow
            // under the video.
            nonVideoView.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenCallback != null) {
            fullscreenCallback.onFullscreenToggled(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Ignores a hide with no matching show, and a second hide after the first.
        if (customView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(customView);
        if (nonVideoView != null) {
            nonVideoView.setVisibility(View.VISIBLE);
        }
        if (customViewCallback != null) {
            // Tells WebView the custom view is gone, as the callback handed to onShowCustomView
            // expects.
            customViewCallback.onCustomViewHidden();
        }
        // Cleared so the next onShowCustomView passes the guard.
        customView = null;
        customViewCallback = null;
        if (fullscreenCallback != null) {
            fullscreenCallback.onFullscreenToggled(false);
        }
    }
}
