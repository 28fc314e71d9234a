/*
 * Shared base of the post detail activities. When the subclass gives a positive layout, onCreate
 * sets the content view, registers a preference listener, installs the toolbar with an up button
 * and loads the bottom banner from the network named in remote config. onDestroy tears both banner
 * sets down and unregisters the listener. The menu offers font size, whose dialog stores the
 * chosen index through FontSizeListener, and share. Nothing in this class assigns a fullscreen
 * banner field other than setting it to null.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.R;
import com.mopub.mobileads.MoPubView;

import app.config.AdLoader;
import app.config.AppPrefs;
import app.config.AppUtils;
import base.PrefsBaseActivity;

/**
 * Base of the post detail screens: toolbar with an up button, the font size and share menu,
 * and the bottom banner, with a fullscreen banner while is_temporary_hide_banner is set.
 */
public abstract class PostDetailBaseActivity extends PrefsBaseActivity {
    /**
     * Not read by any code in this class.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Set in onCreate from getSupportActionBar; it stays null when no action bar exists or the
     * layout value is 0 or less.
     */
    public ActionBar actionBar;
    /**
     * Only pause, resume and destroy touch the fullscreen fields here.
     */
    public com.google.android.gms.ads.AdView fullscreenAdmobBanner;
    /**
     * Each bottom field is filled only by its own case of loadBannerAds.
     */
    public com.google.android.gms.ads.AdView bottomAdmobBanner;
    public MoPubView bottomMopubBanner;
    public AdView bottomFacebookBanner;
    public AdView fullscreenFacebookBanner;
    public MoPubView fullscreenMopubBanner;

    /**
     * Subclasses return their layout. A value of 0 or less skips everything in onCreate after
     * super: no content view, preference listener, toolbar or banner.
     */
    public abstract int getLayoutResId();

    // Attaches the toolbar as action bar, ignoring any failure
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        try {
            // Any exception from the delegate is swallowed, so onCreate goes on with whatever
            // action bar already exists.
            getDelegate().setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }
    }

    /**
     * Kept in a field so that the same instance reaches both the register call in onCreate and the
     * unregister call in onDestroy.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PrefChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResId is called twice here, so it must give the same value each time.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId());
            // Setup Shared Preferences
            AppPrefs.registerPreferenceListener(this, preferenceListener);
            // Find view
            Toolbar toolbar = findViewById(R.id.toolbar);
            // Layouts without a toolbar view skip setSupportActionBar, and then rely on whatever
            // getSupportActionBar() returns.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            // Setup toolbar
            actionBar = getSupportActionBar();
            // getSupportActionBar() may give null, so setDisplayHomeAsUpEnabled and setHomeButtonEnabled
            // run only when an action bar exists.
            if (actionBar != null) {
                // The up arrow is shown; this class does not handle android.R.id.home itself, so a
                // tap on it goes to super.onOptionsItemSelected.
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            // Load adview
            loadBannerAds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entry_detail, menu);
        // menu_entry_detail supplies menu_font_size and menu_share, which onPrepareOptionsMenu and
        // onOptionsItemSelected look up by id.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Get item Font Size to show hide
        MenuItem itemFontSize = menu.findItem(R.id.menu_font_size);
        if (itemFontSize != null) {
            // Items are only tinted here, never hidden, so both show whenever the menu contains
            // them.
            AppUtils.tintMenuItem(this, itemFontSize);
        }
        // Show Hide Share Button
        MenuItem itemShare = menu.findItem(R.id.menu_share);
        if (itemShare != null) {
            AppUtils.tintMenuItem(this, itemShare);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stored font size must parse as an int, or parseInt throws NumberFormatException. It
        // serves as both the checked row and the index that FontSizeListener starts from, so it
        // should fall within pref_font_size_titles.
        if (item.getItemId() == R.id.menu_font_size) {
            // show Font size dialog
            int selectedIndex = Integer.parseInt(AppPrefs.getEntryDetailFontSize(this));
            // Setup Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // For example, a stored "2" checks the third title and also becomes FontSizeListener's
            // selectedIndex.
            builder.setTitle(R.string.pref_title_item_font_size);
            String[] list = getResources().getStringArray(R.array.pref_font_size_titles);
            FontSizeListener itemClickListener = new FontSizeListener(this, selectedIndex);
            // Each tap goes to FontSizeListener, which stores a changed index and dismisses the
            // dialog; the dialog has no OK or Cancel button.
            builder.setSingleChoiceItems(list, selectedIndex, itemClickListener);
            builder.show();
            // Returning true marks the item handled, so super never sees menu_font_size, while
            // share and other items fall through to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Banners load only without a subscription. The remote config value picks one network. Any
     * value other than "admob", "facebook" or "mopub" loads no banner. Only the bottom banner
     * fields are filled here.
     */
    public final void loadBannerAds() {
        // With a subscription nothing is created, and the bottom fields keep whatever they held.
        if (!AppPrefs.hasSubscription(this)) {
            // Read data from remote config
            String networkName = RemoteConfig.getInstance().getString("default_banner_ads_entry_detail");
            // A String switch compares with equals, so the match is case sensitive: a value of
            // "AdMob" loads nothing.
            switch (networkName) {
                case "admob":
                    bottomAdmobBanner = new com.google.android.gms.ads.AdView(this);
                    // The AdMob view is created first and gets its unit id only through
                    // AdLoader.loadAdmobBanner below.
                    String admobUnitId = RemoteConfig.getInstance().getString("admob_banner_id_entry_detail");
                    // Check if admob is empty. Admob PlaceHolder will show default ads
                    if (TextUtils.isEmpty(admobUnitId.trim())) {
                        // An id that is empty or only whitespace after trim falls back to this
                        // fixed unit id. The Facebook and MoPub branches below do the same.
                        admobUnitId = "ca-app-pub-3940256099942544/6300978111";
                    }
                    AdLoader.loadAdmobBanner(this, bottomAdmobBanner,
                            admobUnitId, true, true);
                    break;
                case "facebook":
                    String facebookPlacementId = RemoteConfig.getInstance().getString("facebook_banner_id_entry_detail");
                    // Check if Facebook is empty. Fall back to the placeholder id
                    if (TextUtils.isEmpty(facebookPlacementId.trim())) {
                        facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
                    }
                    AdSize adSize;
                    // Tablets get the 90-high size and phones the 50-high size.
                    if (AppUtils.isTablet(this)) {
                        adSize = AdSize.BANNER_HEIGHT_90;
                    } else {
                        adSize = AdSize.BANNER_HEIGHT_50;
                    }
                    // The Facebook view takes its placement id and size at construction, unlike
                    // the AdMob and MoPub views, whose ids go to AdLoader.
                    bottomFacebookBanner = new AdView(this, facebookPlacementId, adSize);
                    AdLoader.loadFacebookBanner(this, bottomFacebookBanner, true);
                    break;
                case "mopub":
                    bottomMopubBanner = new MoPubView(this);
                    String mopubBannerId = RemoteConfig.getInstance().getString("mopub_banner_id_entry_detail");
                    // Check if MoPub is empty. MoPub PlaceHolder will show default ads
                    if (TextUtils.isEmpty(mopubBannerId.trim())) {
                        mopubBannerId = "b195f8dd8ded45fe847ad89ed1d016da";
                    }
                    // The MoPub view, like the AdMob one, receives its id only through AdLoader.
                    AdLoader.loadMopubBanner(this, bottomMopubBanner, mopubBannerId, true);
                    break;
            }
        }
    }

    /**
     * The Facebook and MoPub references are set to null after destroy, so a repeated call skips
     * them. The container is emptied even when no banner object was kept.
     */
    public void destroyBottomBanner() {
        // Each network's view is destroyed only when it exists, in the order AdMob, Facebook,
        // MoPub, and then the container is emptied.
        if (bottomAdmobBanner != null) {
            bottomAdmobBanner.destroy();
        }
        if (bottomFacebookBanner != null) {
            bottomFacebookBanner.destroy();
            bottomFacebookBanner = null;
        }
        if (bottomMopubBanner != null) {
            bottomMopubBanner.destroy();
            bottomMopubBanner = null;
        }
        // Removing every child of bannerLayoutBottom detaches whatever was added there, whichever
        // network it came from.
        RelativeLayout bannerLayoutBottom = findViewById(R.id.bannerLayoutBottom);
        if (bannerLayoutBottom != null) {
            bannerLayoutBottom.removeAllViews();
        }
    }

    /**
     * Mirrors destroyBottomBanner for the fullscreen fields and the bannerLayoutFullscreen
     * container.
     */
    public final void destroyFullscreenBanner() {
        if (fullscreenAdmobBanner != null) {
            fullscreenAdmobBanner.destroy();
        }
        if (fullscreenFacebookBanner != null) {
            fullscreenFacebookBanner.destroy();
            fullscreenFacebookBanner = null;
        }
        if (fullscreenMopubBanner != null) {
            fullscreenMopubBanner.destroy();
            fullscreenMopubBanner = null;
        }
        RelativeLayout bannerLayoutFullscreen = findViewById(R.id.bannerLayoutFullscreen);
        if (bannerLayoutFullscreen != null) {
            bannerLayoutFullscreen.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        // Both banner sets are released before super.onDestroy, and the listener is removed after
        // it.
        destroyBottomBanner();
        destroyFullscreenBanner();
        super.onDestroy();
        // Unregister Preference listener
        AppPrefs.unregisterPreferenceListener(this, preferenceListener);
    }

    @Override
    public void onPause() {
        // The AdMob-branch banners get pause() before super.onPause here and resume() only after
        // super.onResume, mirroring the activity's own call order.
        if (bottomAdmobBanner != null) {
            bottomAdmobBanner.pause();
        }
        if (fullscreenAdmobBanner != null) {
            fullscreenAdmobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the AdMob banners are resumed; the Facebook and MoPub views get no pause or resume
        // calls in this class.
        if (bottomAdmobBanner != null) {
            bottomAdmobBanner.resume();
        }
        if (fullscreenAdmobBanner != null) {
            fullscreenAdmobBanner.resume();
        }
    }
}
