/*
 * Builds the article HTML from the post bundle's title, date and content, and styles it from two
 * preferences. Those are the font size index and the theme. reloadContent shows it in the WebView
 * once the view exists and again whenever the preference listener fires. The listener is
 * registered in onViewCreated and unregistered in onDestroyView. On first creation only, an
 * AppTask on the fragment's own executor stores the post. Then onPostSaved clears the three
 * refreshed flags.
 */
package app.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.soldenix.R;

import app.base.ShareBottomSheet;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.TaskRunner;
import app.dispatch.AppTask;
import app.prefs.PreferenceChangeListener;

/**
 * The article of a post in PostDetailActivity: its title, date and HTML content in a WebView, at
 * the user's font size and in the app's theme. The post comes in the arguments (a post bundle);
 * the first time it opens it is stored among the opened posts (AppTask kind 11), which the
 * recently watched lists are built from.
 */
public class PostDetailFragment extends Fragment {

    /** entry_detail_font_size "0" to "4", in px. */
    public static final int[] FONT_SIZES = {14, 16, 18, 21, 24};

    /**
     * The fragment arguments, which may be null; every use is guarded.
     */
    public Bundle postBundle;
    /**
     * The application context, which onPostSaved uses from the background thread without needing
     * the fragment to still be attached.
     */
    public Context appContext;
    public WebView webView;
    /**
     * Each fragment has its own single-thread executor.
     */
    public final TaskRunner taskRunner = new TaskRunner();
    /** Reloads the article when the font size changes or everything is refreshed. */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        postBundle = getArguments();
        appContext = requireContext().getApplicationContext();
        // savedInstanceState is non-null when the fragment is recreated, for example after
        // rotation, so the post is stored only once.
        if (savedInstanceState == null && postBundle != null) {
            taskRunner.executor.execute(new AppTask(this, postBundle));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_post_detail, container, false);
        webView = rootView.findViewById(R.id.webView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs webView, which onCreateView has just set.
        reloadContent();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so the listener never calls reloadContent
        // once the view is gone.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_share && postBundle != null) {
            // b_url is passed in two of the argument positions.
            ShareBottomSheet shareSheet = ShareBottomSheet.newInstance(AppUtils.buildShareBundle(
                    postBundle.getString("post_id", null), postBundle.getString("title"),
                    postBundle.getString("b_url"), postBundle.getString("thumbFull"),
                    postBundle.getString("b_url"), getString(R.string.scheme_my_app)));
            shareSheet.show(getParentFragmentManager(), shareSheet.getTag());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the post's article again, at the current font size. */
    public void reloadContent() {
        if (webView == null || postBundle == null) {
            return;
        }
        int index;
        try {
            // A stored value that is not a number falls back to index 2, which is 18px.
            index = Integer.parseInt(AppPrefs.getEntryDetailFontSize(requireContext()));
        } catch (NumberFormatException e) {
            index = 2;
        }
        // Out-of-range indexes are clamped: "7" becomes 4, giving 24px, and "-1" becomes 0, giving
        // 14px.
        int fontSize = FONT_SIZES[Math.max(0, Math.min(FONT_SIZES.length - 1, index))];
        boolean dark = AppUtils.isDarkTheme(requireContext());
        // Title, date and content go into the markup unchanged; content is already HTML, and the
        // colours switch on the dark theme.
        String html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'>"
                + "<style>body{margin:16px;font-size:" + fontSize + "px;line-height:1.5;"
                + "color:" + (dark ? "#EEEEEE" : "#212121") + ";background:" + (dark ? "#121212" : "#FFFFFF") + ";}"
                + "a{color:" + (dark ? "#82B1FF" : "#1565C0") + ";}.date{font-size:0.8em;opacity:0.7;}"
                + "img,iframe,video{max-width:100%;height:auto;}</style></head><body>"
                + "<h2>" + postBundle.getString("title", "") + "</h2>"
                + "<div class='date'>" + postBundle.getString("date", "") + "</div>"
                + postBundle.getString("content", "")
                + "</body></html>";
        String baseUrl = postBundle.getString("b_url");
        // An empty or missing b_url loads with a null base; otherwise relative links and images in
        // the content resolve against b_url.
        webView.loadDataWithBaseURL(TextUtils.isEmpty(baseUrl) ? null : baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Called off the main thread once the post is stored among the opened posts: the recently
     * watched lists are built again the next time they open.
     */
    public void onPostSaved() {
        // All three flags are cleared together, so each recently watched list rebuilds on its next
        // open.
        AppPrefs.setRecentVideoRefreshed(appContext, false);
        AppPrefs.setRecentMubRefreshed(appContext, false);
        AppPrefs.setRecentMuvRefreshed(appContext, false);
    }
}
