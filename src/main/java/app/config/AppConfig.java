/*
 * Reads the app's remote settings by key through RemoteConfig's singleton and exposes each one as
 * a static getter, so callers never handle the key strings. String getters that have a fallback
 * swap in the id written here when the remote value is blank after trimming. The other getters
 * return the remote value as it is. The native-ad switches also consult AppPrefs, so a stored
 * subscription turns them off whatever the remote flag says. The last group only forwards to
 * earlier getters, so two names can read one key.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import com.soldenix.app.remoteconfig.RemoteConfig;

/**
 * The app's settings from Remote Config, and its constants. An ad id that is empty in the config
 * falls back to the network's placeholder id, as the screens that read ids themselves do.
 */
public final class AppConfig {

    /**
     * Fixed in the code rather than read remotely; getAppPackageName returns this same value.
     */
    public static final String APP_PACKAGE_NAME = "com.soldenix";

    /**
     * Every read goes through the singleton on each call, and nothing is cached here, so a getter
     * returns whatever value the singleton holds at that moment.
     */
    private static String getString(String key) {
        return RemoteConfig.getInstance().getString(key);
    }

    /**
     * Falls back only when the value is empty or whitespace. For "  " the trimmed text is "", so
     * the fallback is returned; " x " is returned untrimmed as " x ", because only the test trims.
     */
    private static String getString(String key, String fallback) {
        String value = getString(key);
        return TextUtils.isEmpty(value.trim()) ? fallback : value;
    }

    private static boolean getBoolean(String key) {
        // No fallback here: the remote value alone decides the result.
        return RemoteConfig.getInstance().getBoolean(key);
    }

    public static String getAppPackageName() {
        return APP_PACKAGE_NAME;
    }

    // Contact and share

    public static String getAppContactEmail() {
        return getString("app_contact_email");
    }

    public static String getAppContactEmailMuv() {
        return getString("app_contact_email_muv");
    }

    /** Empty hides the share sheet's report row. */
    public static String getReportEmail() {
        return getString("app_report_email");
    }

    public static String getDynamicLinkDomain() {
        return getString("app_dynamic_link_domain");
    }

    // Content

    /** A JSON array of words; feed entries holding one are dropped outside safe countries. */
    public static String getAppUnsafeWordsJson() {
        return getString("app_unsafe_words_json");
    }

    public static String getAppPremiumDialogJson() {
        return getString("app_premium_dialog_json");
    }

    public static boolean isSingleEntryDetailLayout() {
        return getBoolean("is_single_entry_detail_layout");
    }

    public static boolean isUseCustomWebview() {
        return getBoolean("is_use_custom_webview");
    }

    /** Makes the tab pagers need a longer swipe before they turn the page. */
    public static boolean isReduceVpDragSensitivity() {
        return getBoolean("is_reduce_vp_drag_sensitivity");
    }

    public static boolean isShowMuvTitle() {
        return getBoolean("is_show_muv_title");
    }

    // Interstitials

    public static boolean isInterstitialEnabled() {
        return getBoolean("is_interstitial_enabled");
    }

    /** True loads the interstitial once in onCreate, false on every onResume. */
    public static boolean loadInterstitialOnCreate() {
        return getBoolean("is_load_interstitial_on_create");
    }

    /** "admob", "facebook" or "mopub". */
    public static String getInterstitialNetwork() {
        // No fallback, unlike the id getters below, so an unset key yields whatever RemoteConfig's
        // getString gives back for it.
        return getString("default_interstitial_ads_main_activity");
    }

    public static String getDefaultInterstitialAdsEntryDetail() {
        return getString("default_interstitial_ads_entry_detail");
    }

    // Banners of the post screens

    public static String getDefaultBannerAdsPostDetail() {
        return getString("default_banner_ads_post_detail");
    }

    public static String getDefaultBannerAdsPostDetailYt() {
        return getString("default_banner_ads_post_detail_yt");
    }

    public static String getDefaultBannerAdsRectanglePostDetail() {
        return getString("default_banner_ads_rectangle_post_detail");
    }

    public static String getDefaultBannerAdsRectanglePostDetailYt() {
        return getString("default_banner_ads_rectangle_post_detail_yt");
    }

    public static String getAdmobBannerIdPostDetail() {
        // A blank remote value gives the fallback id written here. The rectangle and fullscreen
        // getters of the same network share the same fallback string.
        return getString("admob_banner_id_post_detail", "ca-app-pub-3940256099942544/6300978111");
    }

    public static String getMopubBannerIdPostDetail() {
        return getString("mopub_banner_id_post_detail", "b195f8dd8ded45fe847ad89ed1d016da");
    }

    public static String getFacebookBannerIdPostDetail() {
        return getString("facebook_banner_id_post_detail", "YOUR_FACEBOOK_PLACEMENT_ID");
    }

    // The premium dialog's rewarded ad

    /** "admob" (a rewarded ad), "admob_interstitial" (a rewarded interstitial) or "mopub". */
    public static String getDefaultRewardedAdsPremium() {
        // No fallback here. The three listed values match the three id getters that follow, each
        // of which has its own fallback.
        return getString("default_rewarded_ads_premium");
    }

    public static String getAdmobRewardedIdPremium() {
        return getString("admob_rewarded_id_premium", "ca-app-pub-3940256099942544/5224354917");
    }

    public static String getAdmobRewardedInterstitialIdPremium() {
        return getString("admob_rewarded_interstitial_id_premium", "ca-app-pub-3940256099942544/5354046379");
    }

    public static String getMopubRewardedIdPremium() {
        return getString("mopub_rewarded_id_premium", "920b6145fb1546cf8b5cf2ac34638bb7");
    }

    public static String getAdmobBannerIdRectanglePostDetail() {
        return getString("admob_banner_id_rectangle_post_detail", "ca-app-pub-3940256099942544/6300978111");
    }

    public static String getMopubBannerIdRectanglePostDetail() {
        return getString("mopub_banner_id_rectangle_post_detail", "b195f8dd8ded45fe847ad89ed1d016da");
    }

    public static String getFacebookBannerIdRectanglePostDetail() {
        return getString("facebook_banner_id_rectangle_post_detail", "YOUR_FACEBOOK_PLACEMENT_ID");
    }

    public static String getAdmobBannerIdFullscreen() {
        return getString("admob_banner_id_fullscreen", "ca-app-pub-3940256099942544/6300978111");
    }

    public static String getMopubBannerIdFullscreen() {
        return getString("mopub_banner_id_fullscreen", "b195f8dd8ded45fe847ad89ed1d016da");
    }

    public static String getFacebookBannerIdFullscreen() {
        return getString("facebook_banner_id_fullscreen", "YOUR_FACEBOOK_PLACEMENT_ID");
    }

    // Native ads in the lists: never with a subscription

    public static boolean isShowNativeEntryList(Context context) {
        // The subscription check comes first and && short-circuits, so for a subscriber the remote
        // flag is never read. Example: has_subscription true gives false even when
        // show_native_entry_list is true.
        return !AppPrefs.hasSubscription(context) && getBoolean("show_native_entry_list");
    }

    public static boolean isShowNativePostList(Context context) {
        return !AppPrefs.hasSubscription(context) && getBoolean("show_native_post_list");
    }

    public static boolean isShowNativePostDetail(Context context) {
        return !AppPrefs.hasSubscription(context) && getBoolean("show_native_post_detail");
    }

    public static boolean isShowNativePostDetailYt(Context context) {
        return !AppPrefs.hasSubscription(context) && getBoolean("show_native_post_detail_yt");
    }

    /**
     * The fallbacks are text placeholders, and all three native getters share the same one.
     */
    public static String getMopubNativeIdEntryList() {
        return getString("mopub_native_id_entry_list", "YOUR_MOPUB_NATIVE_AD_UNIT_ID");
    }

    public static String getMopubNativeIdPostList() {
        return getString("mopub_native_id_post_list", "YOUR_MOPUB_NATIVE_AD_UNIT_ID");
    }

    public static String getMopubNativeIdPostDetail() {
        return getString("mopub_native_id_post_detail", "YOUR_MOPUB_NATIVE_AD_UNIT_ID");
    }

    // The related list of the video module reads the post screens' settings under these names

    public static String getBannerAdNetwork() {
        // Each getter from here returns exactly what the named post-screen getter returns, so
        // changing that key changes both names at once.
        return getDefaultBannerAdsRectanglePostDetail();
    }

    public static String getAdmobBannerId() {
        return getAdmobBannerIdRectanglePostDetail();
    }

    public static String getFacebookBannerId() {
        return getFacebookBannerIdRectanglePostDetail();
    }

    public static String getMopubBannerId() {
        return getMopubBannerIdRectanglePostDetail();
    }

    /**
     * Inherits the subscription check of isShowNativePostDetail, so a subscriber gets false here
     * too.
     */
    public static boolean isNativeAdsEnabled(Context context) {
        return isShowNativePostDetail(context);
    }

    public static String getMopubNativeId() {
        return getMopubNativeIdPostDetail();
    }

    /**
     * Reads the post list key, while getMopubNativeId reads the post detail key, so the two are
     * not interchangeable.
     */
    public static String getNativeAdUnitId() {
        return getMopubNativeIdPostList();
    }

    /**
     * True means the remote flag that reduces pager drag sensitivity is set; it is the same key
     * that isReduceVpDragSensitivity reads.
     */
    public static boolean shouldIncreasePagerTouchSlop() {
        return isReduceVpDragSensitivity();
    }
}
