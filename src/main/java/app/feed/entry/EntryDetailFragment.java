/*
 * Shows one feed entry in a WebView, with a list of related entries, a rectangle banner ad and
 * host-activity interstitials. onCreateView restores state, sets up the WebView, its chrome client
 * and a WebViewClient, and builds the related list. onViewCreated then turns theme colors into hex
 * strings for buildCustomCss and queues a DetailLoadTask on taskExecutor. Link taps go through
 * handleUrlOverride and resource loads through handleLoadResource. The nested helpers hold only a
 * WeakReference to the fragment and check isAdded before touching it, so background work never
 * keeps a finished screen alive. Listeners are attached in onResume and removed in onStop or
 * onDestroyView, and the WebView is destroyed in onDetach.
 */
package app.feed.entry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import listeners.FragmentEventListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.RelatedEntriesAdapter;
import ads.SingleEntryInterstitialCallback;
import ads.EntryPagerInterstitialCallback;
import data.AppRepository;
import listeners.OpenInBrowserListener;
import app.prefs.PreferenceChangeListener;
import listeners.SaveLinkListener;
import listeners.ShareLinkListener;
import app.model.FeedEntry;
import app.base.ShareBottomSheet;
import app.task.TaskRunnable;
import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.TaskRunner;
import video.YoutubeHelper;
import web.FullscreenChromeClient;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements RelatedEntriesAdapter.Listener so that taps in the related list come back through
 * onRelatedEntryClick.
 */
public class EntryDetailFragment extends Fragment implements RelatedEntriesAdapter.Listener {
    public static final int DEFAULT_VALUE = 0;
    public int scrollY, scrollX;
    /**
     * Read only by onPrepareOptionsMenu: 1 shows the filled bookmark icon with the un-bookmark
     * title, and any other value shows the outline icon.
     */
    public int bookmarkState;
    /**
     * Created in onCreateView; the helper classes and onViewCreated submit work through its
     * executor field, so it must exist before onViewCreated runs.
     */
    public TaskRunner taskExecutor;
    public WebView webView;
    public RecyclerEmptyErrorView relatedList;
    public RelatedEntriesAdapter relatedAdapter;
    public com.google.android.gms.ads.AdView admobBanner;
    public AdView facebookBanner;
    public MoPubView mopubBanner;
    public FullscreenChromeClient chromeClient;
    public LinearLayout socialButtons;
    /**
     * Registered in onResume and unregistered in onDestroyView; the same instance is needed for
     * both calls to match.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    /**
     * Attached to the WebView in onResume and cleared in onStop, so downloads are handled only
     * while the fragment is started.
     */
    public final DownloadListener downloadListener = new EntryDownloadListener(this);
    public TextView recommendedTitle;
    public String entryTitle = null;
    public String entryDescription;
    public String entryUrl;
    /**
     * Filled by buildCustomCss and extended by appendToCss; holds the full style text built from
     * the color fields and the font-size preference.
     */
    public String customCss;
    public int entryId;
    /**
     * Image hits whose URL starts with this prefix get no context-menu items in
     * onCreateContextMenu.
     */
    public String ignoredUrlPrefix = "";
    public String entryImageUrl;

    /**
     * CSS colors in "#RRGGBB" form, recomputed from the theme in onViewCreated, saved in
     * onSaveInstanceState and read by buildCustomCss.
     */
    public String bgHexColor = "";
    public String textHexColor = "";
    public String headerHexColor = "";
    public String subHeaderHexColor = "";
    public String feedTitleHexColor = "";
    public String linkHexColor = "";
    public String buttonHexColor = "";
    public String buttonBorderHexColor = "";

    /**
     * Taken from the host intent; when true, onViewCreated also queues a SingleLayoutTask before
     * the detail load.
     */
    public boolean isSingleLayout;
    /**
     * Written to the saved state and also read from the host intent, which wins when the intent
     * has extras.
     */
    public boolean isGoHome;

    public static boolean handleUrlOverride(EntryDetailFragment entryDetailFragment, String url) {
        String host;
        try {
            // java.net.URL throws for schemes it does not know, such as "vnd.youtube:"; the whole
            // URL then stands in as the host, so the contains checks below still run against it.
            host = new URL(url).getHost();
        } catch (Exception ignored) {
            host = url;
        }
        // A YouTube URL whose id is not exactly 11 characters skips the video branch and ends at
        // the openExternal call at the bottom.
        if (host.contains("youtube.com") || host.contains("youtu.be") || url.startsWith("vnd.youtube:")) {
            String videoId = YoutubeHelper.getVideoId(url);
            // The vnd.youtube scheme carries the id directly after its prefix, so that text
            // replaces whatever YoutubeHelper extracted.
            if (url.startsWith("vnd.youtube:")) {
                videoId = url.replace("vnd.youtube:", "");
            }
            // YouTube video ids are 11 characters long
            if (!TextUtils.isEmpty(videoId) && videoId.trim().length() == 11) {
                AppUtils.openYoutube(entryDetailFragment.requireActivity(), videoId, 0);
                return true;
            }
        } else if (host.contains("instagram.com") || host.contains("twitter.com") || url.startsWith("whatsapp://") || url.startsWith("mailto:") || (url.startsWith("intent://") && url.endsWith("end"))) {
            try {
                // The remote flag chooses between handing the link to a native app and opening it
                // through openExternal.
                if (RemoteConfig.getInstance().getBoolean("is_open_in_external_app")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (host.contains("instagram.com")) {
                        intent.setPackage("com.instagram.android");
                        // When the main app cannot take the intent, it is retargeted to the lite
                        // package without a second check; if that launch throws, the empty catch
                        // lets control reach openExternal at the end of the method.
                        if (!AppUtils.isIntentResolvable(intent, entryDetailFragment.requireActivity())) {
                            intent.setPackage("com.instagram.lite");
                        }
                    } else if (host.contains("twitter.com")) {
                        intent.setPackage("com.twitter.android");
                        if (!AppUtils.isIntentResolvable(intent, entryDetailFragment.requireActivity())) {
                            intent.setPackage("com.twitter.android.lite");
                        }
                    } else if (url.startsWith("whatsapp://")) {
                        intent.setPackage("com.whatsapp");
                        if (!AppUtils.isIntentResolvable(intent, entryDetailFragment.requireActivity())) {
                            intent.setPackage("com.whatsapp.w4b");
                        }
                    } else if (url.startsWith("mailto:")) {
                        // mailto builds a fresh SENDTO intent with no package, so any mail app can
                        // take it.
                        intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                    } else if (url.startsWith("intent://") && url.endsWith("end")) {
                        // Rebuild the intent:// link with its own scheme and target package
                        String baseUrl = TextUtils.split(url, "#")[0];
                        String scheme = url.substring(url.indexOf("scheme=") + 7, url.indexOf(";", url.indexOf("scheme=") + 7));
                        String packageName = url.substring(url.indexOf("package=") + 8, url.indexOf(";", url.indexOf("package=") + 8));
                        Uri uri = Uri.parse(baseUrl.replace("intent", scheme));
                        Intent schemeIntent = new Intent("android.intent.action.VIEW", uri);
                        schemeIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        AppUtils.startIntentWithPackage(entryDetailFragment.requireContext(), schemeIntent, packageName);
                        intent = schemeIntent;
                    }
                    entryDetailFragment.startActivity(intent);
                    return true;
                }
                entryDetailFragment.openExternal(url);
                return true;
            } catch (Exception ignored) {
            }
        } else {
            // URLs matching the remote override list are consumed without further action
            if (AppUtils.matchesUrlList(url, RemoteConfig.getInstance().getString("webview_urls_to_override_json"))) {
                return true;
            }
            // Other links are treated as possible stored entries: the loader keeps the URL and is
            // queued on the fragment's executor, wrapped in a TaskRunnable.
            ArticleLoader articleLoader = new ArticleLoader(entryDetailFragment, url);
            try {
                EntryDetailFragment fragment = articleLoader.detailFragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    fragment.taskExecutor.executor.execute(new TaskRunnable(articleLoader, fragment));
                }
                // Returns true whether or not the task was queued, so a detached fragment silently
                // drops the tap.
                return true;
            } catch (Exception ignored) {
                return true;
            }
        }
        entryDetailFragment.openExternal(url);
        return true;
    }

    /**
     * Runs for every sub-resource the page requests but acts only on youtube.com URLs that contain
     * "get_video_info". A valid video id reloads the entry and opens the video, and a decoding or
     * parsing failure reloads the entry and opens the raw URL externally.
     */
    public static void handleLoadResource(EntryDetailFragment entryDetailFragment, String url) {
        if (url.contains("youtube.com")) {
            try {
                // Decoding turns percent-escapes back into "video_id=" and "&", so the substring
                // search below can find them.
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                if (decodedUrl.contains("youtube.com/get_video_info")) {
                    // Example: ".../get_video_info?video_id=ABCDEFGHIJK&el=embedded" yields
                    // "ABCDEFGHIJK". With no "&" after the id, indexOf returns -1, substring
                    // throws and the catch path runs instead.
                    String videoId = decodedUrl.substring(decodedUrl.indexOf("video_id=") + 9, decodedUrl.indexOf("&", decodedUrl.indexOf("video_id=") + 9));
                    if (!TextUtils.isEmpty(videoId) && videoId.trim().length() == 11) {
                        // The entry is reloaded before the video opens, so the embedded player
                        // page is replaced by the entry again.
                        entryDetailFragment.reloadEntry();
                        AppUtils.openYoutube(entryDetailFragment.requireActivity(), videoId, 0);
                        return;
                    }
                    return;
                }
                return;
            } catch (Exception ignored) {
                entryDetailFragment.reloadEntry();
                entryDetailFragment.openExternal(url);
                return;
            }
        }
    }

    /**
     * Builds customCss in two parts. The color rules use the eight hex fields, with !important so
     * they override the page's own styles. A body font-size rule then comes from the font-size
     * preference index and whether the device is a tablet. Sizes in px, phone/tablet: 0 gives
     * 14/22, 1 gives 16/24, 3 gives 20/28, 4 gives 24/30, and any other index, such as 2, gives
     * 18/26. A preference that is not numeric makes Integer.parseInt throw to the caller.
     */
    public static void buildCustomCss(EntryDetailFragment entryDetailFragment) {
        StringBuilder sb;
        entryDetailFragment.customCss = "body {background:" + entryDetailFragment.bgHexColor + "!important;color:" + entryDetailFragment.textHexColor + "!important;}";
        entryDetailFragment.customCss += ".header_x a,h1,h2,h3,h4,h5,h6{color:" + entryDetailFragment.headerHexColor + "!important;}";
        entryDetailFragment.customCss += ".subheader_x{color:" + entryDetailFragment.subHeaderHexColor + "!important;}";
        entryDetailFragment.customCss += ".subheader_x #feedTitle{color:" + entryDetailFragment.feedTitleHexColor + "!important;}";
        // Links keep the body text color and are marked by an underline drawn in the link color.
        entryDetailFragment.customCss += ".content_x a{color:" + entryDetailFragment.textHexColor + ";text-decoration: underline;text-decoration-color:" + entryDetailFragment.linkHexColor + ";}";
        entryDetailFragment.customCss += ".buttonVisitWeb{border-color:" + entryDetailFragment.buttonBorderHexColor + ";color:" + entryDetailFragment.buttonHexColor + "!important;}";
        // The default label sits before case 0, but Java matches labels by value, so index 0 still
        // reaches its own case.
        switch (Integer.parseInt(AppPrefs.getEntryDetailFontSize(entryDetailFragment.requireContext()))) {
            case 1:
                if (AppUtils.isTablet(entryDetailFragment.requireContext())) {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:24px;}");
                } else {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:16px;}");
                }
                entryDetailFragment.customCss = sb.toString();
                break;
            case 3:
                if (AppUtils.isTablet(entryDetailFragment.requireContext())) {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:28px;}");
                } else {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:20px;}");
                }
                entryDetailFragment.customCss = sb.toString();
                break;
            case 4:
                if (AppUtils.isTablet(entryDetailFragment.requireContext())) {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:30px;}");
                } else {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:24px;}");
                }
                entryDetailFragment.customCss = sb.toString();
                break;
            default:
                if (AppUtils.isTablet(entryDetailFragment.requireContext())) {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:26px;}");
                } else {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:18px;}");
                }
                entryDetailFragment.customCss = sb.toString();
                break;
            case 0:
                if (AppUtils.isTablet(entryDetailFragment.requireContext())) {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:22px;}");
                } else {
                    sb = new StringBuilder();
                    sb.append(entryDetailFragment.customCss);
                    sb.append("body{font-size:14px;}");
                }
                entryDetailFragment.customCss = sb.toString();
                break;
        }
        if (TextUtils.isEmpty(entryDetailFragment.customCss.trim())) {
            entryDetailFragment.customCss = "";
        }
    }

    /**
     * Appends String.valueOf(value) to customCss and returns the result; a null value appends the
     * text "null".
     */
    public static String appendToCss(EntryDetailFragment entryDetailFragment, Object value) {
        return entryDetailFragment.customCss = entryDetailFragment.customCss + value;
    }

    /**
     * Carries a tapped URL and a weak fragment reference into background work queued by
     * handleUrlOverride.
     */
    public static class ArticleLoader {
        public final WeakReference<EntryDetailFragment> detailFragmentRef;
        public final String entryUrl;

        public ArticleLoader(EntryDetailFragment entryDetailFragment, String url) {
            this.detailFragmentRef = new WeakReference < EntryDetailFragment > (entryDetailFragment);
            this.entryUrl = url;
        }

        /**
         * Looks up the stored entry for the URL through the application's repository. It returns
         * null when the fragment is gone or not added, or when any step throws.
         */
        public final FeedEntry fetchEntry() {
            try {
                Fragment fragment = detailFragmentRef.get();
                if (fragment != null && fragment.isAdded()) {
                    AppRepository repository = ((MyApplication) fragment.requireActivity().getApplicationContext()).getRepository();
                    String url = this.entryUrl;
                    // Entries are looked up by their http:// form
                    return repository.getEntryByUrl(!TextUtils.isEmpty(url) && url.startsWith("https://") ? "http://" + url.substring(8) : url);
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Holds the id of the entry to show; started from onViewCreated and reloadEntry.
     */
    public static class DetailLoadTask {
        public final WeakReference<EntryDetailFragment> fragmentRef;
        public final int entryId;

        public DetailLoadTask(EntryDetailFragment entryDetailFragment, int entryId) {
            this.fragmentRef = new WeakReference < EntryDetailFragment > (entryDetailFragment);
            this.entryId = entryId;
        }

        /**
         * Queues this task on the fragment's executor only while the fragment is added; a
         * collected or detached fragment makes it a no-op, and any exception is swallowed.
         */
        public void startLoad() {
            try {
                EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
                if (entryDetailFragment == null) {
                    return;
                }
                if (entryDetailFragment.isAdded()) {
                    entryDetailFragment.taskExecutor.executor.execute(new TaskRunnable(this, entryDetailFragment));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used when AppUtils.supportsWebResourceRequest() is false; it overrides the String-URL form
     * of shouldOverrideUrlLoading.
     */
    public static class DetailWebViewClient extends WebViewClient {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public DetailWebViewClient(EntryDetailFragment entryDetailFragment) {
            this.fragmentRef = new WeakReference < EntryDetailFragment > (entryDetailFragment);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
            if (entryDetailFragment != null && entryDetailFragment.isAdded() && !entryDetailFragment.isRemoving()) {
                EntryDetailFragment.handleLoadResource(entryDetailFragment, url);
            }
            // The superclass is always called, whether or not the fragment handled the resource.
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
            if (entryDetailFragment == null) {
                return super.shouldOverrideUrlLoading(webView, url);
            }
            if (!entryDetailFragment.isAdded() || entryDetailFragment.isRemoving()) {
                return super.shouldOverrideUrlLoading(webView, url);
            }
            EntryDetailFragment.handleUrlOverride(entryDetailFragment, url);
            return true;
        }
    }

    /**
     * Same routing as DetailWebViewClient, but it takes the URL from the WebResourceRequest
     * overload used when that API is supported.
     */
    public static class DetailWebViewClientApi21 extends WebViewClient {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public DetailWebViewClientApi21(EntryDetailFragment entryDetailFragment) {
            this.fragmentRef = new WeakReference < EntryDetailFragment > (entryDetailFragment);
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
            if (entryDetailFragment != null && entryDetailFragment.isAdded() && !entryDetailFragment.isRemoving()) {
                EntryDetailFragment.handleLoadResource(entryDetailFragment, url);
            }
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
            if (entryDetailFragment == null) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            if (!entryDetailFragment.isAdded() || entryDetailFragment.isRemoving()) {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            EntryDetailFragment.handleUrlOverride(entryDetailFragment, webResourceRequest.getUrl().toString());
            return true;
        }
    }

    /**
     * Supplies the entries for the related list, keyed by the fragment's current entryUrl.
     */
    public static class RelatedEntriesLoader {
        public final WeakReference<EntryDetailFragment> fragmentRef;

        public RelatedEntriesLoader(EntryDetailFragment entryDetailFragment) {
            this.fragmentRef = new WeakReference < EntryDetailFragment > (entryDetailFragment);
        }

        /**
         * Asks for up to 5 related entries. If fewer than 2 come back, such as 0 or 1, the
         * fallback query is used instead, also capped at 5. A null result is returned as is, and a
         * missing, detached or removing fragment or any exception gives null.
         */
        public final List < FeedEntry > fetchRelatedEntries() {
            try {
                EntryDetailFragment entryDetailFragment = this.fragmentRef.get();
                if (entryDetailFragment != null && entryDetailFragment.isAdded() && !entryDetailFragment.isRemoving()) {
                    AppRepository repository = ((MyApplication) entryDetailFragment.requireActivity().getApplicationContext()).getRepository();
                    List<FeedEntry> entries = repository.database.entryDao().getRelatedEntries(entryDetailFragment.entryUrl, 5);
                    // Fall back to another query when fewer than two related entries are found
                    return (entries == null || entries.size() >= 2) ? entries : repository.database.entryDao().getFallbackEntries(entryDetailFragment.entryUrl, 5);
                }
                return null;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Destroys whichever banner views exist, then empties the rectangle container and hides its
     * outer layout. The try block also covers a missing container view, whose findViewById result
     * would throw on setVisibility.
     */
    public void releaseAds() {
        try {
            if (this.admobBanner != null) {
                this.admobBanner.destroy();
            }
            if (this.facebookBanner != null) {
                this.facebookBanner.destroy();
                this.facebookBanner = null;
            }
            if (this.mopubBanner != null) {
                this.mopubBanner.destroy();
                this.mopubBanner = null;
            }
            if (getView() != null) {
                RelativeLayout relativeLayout = getView().findViewById(R.id.bannerLayoutRectangle);
                if (relativeLayout != null) {
                    relativeLayout.removeAllViews();
                }
                getView().findViewById(R.id.bannerRectLayoutContainer).setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the rectangle banner only for an added, non-removing fragment whose user has no
     * subscription. Remote config names the network as admob, mopub or facebook, and any other
     * value loads nothing. A blank remote ad unit id falls back to a fixed built-in value. The new
     * view is kept in its field so releaseAds, onPause and onResume can reach it.
     */
    public final void loadBannerAd() {
        String adUnitId;
        if (isAdded() && !isRemoving()) {
            Context context = requireContext();
            View rootView = requireView();
            if (!AppPrefs.hasSubscription(context)) {
                String adNetwork = RemoteConfig.getInstance().getString("default_banner_ads_rectangle_entry_detail");
                switch (adNetwork) {
                    case "admob":
                        this.admobBanner = new com.google.android.gms.ads.AdView(context);
                        adUnitId = RemoteConfig.getInstance().getString("admob_banner_id_rectangle_entry_detail");
                        if (TextUtils.isEmpty(adUnitId.trim())) {
                            adUnitId = "ca-app-pub-3940256099942544/6300978111";
                        }
                        AdLoader.loadAdmobBanner(context, rootView, this.admobBanner, adUnitId);
                        return;
                    case "mopub":
                        this.mopubBanner = new MoPubView(context);
                        adUnitId = RemoteConfig.getInstance().getString("mopub_banner_id_rectangle_entry_detail");
                        if (TextUtils.isEmpty(adUnitId.trim())) {
                            adUnitId = "YOUR_MOPUB_AD_UNIT_ID";
                        }
                        AdLoader.loadMopubBanner(context, rootView, this.mopubBanner, adUnitId);
                        return;
                    case "facebook":
                        adUnitId = RemoteConfig.getInstance().getString("facebook_banner_id_rectangle_entry_detail");
                        if (TextUtils.isEmpty(adUnitId.trim())) {
                            adUnitId = "YOUR_FACEBOOK_PLACEMENT_ID";
                        }
                        this.facebookBanner = new AdView(context, adUnitId, AdSize.RECTANGLE_HEIGHT_250);
                        AdLoader.loadFacebookBanner(context, rootView, this.facebookBanner);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Reports whether the host activity holds an interstitial that can be shown now, for the
     * network named by AppConfig. For admob a non-null ad counts as ready, while facebook and
     * mopub also need their loaded or ready flag. A null activity, or one of neither host type,
     * gives false.
     */
    public final boolean isInterstitialReady(Activity activity) {
        if (activity != null) {
            if (activity instanceof EntryDetailActivity) {
                EntryDetailActivity entryDetailActivity = (EntryDetailActivity) requireActivity();
                String defaultInterstitialAdsEntryDetail = AppConfig.getDefaultInterstitialAdsEntryDetail();
                switch (defaultInterstitialAdsEntryDetail) {
                    case "admob":
                        if (entryDetailActivity.admobInterstitial != null) {
                            return true;
                        }
                        break;
                    case "facebook":
                        if (entryDetailActivity.facebookInterstitial != null && entryDetailActivity.facebookInterstitial.isAdLoaded()) {
                            return true;
                        }
                        break;
                    case "mopub":
                        if (entryDetailActivity.mopubInterstitial != null && entryDetailActivity.mopubInterstitial.isReady()) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            } else if (activity instanceof EntryDetailsActivity) {
                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) requireActivity();
                String defaultInterstitialAdsEntryDetail = AppConfig.getDefaultInterstitialAdsEntryDetail();
                switch (defaultInterstitialAdsEntryDetail) {
                    case "admob":
                        if (entryDetailsActivity.admobInterstitial != null) {
                            return true;
                        }
                        break;
                    case "facebook":
                        if (entryDetailsActivity.facebookInterstitial != null && entryDetailsActivity.facebookInterstitial.isAdLoaded()) {
                            return true;
                        }
                        break;
                    case "mopub":
                        if (entryDetailsActivity.mopubInterstitial != null && entryDetailsActivity.mopubInterstitial.isReady()) {
                            return true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same network choice and readiness tests as isInterstitialReady, so a true result
     * there means this call shows the ad. For admob, a host-specific full-screen callback is
     * installed before show; the other networks are shown directly.
     */
    public final void showInterstitialAd(Activity activity) {
        if (activity != null) {
            if (activity instanceof EntryDetailActivity) {
                EntryDetailActivity entryDetailActivity = (EntryDetailActivity) activity;
                String defaultInterstitialAdsEntryDetail = AppConfig.getDefaultInterstitialAdsEntryDetail();
                switch (defaultInterstitialAdsEntryDetail) {
                    case "admob":
                        InterstitialAd interstitial = entryDetailActivity.admobInterstitial;
                        if (interstitial != null) {
                            interstitial.setFullScreenContentCallback(new SingleEntryInterstitialCallback(entryDetailActivity));
                            entryDetailActivity.admobInterstitial.show(entryDetailActivity);
                            return;
                        }
                        return;
                    case "facebook":
                        if (entryDetailActivity.facebookInterstitial != null && entryDetailActivity.facebookInterstitial.isAdLoaded()) {
                            entryDetailActivity.facebookInterstitial.show();
                            return;
                        }
                        return;
                    case "mopub":
                        if (entryDetailActivity.mopubInterstitial != null && entryDetailActivity.mopubInterstitial.isReady()) {
                            entryDetailActivity.mopubInterstitial.show();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } else if (activity instanceof EntryDetailsActivity) {
                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) activity;
                String defaultInterstitialAdsEntryDetail = AppConfig.getDefaultInterstitialAdsEntryDetail();
                switch (defaultInterstitialAdsEntryDetail) {
                    case "admob":
                        InterstitialAd interstitial = entryDetailsActivity.admobInterstitial;
                        if (interstitial != null) {
                            interstitial.setFullScreenContentCallback(new EntryPagerInterstitialCallback(entryDetailsActivity));
                            entryDetailsActivity.admobInterstitial.show(entryDetailsActivity);
                            return;
                        }
                        return;
                    case "facebook":
                        if (entryDetailsActivity.facebookInterstitial != null && entryDetailsActivity.facebookInterstitial.isAdLoaded()) {
                            entryDetailsActivity.facebookInterstitial.show();
                            return;
                        }
                        return;
                    case "mopub":
                        if (entryDetailsActivity.mopubInterstitial != null && entryDetailsActivity.mopubInterstitial.isReady()) {
                            entryDetailsActivity.mopubInterstitial.show();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * AppConfig decides whether external links open in the app's own web view screen or in a
     * browser.
     */
    public final void openExternal(String url) {
        if (AppConfig.isUseCustomWebview()) {
            AppUtils.openInWebView(requireActivity(), url);
        } else {
            AppUtils.openInBrowser(requireActivity(), url);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View fragmentView = layoutInflater.inflate(R.layout.fragment_entry_detail, viewGroup, false);
        this.taskExecutor = new TaskRunner();
        // After recreation the id and colors come from the saved bundle, but onViewCreated, which
        // runs after this method, recomputes all eight colors from the theme. On first creation
        // requireArguments throws if no arguments were set.
        if (bundle != null) {
            this.entryId = bundle.getInt("entry_id");
            this.isGoHome = bundle.getBoolean("is_go_home");
            this.bgHexColor = bundle.getString("mBgHexColor", "");
            this.textHexColor = bundle.getString("mTextHexColor", "");
            this.headerHexColor = bundle.getString("mHeaderHexColor", "");
            this.subHeaderHexColor = bundle.getString("mSubHeaderHexColor", "");
            this.feedTitleHexColor = bundle.getString("mFeedTitleHexColor", "");
            this.linkHexColor = bundle.getString("mLinkHexColor", "");
            this.buttonHexColor = bundle.getString("mButtonHexColor", "");
            this.buttonBorderHexColor = bundle.getString("mBtnBorderHexColor", "");
        } else {
            this.entryId = requireArguments().getInt("entry_id");
        }
        // Intent extras are read after the bundle, so isGoHome from the intent replaces the
        // restored value.
        Intent intent = requireActivity().getIntent();
        if (intent != null && intent.getExtras() != null) {
            this.isSingleLayout = intent.getBooleanExtra("is_single_layout", false);
            this.isGoHome = intent.getBooleanExtra("is_go_home", false);
        }
        // The fullscreen containers are looked up in the activity's layout, not in the fragment
        // view, so the host layout must provide them for video fullscreen to work.
        View nonVideoLayout = requireActivity().findViewById(R.id.nonVideoFullscreenLayout);
        ViewGroup videoLayout = requireActivity().findViewById(R.id.videoFullscreenLayout);
        this.webView = fragmentView.findViewById(R.id.detailWebView);
        this.relatedList = fragmentView.findViewById(R.id.related_list);
        this.recommendedTitle = fragmentView.findViewById(R.id.recommended);
        this.socialButtons = fragmentView.findViewById(R.id.socialButtonsContainer);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSaveFormData(false);
        // A remote flag decides whether media in the page may autoplay without a user gesture.
        settings.setMediaPlaybackRequiresUserGesture(RemoteConfig.getInstance().getBoolean("is_media_require_user_gesture"));
        // Progress updates are deliberately ignored by this anonymous subclass; only fullscreen
        // handling is used.
        FullscreenChromeClient client = new FullscreenChromeClient(nonVideoLayout, videoLayout) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        this.chromeClient = client;
        client.fullscreenCallback = new FragmentEventListener(this);
        this.webView.setWebChromeClient(client);
        // The WebViewClient overload is picked at runtime so that link routing works with both
        // shouldOverrideUrlLoading signatures.
        this.webView.setWebViewClient(AppUtils.supportsWebResourceRequest() ? new DetailWebViewClientApi21(this) : new DetailWebViewClient(this));
        RelatedEntriesAdapter listAdapter = new RelatedEntriesAdapter(requireContext(), this);
        this.relatedAdapter = listAdapter;
        // Fails early when the fragment has no context
        requireContext();
        this.relatedList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        this.relatedList.setItemAnimator(new DefaultItemAnimator());
        this.relatedList.setAdapter(listAdapter);
        this.relatedList.setRecommendedTitleView(this.recommendedTitle);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in onResume; the context is still available because
        // onDestroyView runs before onDetach.
        AppPrefs.unregisterPreferenceListener(requireContext(), this.prefsListener);
        releaseAds();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        try {
            WebView webView = this.webView;
            if (webView != null) {
                // Loading a blank page first stops the entry's scripts and media before the
                // WebView is torn down. The field is then nulled, so the null checks in onResume
                // and onStop skip it.
                webView.loadUrl("about:blank");
                this.webView.setWebChromeClient(null);
                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }
        } catch (Exception ignored) {
        }
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_refresh) {
            reloadEntry();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_toggle_bookmark) {
            // A one-shot single-thread executor runs the toggle; shutdown still lets the queued
            // task finish before the thread ends.
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(new ToggleBookmarkTask(this, 0));
            ((ExecutorService) executor).shutdown();
            return true;
        } else if (menuItem.getItemId() == R.id.menu_share) {
            ShareBottomSheet shareSheet = ShareBottomSheet.newInstance(AppUtils.buildShareBundle(null, this.entryTitle, this.entryUrl, this.entryImageUrl, this.entryUrl, getString(R.string.scheme_my_app)));
            shareSheet.show(getParentFragmentManager(), shareSheet.getTag());
            return true;
        } else if (menuItem.getItemId() != R.id.menu_open_in_browser) {
            return false;
        } else {
            openExternal(this.entryUrl);
            return true;
        }
    }

    @Override
    public void onPause() {
        // The AdMob banner is paused here and resumed in onResume; the other networks' banners get
        // no pause or resume.
        com.google.android.gms.ads.AdView banner = this.admobBanner;
        if (banner != null) {
            banner.pause();
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem bookmarkItem = menu.findItem(R.id.menu_toggle_bookmark);
        if (bookmarkItem != null) {
            if (this.bookmarkState == 1) {
                bookmarkItem.setTitle(R.string.context_toggle_un_bookmark).setIcon(R.drawable.ic_bookmark_24dp);
            } else {
                bookmarkItem.setTitle(R.string.context_toggle_bookmark).setIcon(R.drawable.ic_bookmark_outline_24dp);
            }
            AppUtils.tintMenuItem(requireContext(), bookmarkItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on each resume, but only onDestroyView unregisters it, so it
        // stays active while the fragment is paused or stopped.
        AppPrefs.registerPreferenceListener(requireContext(), this.prefsListener);
        com.google.android.gms.ads.AdView banner = this.admobBanner;
        if (banner != null) {
            banner.resume();
        }
        if (this.webView != null) {
            // Registering the fragment as the context-menu listener is what sends long presses in
            // the WebView to onCreateContextMenu.
            this.webView.setOnCreateContextMenuListener(this);
            this.webView.setDownloadListener(this.downloadListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // These keys must match those read in onCreateView; the border color uses the shorter
        // "mBtnBorderHexColor" key.
        bundle.putInt("entry_id", this.entryId);
        bundle.putBoolean("is_go_home", this.isGoHome);
        bundle.putString("mBgHexColor", this.bgHexColor);
        bundle.putString("mTextHexColor", this.textHexColor);
        bundle.putString("mHeaderHexColor", this.headerHexColor);
        bundle.putString("mSubHeaderHexColor", this.subHeaderHexColor);
        bundle.putString("mFeedTitleHexColor", this.feedTitleHexColor);
        bundle.putString("mLinkHexColor", this.linkHexColor);
        bundle.putString("mButtonHexColor", this.buttonHexColor);
        bundle.putString("mBtnBorderHexColor", this.buttonBorderHexColor);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the listeners set in onResume; webView may already be null after onDetach.
        if (this.webView != null) {
            this.webView.setOnCreateContextMenuListener(null);
            this.webView.setDownloadListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = requireActivity().getTheme();
        theme.resolveAttribute(R.attr.entryDetailBackground, typedValue, true);
        // Example: a theme value of 0xFF1A2B3C masked with 0xffffff gives 0x1A2B3C and the string
        // "#1A2B3C", dropping alpha for CSS. setBackgroundColor still gets the full ARGB value.
        // One TypedValue is reused, so each resolveAttribute overwrites the previous data.
        this.bgHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        this.webView.setBackgroundColor(typedValue.data);
        theme.resolveAttribute(R.attr.entryDetailColor, typedValue, true);
        this.textHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailHeaderColor, typedValue, true);
        this.headerHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailSubHeaderColor, typedValue, true);
        this.subHeaderHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailFeedTitleColor, typedValue, true);
        this.feedTitleHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailLinkColor, typedValue, true);
        this.linkHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailButtonColor, typedValue, true);
        this.buttonHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        theme.resolveAttribute(R.attr.entryDetailButtonBorderColor, typedValue, true);
        this.buttonBorderHexColor = String.format("#%06X", Integer.valueOf(typedValue.data & 0xffffff));
        // SingleLayoutTask is queued before the detail load, and both use the same taskExecutor.
        if (this.isSingleLayout) {
            this.taskExecutor.executor.execute(new SingleLayoutTask(this, 0));
        }
        new DetailLoadTask(this, this.entryId).startLoad();
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The activity adds its own items first; this method appends image actions after them.
        requireActivity().onCreateContextMenu(contextMenu, view, contextMenuInfo);
        try {
            if (view.getId() == R.id.detailWebView && this.webView != null) {
                WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
                // getExtra is null when the press is not on a link or an image, so no items are
                // added.
                if (hitTestResult.getExtra() == null) {
                    return;
                }
                String hitUrl = hitTestResult.getExtra().trim();
                if (TextUtils.isEmpty(hitUrl) || !(hitUrl.startsWith("file:///") || hitUrl.startsWith("comments://"))) {
                    // Hit types 5 and 8 are images and linked images
                    if ((hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && !TextUtils.isEmpty(hitUrl) && !hitUrl.startsWith(this.ignoredUrlPrefix)) {
                        // Ids 1 to 3 in group 0, each listener receiving the pressed image URL.
                        contextMenu.add(0, 1, 0, getString(R.string.browse_open_in_browser)).setOnMenuItemClickListener(new OpenInBrowserListener(this, hitUrl));
                        contextMenu.add(0, 2, 0, getString(R.string.save)).setOnMenuItemClickListener(new SaveLinkListener(this, hitUrl));
                        contextMenu.add(0, 3, 0, getString(R.string.share)).setOnMenuItemClickListener(new ShareLinkListener(this, hitUrl));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reruns the same load as onViewCreated; called by the refresh menu item and by
     * handleLoadResource.
     */
    public void reloadEntry() {
        new DetailLoadTask(this, this.entryId).startLoad();
    }

    /**
     * A tapped related entry opens alone.
     */
    @Override
    public void onRelatedEntryClick(FeedEntry entry) {
        // The new screen receives the entry's id, title and link through
        // EntryDetailActivity.newIntent.
        startActivity(EntryDetailActivity.newIntent(requireContext(), entry.id, entry.title, entry.link));
    }
}
