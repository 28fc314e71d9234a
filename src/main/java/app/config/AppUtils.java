/*
 * Static helpers shared by the screens. They apply the stored theme and pick theme-dependent
 * resources, convert sizes, parse remote JSON settings and word lists, build share bundles, and
 * start mail, video, browser and web-view screens. Values come from AppPrefs, RemoteConfig and the
 * default preferences, and the class holds no state of its own. Screen starts for videos, the
 * browser and the web view go through the private start helper. It adds a new-task flag outside an
 * activity and swallows a missing handler, so those callers never see that failure. The last group
 * only forwards to earlier helpers under other names.
 */
package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.core.graphics.drawable.DrawableCompat;

import com.soldenix.R;
import com.soldenix.app.settings.AppSettings;
import com.google.gson.Gson;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.app.ui.activities.MyWebViewActivity;
import com.soldenix.app.ui.activities.youtube.YoutubeFullscreenActivity;

import config.PageConfig;

import org.json.JSONArray;
import org.jsoup.Jsoup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import themes.ThemeUtils;
import video.YoutubeHelper;

/**
 * Helpers the screens share: theme, sizes, share bundles, links and intents.
 */
public final class AppUtils {

    // Theme

    /**
     * Sets the theme stored in theme_app; call it before super.onCreate. With a transparent
     * status bar the layout draws under it (a drawer or a collapsing backdrop).
     */
    public static void applyTheme(Activity activity, boolean transparentStatusBar) {
        // Scans every theme and keeps the last one whose key equals the stored key. With no match,
        // including an unknown stored key, AppTheme stays.
        String key = AppPrefs.getAppTheme(activity);
        int style = R.style.AppTheme;
        for (int theme : ThemeUtils.themeValues()) {
            if (ThemeUtils.themeKey(theme).equals(key)) {
                style = theme;
            }
        }
        activity.setTheme(style);
        // setStatusBarColor exists from API 21, so older devices keep their default status bar.
        if (transparentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void applyTheme(Activity activity) {
        applyTheme(activity, false);
    }

    public static boolean isDarkTheme(Context context) {
        // Only an exact "DARK" counts. Every other stored key counts as light for the resource
        // pickers below.
        return "DARK".equals(AppPrefs.getAppTheme(context));
    }

    /** Whether the system runs in night mode. */
    public static boolean isNightMode(Context context) {
        // Masks uiMode down to its night bits and ignores the app's stored theme. A dark app theme
        // on a system in day mode still returns false.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Tints a toolbar item's icon in the theme's toolbar icon colour. */
    public static void tintMenuItem(Context context, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // Resolves the attribute in the current theme and follows references (true), so value.data
        // holds the final colour int.
        context.getTheme().resolveAttribute(R.attr.toolbarIconColor, value, true);
        // mutate gives this icon its own state, so tinting it does not tint other users of the
        // same drawable.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, value.data);
        item.setIcon(icon);
    }

    /** The pull-to-refresh arrow colour (true) or its circle's colour (false). */
    public static int getRefreshColorRes(Context context, boolean arrow) {
        if (isDarkTheme(context)) {
            return arrow ? R.color.refresh_arrow_dark : R.color.refresh_background_dark;
        }
        return arrow ? R.color.refresh_arrow_light : R.color.refresh_background_light;
    }

    /** The picture shown while a thumbnail loads, or when it cannot. */
    public static int getPlaceholderRes(Context context) {
        return isDarkTheme(context) ? R.drawable.placeholder_dark : R.drawable.placeholder_light;
    }

    /** The title in bold above the plain text of the HTML; null when there is no such text. */
    public static SpannableStringBuilder formatTitle(Context context, String title, String html) {
        // Strips tags with Jsoup and trims, so HTML whose text is blank returns null even when
        // there is a title. Example: title "<b>A</b>" and html "<p> hi </p>" give a bold "A", a
        // newline, then "hi".
        String text = TextUtils.isEmpty(html) ? "" : Jsoup.parse(html).text().trim();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String heading = TextUtils.isEmpty(title) ? "" : Jsoup.parse(title).text();
        SpannableStringBuilder builder = new SpannableStringBuilder(heading);
        // The span covers only the heading. EXCLUSIVE_EXCLUSIVE keeps the appended text from
        // growing into the bold.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, heading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder.append("\n").append(text);
    }

    // Sizes

    public static boolean isTablet(Context context) {
        // The smallest width does not change with rotation, so a phone held in landscape still
        // counts as not a tablet.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 1dp at 1.5 gives 2
        // because 1.5 rounds up.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    // Settings and text

    /** The page size and other settings of Remote Config, or null. */
    public static AppSettings getAppSettings(Context context) {
        return AppSettings.fromRemoteConfig();
    }

    /** The video lists' page size from Remote Config, or null when the key is empty or does not parse. */
    public static PageConfig getPageConfig(Context context) {
        try {
            // Parses with a new Gson on each call and caches nothing, so a changed remote value
            // shows on the next call.
            String json = RemoteConfig.getInstance().getString("app_settings_json");
            return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, PageConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** The last query searched in a module, "" before any; it names what the user asks for. */
    public static String getSearchQuery(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("search_query", "");
    }

    /** Whether the text holds one of the words of a JSON array, in any case. */
    public static boolean containsAnyWord(String text, String wordsJson) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(wordsJson)) {
            return false;
        }
        // Both sides are lowercased with Locale.US, so the result does not depend on the device
        // locale. Matching is by substring: the word "cat" matches "Category".
        String lower = text.toLowerCase(Locale.US);
        try {
            JSONArray words = new JSONArray(wordsJson);
            for (int i = 0; i < words.length(); i++) {
                // optString turns a non-string entry into its text and a missing one into "".
                // Blank entries are skipped, since every text contains the empty string.
                String word = words.optString(i).trim().toLowerCase(Locale.US);
                if (!word.isEmpty() && lower.contains(word)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        // Malformed JSON yields false, because the array fails to parse before any word is
        // checked.
        return false;
    }

    /** Whether the URL holds one of the entries of a JSON array. */
    public static boolean matchesUrlList(String url, String urlsJson) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(urlsJson)) {
            return false;
        }
        try {
            JSONArray urls = new JSONArray(urlsJson);
            for (int i = 0; i < urls.length(); i++) {
                // Unlike containsAnyWord, nothing is lowercased, so the match is case-sensitive:
                // "/Watch" in the list does not match "/watch".
                String part = urls.optString(i).trim();
                if (!part.isEmpty() && url.contains(part)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1, then decodes all the bytes at once as UTF-8.
        // A multi-byte character split across two chunks therefore still decodes whole.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Closes the stream the caller passed in, so the caller must not use it afterwards.
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // Share

    /** The bundle ShareBottomSheet reads; the custom URI and scheme make the app's own link. */
    public static Bundle buildShareBundle(String postId, String subject, String body, String image,
                                          String customUri, String customScheme) {
        Bundle bundle = new Bundle();
        // Renaming any of these keys breaks the bundle's reader unless it is renamed there too.
        // Null arguments are stored as given.
        bundle.putString("post_id", postId);
        bundle.putString("shareSubject", subject);
        bundle.putString("shareBody", body);
        bundle.putString("shareImage", image);
        bundle.putString("shareCustomUri", customUri);
        bundle.putString("shareCustomScheme", customScheme);
        return bundle;
    }

    /** Opens the mail app on a message to the address. */
    public static void sendEmail(Activity activity, String subject, String body, String to) {
        // ACTION_SENDTO with a bare mailto: limits the chooser to mail apps. The address travels
        // in EXTRA_EMAIL as a one-entry array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null body leaves EXTRA_TEXT out rather than sending an empty one.
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            // With no mail app installed, the exception is swallowed and nothing is shown.
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Links and videos

    public static boolean isYoutubeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the host is compared, lowercased, so the path and letter case do not matter. Exact
        // domains and their subdomains match; notyoutube.com does not, since it neither equals nor
        // ends with ".youtube.com".
        String host = Uri.parse(url.trim()).getHost();
        // A text with no scheme, such as "youtube.com/x", parses with no host and returns false.
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com")
                || host.equals("youtube-nocookie.com") || host.endsWith(".youtube-nocookie.com");
    }

    /** The stream address trimmed, with https for a scheme-relative one; "" for none. */
    public static String prepareVideoUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }

    /** Plays a YouTube video in the app's full-screen player, from the given time. */
    public static void openYoutube(Context context, String videoId, int timeMillis) {
        // An empty id starts nothing. The start time travels as the time_millis extra, in
        // milliseconds.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        Intent intent = new Intent(context, YoutubeFullscreenActivity.class);
        intent.putExtra("video_id", videoId);
        intent.putExtra("time_millis", timeMillis);
        start(context, intent);
    }

    /** Plays a video address: a YouTube one in the app's player, any other in a video app. */
    public static void openVideo(Context context, String url, int timeMillis) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isYoutubeUrl(url)) {
            // The id comes from YoutubeHelper; if it is null or empty, openYoutube starts nothing.
            openYoutube(context, YoutubeHelper.getVideoId(url), timeMillis);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        start(context, Intent.createChooser(intent, null));
    }

    public static void openInBrowser(Context context, String url) {
        // The URL is not checked; any app that handles ACTION_VIEW for it may open it.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the page in the app's own web screen. */
    public static void openInWebView(Context context, String url) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        intent.putExtra("url", url);
        start(context, intent);
    }

    public static boolean isIntentResolvable(Intent intent, Context context) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Aims the intent at the package when that app can take it; else any app may. */
    public static void startIntentWithPackage(Context context, Intent intent, String packageName) {
        // Example: a package that cannot handle the intent is cleared, so the intent resolves to
        // any matching app. The method only sets the target; the caller still has to start the
        // intent.
        intent.setPackage(packageName);
        if (!isIntentResolvable(intent, context)) {
            intent.setPackage(null);
        }
    }

    /**
     * A new page made like a tab pager's listed one: the same class and arguments. The pager asks
     * again for a page that it dropped, and must not get the same instance back.
     */
    public static Fragment newPageLike(Fragment listed) {
        // Instantiates by class name through the app's class loader, which needs a public
        // no-argument constructor. The arguments are set after creation, because the factory
        // passes none.
        Fragment page = new FragmentFactory().instantiate(AppUtils.class.getClassLoader(), listed.getClass().getName());
        page.setArguments(listed.getArguments());
        return page;
    }

    /** WebViewClient.shouldOverrideUrlLoading(WebView, WebResourceRequest) exists from API 21. */
    public static boolean supportsWebResourceRequest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // A missing handler is swallowed, so a failed start is silent to every caller of this
            // helper.
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // Screens

    /** Leaves the screen with a fade. */
    public static void closeActivity(Activity activity) {
        // finish comes first, then the transition override, which applies to this finish.
        activity.finish();
        activity.overridePendingTransition(R.anim.stay, R.anim.fade_out_fragment);
    }

    /** Opens the toolbar's search field across the whole toolbar. */
    public static void setupSearchView(Activity activity, MenuItem item) {
        if (item.getActionView() instanceof SearchView) {
            SearchView searchView = (SearchView) item.getActionView();
            // The max width lets the open field fill the whole toolbar. A hint already set is
            // kept, and only an empty one gets the default string.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            if (TextUtils.isEmpty(searchView.getQueryHint())) {
                searchView.setQueryHint(activity.getString(R.string.search));
            }
        }
    }

    // The same helpers under the other names the screens call them by

    public static void configureActivity(Activity activity) {
        // Each helper from here returns exactly what the named helper returns, so changing the
        // target changes every name that forwards to it.
        applyTheme(activity);
    }

    public static int getSwipeRefreshColorRes(Context context, boolean arrow) {
        return getRefreshColorRes(context, arrow);
    }

    public static int getRefreshColors(Context context, boolean arrow) {
        return getRefreshColorRes(context, arrow);
    }

    public static int getThemeColorRes(Context context, boolean arrow) {
        return getRefreshColorRes(context, arrow);
    }

    public static int getThumbSize(Context context) {
        return getPlaceholderRes(context);
    }

    public static Bundle buildPostBundle(String postId, String subject, String body, String image,
                                         String customUri, String customScheme) {
        return buildShareBundle(postId, subject, body, image, customUri, customScheme);
    }

    public static Bundle createShareBundle(String postId, String subject, String body, String image,
                                           String customUri, String customScheme) {
        return buildShareBundle(postId, subject, body, image, customUri, customScheme);
    }

    public static void share(Activity activity, String subject, String body, String to) {
        sendEmail(activity, subject, body, to);
    }

    public static String getRequestLabel(Context context) {
        return getSearchQuery(context);
    }

    /** Ads load only while the network is up. */
    public static boolean canShowAds(Context context) {
        // canShowAds, canLoadAds and isNetworkAvailable make the same network check; a
        // subscription is not consulted here.
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean canLoadAds(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The YouTube screens play these links in place. */
    public static boolean isFacebookUrl(String url) {
        return isYoutubeUrl(url);
    }

    public static boolean isPlayableInline(String url) {
        return isYoutubeUrl(url);
    }

    public static boolean isInlineVideoUrl(String url) {
        return isYoutubeUrl(url);
    }

    public static String extractYoutubeId(String url) {
        return YoutubeHelper.getVideoId(url);
    }

    public static void shareVideo(Context context, String videoId, int timeMillis) {
        openYoutube(context, videoId, timeMillis);
    }

    public static void openInAppBrowser(Context context, String url) {
        openInWebView(context, url);
    }
}
