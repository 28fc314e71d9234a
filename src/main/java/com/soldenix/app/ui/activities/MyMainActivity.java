/*
 * Runs the app's main screen: a navigation drawer whose section items swap fragments into one
 * content frame, and whose other items open a theme dialog, the store page, a share sheet or
 * settings. selectNavigationItem handles both kinds and is reached from the drawer, from onCreate
 * with the stored item, from onBackPressed and from onTabArgsReady. The isHomeSelected flag it
 * sets decides what the back key does. Back on the home section runs a one-time rate prompt check,
 * then a delayed SwitchRunnable, and a later back press leaves. Banner and interstitial ads are
 * chosen per slot by remote config strings, and MoPub units wait for SDK start-up.
 */
package com.soldenix.app.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.prefs.MainInterstitialLoadCallback;
import app.prefs.PreferenceChangeListener;
import base.PrefsBaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.soldenix.R;
import com.soldenix.app.ui.activities.feed.EntrySearchActivity;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import com.soldenix.app.remoteconfig.RemoteConfig;

import app.dispatch.SwitchRunnable;

import app.feed.entry.EntryTabsFragment;

import app.base.FeedTabFragment;
import fragments.RateClickListener;
import app.base.ShareBottomSheet;
import app.base.ThemeDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import listeners.ScreenClickListener;

import app.mub.ui.MubTabsFragment;

import app.muv.MuvTabsFragment;

import rater.AppRater;

import share.ShareTarget;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;

import app.relatedposts.VideoTabsFragment;

/**
 * Serves as the drawer's item listener and as the FeedTabFragment host, which calls back through
 * onTabArgsReady.
 */
public class MyMainActivity extends PrefsBaseActivity implements NavigationView.OnNavigationItemSelectedListener
		, FeedTabFragment.TabHostListener
{
	public static final int DEFAULT_VALUE = 0;
	public AppBarLayout appBarLayout;
	/**
	 * True only after the home section is selected; action items such as theme or share leave it
	 * as it was, so back still behaves according to the last section shown.
	 */
	public boolean isHomeSelected;
	public ActionBar actionBar;
	/**
	 * Each banner slot has one field per network, but a slot's network comes from a single remote
	 * config string, so at most one of the three per slot is built; null means that network is not
	 * in use.
	 */
	public com.google.android.gms.ads.AdView admobTopBanner;
	public AdView facebookTopBanner;
	public MoPubView mopubTopBanner;
	public MoPubView mopubBottomBanner;
	public AdView facebookBottomBanner;
	public com.google.android.gms.ads.AdView admobBottomBanner;
	public MoPubInterstitial mopubInterstitial;
	public InterstitialAd facebookInterstitial;
	/**
	 * Within this class it is only ever cleared, in the show callback; isInterstitialLoaded counts
	 * any non-null value as ready.
	 */
	public com.google.android.gms.ads.interstitial.InterstitialAd admobInterstitial;

	/**
	 * A single final instance, so the object registered in onCreate is the same one unregistered
	 * in onDestroy.
	 */
	public final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener(this);

	/**
	 * Closes the drawer, then maps the id to a section fragment or to a one-off action. An
	 * existing fragment under the tag "frag" + id is reused instead of built, so its state and
	 * arguments survive reselection. Only the five section ids produce a fragment. For the action
	 * ids, fragment stays null, so no transaction runs, the title and checked item stay, and
	 * isHomeSelected is untouched. An id matching no branch only closes the drawer.
	 */
	public final void selectNavigationItem(int itemId)
	{
		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);

		NavigationView navView = findViewById(R.id.nav_view);
		MenuItem navItem = navView.getMenu().findItem(itemId);

		Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag" + itemId);

		if (itemId == R.id.navigation_home)
		{
			if (fragment == null)
			{
				fragment = new EntryTabsFragment();
			}
			AppPrefs.setNavigationSelectedItem(this, R.id.navigation_home);
			isHomeSelected = true;
		}
		else if (itemId == R.id.navigation_bookmarks)
		{
			if (fragment == null)
			{
				Bundle bookmarksArgs = new Bundle();
				// The position argument, 2, is set only when the fragment is first built; a reused
				// bookmarks fragment keeps whatever arguments it had.
				bookmarksArgs.putInt("position", 2);
				fragment = new FeedTabFragment();
				fragment.setArguments(bookmarksArgs);
			}
			AppPrefs.setNavigationSelectedItem(this, R.id.navigation_bookmarks);
			isHomeSelected = false;
		}
		else if (itemId == R.id.navigation_video)
		{
			if (fragment == null)
			{
				fragment = new VideoTabsFragment();
			}
			AppPrefs.setNavigationSelectedItem(this, R.id.navigation_video);
			isHomeSelected = false;
		}
		else if (itemId == R.id.navigation_mub)
		{
			if (fragment == null)
			{
				fragment = new MubTabsFragment();
			}
			AppPrefs.setNavigationSelectedItem(this, R.id.navigation_mub);
			isHomeSelected = false;
		}
		else if (itemId == R.id.navigation_muv)
		{
			if (fragment == null)
			{
				fragment = new MuvTabsFragment();
			}
			AppPrefs.setNavigationSelectedItem(this, R.id.navigation_muv);
			isHomeSelected = false;
		}
		else if (itemId == R.id.navigation_theme)
		{
			final ThemeDialogFragment dialogFragment = new ThemeDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "theme");
		}
		else if (itemId == R.id.navigation_rate_app)
		{
			try
			{
				// Opens the store page through the market: scheme; if no app handles it,
				// startActivity throws and the exception is swallowed, so the tap only closes the
				// drawer.
				final String link = String.format("market://details?id=%s", AppConfig.getAppPackageName());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
			catch (Exception ignored)
			{
			}
		}
		else if (itemId == R.id.navigation_share_app)
		{
			// The share payload carries the app name and the web store link for this package; the
			// three trailing arguments are empty strings.
			Bundle bundle = AppUtils.createShareBundle(null, getString(R.string.app_name)
					, String.format("https://play.google.com/store/apps/details?id=%s", AppConfig.getAppPackageName()), "", "", "");
			new ShareBottomSheet().shareFromBundle(this, bundle, ShareTarget.ANDROID);
		}
		else if (itemId == R.id.navigation_settings)
		{
			try
			{
				// A failure to start settings is ignored, as with the rate item.
				startActivity(new Intent(this, SettingsActivity.class));
			}
			catch (Exception ignored)
			{

			}
		}

		if (fragment != null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Animations must be set before replace for them to apply to it; replace drops
			// whatever section was in content_frame and tags the new one so later calls can find
			// it.
			transaction.setCustomAnimations(R.anim.fade_in_fragment, R.anim.fade_out_fragment);
			transaction.replace(R.id.content_frame, fragment, "frag" + itemId);
			transaction.commit();

			// Home keeps the app name as its title, while the other four sections take their
			// drawer item's title. For example, choosing video shows that item's label. If the
			// menu lacks the item, the app name stays and nothing is checked.
			String title = getString(R.string.app_name);
			if (navItem != null)
			{
				if (itemId == R.id.navigation_bookmarks || itemId == R.id.navigation_video ||
						itemId == R.id.navigation_mub || itemId == R.id.navigation_muv)
				{
					title = String.valueOf(navItem.getTitle());
				}
				navItem.setChecked(true);
			}
			if (actionBar != null)
			{
				// An empty item title keeps the previous title rather than blanking it, while the
				// subtitle is always cleared.
				if (!TextUtils.isEmpty(title))
				{
					actionBar.setTitle(title);
				}
				actionBar.setSubtitle("");
			}
			// Brings the app bar back to full height in case the previous section left it
			// collapsed.
			expandAppBar();
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		selectNavigationItem(item.getItemId());
		return true;
	}

	public boolean hasShownRater = false;

	/**
	 * Back works in stages: an open drawer is closed first, any other section returns to home, and
	 * only on home does the rate check run. The first back press on home never leaves; it sets
	 * hasShownRater, so the next one reaches super.onBackPressed.
	 */
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
		{
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else if (!isHomeSelected)
		{
			selectNavigationItem(R.id.navigation_home);
		}
		else
		{
			if (hasShownRater)
			{
				super.onBackPressed();
				return;
			}
			// The popup flag is cleared before the rater logic runs, and this code only ever
			// clears it; StartActivity sets it again, so the check below runs once a launch.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_popup_app_rater", true))
			{
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_popup_app_rater", false).apply();

				if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_disable_app_rater", false))
				{
					// Only AppRater's context and dialog fields are used here; the prompt rules
					// run inline below.
					AppRater appRater = new AppRater(MyMainActivity.this);
					if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_disable_app_rater", false))
					{
						// Each pass adds one to the stored count, so 0 stored becomes 1 on the
						// first pass, and this new value is what the launch threshold is checked
						// against.
						long launchCount = PreferenceManager.getDefaultSharedPreferences(appRater.context)
								.getLong("app_rater_launch_count", 0L) + 1L;
						PreferenceManager.getDefaultSharedPreferences(appRater.context).edit()
								.putLong("app_rater_launch_count", launchCount).apply();

						long firstLaunch = PreferenceManager.getDefaultSharedPreferences(appRater.context)
								.getLong("app_rater_date_first_launch", 0L);
						// Zero means no first date was stored yet, so the current time is
						// recorded; with a wait of one day or more, the first pass therefore never
						// prompts.
						if (firstLaunch == 0L)
						{
							firstLaunch = System.currentTimeMillis();
							PreferenceManager.getDefaultSharedPreferences(appRater.context).edit()
									.putLong("app_rater_date_first_launch", firstLaunch).apply();
						}

						// negative remote values fall back to one day / one launch
						long daysConfig = RemoteConfig.getInstance().getLong("app_rater_days_until_prompt");
						long daysUntilPrompt = daysConfig < 0L ? 1L : daysConfig;
						long launchesConfig = RemoteConfig.getInstance().getLong("app_rater_launches_until_prompt");
						// Example: remote launches 3 and days 2, with a stored count of 2, gives a
						// count of 3 on this pass; the dialog then shows only if now is also at
						// least 2 × 86,400,000 = 172,800,000 ms past the first launch time.
						long launchesUntilPrompt = launchesConfig >= 0L ? launchesConfig : 1L;

						if (launchCount >= launchesUntilPrompt
								&& System.currentTimeMillis() >= TimeUnit.DAYS.toMillis(daysUntilPrompt) + firstLaunch)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(appRater.context);
							// Not cancelable, so back and outside taps leave it open; "not now"
							// just dismisses it without storing anything.
							builder.setCancelable(false);
							builder.setTitle(appRater.context.getString(R.string.apprater_rate_this_app));
							builder.setMessage(R.string.apprater_5_star_rating);
							// The rate action is delegated to RateClickListener with the AppRater,
							// and the built dialog is stored on appRater.dialog so that holder can
							// reach it.
							builder.setPositiveButton(R.string.apprater_rate, new RateClickListener(appRater));
							builder.setNegativeButton(R.string.apprater_not_now, (dialog, which) -> dialog.dismiss());
							(appRater.dialog = builder.create()).show();
						}
					}
				}
			}
			// Set whether or not a dialog appeared, so the rate check runs at most once per
			// activity instance.
			hasShownRater = true;
			// Posted on the main looper with a 3000 ms delay, holding a reference to this activity
			// until it runs.
			new Handler(Looper.getMainLooper()).postDelayed(new SwitchRunnable(this), 3000);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate and setContentView, so whatever it sets on the activity is in
		// place before the layout inflates.
		AppUtils.applyTheme(this, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Registered before MoPub initialization starts below, so the listener exists before the
		// completion flag can be written.
		AppPrefs.registerPreferenceListener(this, prefListener);

		appBarLayout = findViewById(R.id.appbar);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// actionBar and appBarLayout must be set before the restored section is selected below,
		// since selectNavigationItem sets the title and expands the bar through them.
		actionBar = getSupportActionBar();
		toolbar.setOnClickListener(new ScreenClickListener(this));

		final DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's navigation icon to the drawer; syncState matches the icon
		// to the drawer's current open state.
		final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		//LOAD NAV HEADER IMAGE
		try
		{
			// An empty remote URL loads the bundled header drawable, and a failed load shows the
			// same drawable. Any exception leaves the header as inflated.
			View headerView = navigationView.getHeaderView(0);
			if (headerView != null)
			{
				ImageView headerImage = headerView.findViewById(R.id.headerBgImage);
				String imageUrl = RemoteConfig.getInstance().getString("app_menu_header_image_url");
				RequestManager requestManager = Glide.with(this);
				Object model = TextUtils.isEmpty(imageUrl) ? Integer.valueOf(R.drawable.header) : imageUrl;
				requestManager.asDrawable()
						.load(model)
						.placeholder(R.color.drawer_header_image_placeholder)
						.error(R.drawable.header)
						.into(headerImage);
			}
		}
		catch (Exception ignored)
		{
		}


		//ITEM SELECTION
		int selectedNavItem = PreferenceManager.getDefaultSharedPreferences(this).getInt("navigation_selected_item", R.id.navigation_home);
		// Restores the section from the stored "navigation_selected_item" id, or home if none is
		// stored; a stored action id would run that action instead.
		selectNavigationItem(selectedNavItem);

		// The home id is handed to AppPrefs only after the restored section was applied, so the
		// restore above is unaffected.
		AppPrefs.setNavigationSelectedItem(this, R.id.navigation_home);

		//ADS
		if (!AppPrefs.isAdFree(this))
		{
			// The top slot's network is this remote string. "admob" and "facebook" build a view
			// here; any other value, "mopub" included, builds nothing, leaving MoPub to
			// loadBannerAds. An id that is empty after trim is replaced by a built-in default id.
			String networkName = RemoteConfig.getInstance().getString("default_banner_ads_main_activity_top");
			switch (networkName)
			{
				case "admob":
					admobTopBanner = new com.google.android.gms.ads.AdView(this);
					String bannerIdAdmob = RemoteConfig.getInstance().getString("admob_banner_id_main_activity_top");
					bannerIdAdmob = TextUtils.isEmpty(bannerIdAdmob.trim()) ? "ca-app-pub-3940256099942544/6300978111" : bannerIdAdmob;
					// The last argument is false for the top slot and true for the bottom one,
					// matching the Facebook and MoPub loader calls.
					AdLoader.loadAdmobBanner(this, admobTopBanner, bannerIdAdmob, true, false);
					break;
				case "facebook":
					String bannerIdFacebook = RemoteConfig.getInstance().getString("facebook_banner_id_main_activity_top");
					bannerIdFacebook = TextUtils.isEmpty(bannerIdFacebook.trim()) ? "FACEBOOK_BANNER_TOP_PLACEMENT_ID" : bannerIdFacebook;
					// Tablets get the 90-high banner size, and phones the 50-high one.
					AdSize size = AppUtils.isTablet(this) ?
							AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
					facebookTopBanner = new AdView(this, bannerIdFacebook, size);
					AdLoader.loadFacebookBanner(this, facebookTopBanner, false);
					break;
			}
		}
		if (!AppPrefs.isAdFree(this))
		{
			// Same rules as the top slot, read from the bottom slot's keys.
			String networkName = RemoteConfig.getInstance().getString("default_banner_ads_main_activity");
			switch (networkName)
			{
				case "admob":
					admobBottomBanner = new com.google.android.gms.ads.AdView(this);
					String bannerIdAdmob = RemoteConfig.getInstance().getString("admob_banner_id_main_activity");
					bannerIdAdmob = TextUtils.isEmpty(bannerIdAdmob.trim()) ? "ca-app-pub-3940256099942544/6300978111" : bannerIdAdmob;
					AdLoader.loadAdmobBanner(this, admobBottomBanner, bannerIdAdmob, true, true);
					break;
				case "facebook":
					String bannerIdFacebook = RemoteConfig.getInstance().getString("facebook_banner_id_main_activity");
					bannerIdFacebook = TextUtils.isEmpty(bannerIdFacebook.trim()) ? "FACEBOOK_BANNER_PLACEMENT_ID" : bannerIdFacebook;
					AdSize size = AppUtils.isTablet(this) ?
							AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
					facebookBottomBanner = new AdView(this, bannerIdFacebook, size);
					AdLoader.loadFacebookBanner(this, facebookBottomBanner, true);
					break;
			}
		}
		// MoPub starts once; its completion stores "mopub_sdk_initialized", which prefListener
		// answers by loading the MoPub banners and the interstitial.
		if (!MoPub.isSdkInitialized())
		{
			// The SDK is configured with the banner id from AppConfig; if it is already running,
			// this block is skipped and no flag is written.
			MoPub.initializeSdk(this, new SdkConfiguration.Builder(AppConfig.getMopubBannerId()).build(),
					() -> PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mopub_sdk_initialized", true).apply());
		}
		// Called directly because an SDK that was already initialized produces no new flag write
		// from this activity; it builds only MoPub banners whose slot is set to "mopub".
		loadBannerAds();
		// Interstitials load either here or on each resume, never both, depending on
		// loadInterstitialOnCreate.
		if (AppConfig.isInterstitialEnabled() && AppConfig.loadInterstitialOnCreate())
		{
			loadInterstitialAd();
		}
	}

	/**
	 * Releases the ad objects: each banner view is destroyed and its slot container emptied,
	 * Facebook and MoPub interstitials are destroyed and cleared, and the preference listener is
	 * unregistered after super.onDestroy.
	 */
	@Override
	public void onDestroy()
	{
		if (admobTopBanner != null)
		{
			admobTopBanner.destroy();
		}
		if (facebookTopBanner != null)
		{
			facebookTopBanner.destroy();
			facebookTopBanner = null;
		}
		if (mopubTopBanner != null)
		{
			mopubTopBanner.destroy();
			mopubTopBanner = null;
		}
		RelativeLayout layoutTop = findViewById(R.id.bannerLayoutTop);
		if (layoutTop != null)
		{
			layoutTop.removeAllViews();
		}
		if (admobBottomBanner != null)
		{
			admobBottomBanner.destroy();
		}
		if (facebookBottomBanner != null)
		{
			facebookBottomBanner.destroy();
			facebookBottomBanner = null;
		}
		if (mopubBottomBanner != null)
		{
			mopubBottomBanner.destroy();
			mopubBottomBanner = null;
		}
		RelativeLayout layoutBottom = findViewById(R.id.bannerLayoutBottom);
		if (layoutBottom != null)
		{
			layoutBottom.removeAllViews();
		}
		if (facebookInterstitial != null)
		{
			facebookInterstitial.destroy();
			facebookInterstitial = null;
		}
		if (mopubInterstitial != null)
		{
			mopubInterstitial.destroy();
			mopubInterstitial = null;
		}
		super.onDestroy();

		AppPrefs.unregisterPreferenceListener(this, prefListener);
	}

	/**
	 * Runs each time the menu is shown or invalidated, so visibility follows the current remote
	 * config and the icon follows the stored layout. An item may be absent from the current menu,
	 * hence the null checks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem feedSearchItem = menu.findItem(R.id.action_entry_search);
		if (feedSearchItem != null)
		{
			AppUtils.tintMenuItem(this, feedSearchItem);
			feedSearchItem.setVisible(RemoteConfig.getInstance().getBoolean("is_show_feed_search_button"));
		}
		MenuItem layoutToggle = menu.findItem(R.id.action_toggle_layout);
		if (layoutToggle != null)
		{
			String currentLayout = AppPrefs.getLayoutType(this);
			// The icon shows the layout the toggle will switch to next: compact shows grid, grid
			// shows large, and large shows the list icon for compact. This matches the cycle in
			// onOptionsItemSelected; an unknown layout keeps the menu's own icon.
			if ("layout_type_compact".equals(currentLayout))
			{
				layoutToggle.setIcon(R.drawable.ic_layout_grid);
			}
			else if ("layout_type_grid".equals(currentLayout))
			{
				layoutToggle.setIcon(R.drawable.ic_layout_large);
			}
			else if ("layout_type_large".equals(currentLayout))
			{
				layoutToggle.setIcon(R.drawable.ic_layout_list);
			}
			AppUtils.tintMenuItem(this, layoutToggle);
			layoutToggle.setVisible(RemoteConfig.getInstance().getBoolean("is_enable_layout_toggle"));
		}
		MenuItem searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null)
		{
			AppUtils.tintMenuItem(this, searchItem);
		}
		MenuItem searchViewItem = menu.findItem(R.id.action_search_view);
		if (searchViewItem != null)
		{
			AppUtils.tintMenuItem(this, searchViewItem);
		}
		MenuItem favorite = menu.findItem(R.id.action_favorite);
		if (favorite != null)
		{
			AppUtils.tintMenuItem(this, favorite);
		}
		MenuItem recent = menu.findItem(R.id.action_recent_watched);
		if (recent != null)
		{
			AppUtils.tintMenuItem(this, recent);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		// Only AdMob banners get pause and resume calls; the other networks' views are left as
		// they are.
		super.onResume();
		if (admobTopBanner != null)
		{
			admobTopBanner.resume();
		}
		if (admobBottomBanner != null)
		{
			admobBottomBanner.resume();
		}

		// Rechecked on every resume, so module preferences changed elsewhere show in the drawer on
		// return.
		updateNavigationVisibility();

		if (AppConfig.isInterstitialEnabled())
		{
			// With loading on create turned off, every resume retries, but loadInterstitialAd does
			// no reload while isInterstitialLoaded is true.
			if (!AppConfig.loadInterstitialOnCreate())
			{
				loadInterstitialAd();
			}
		}
	}

	@Override
	public void onPause()
	{
		if (admobTopBanner != null)
		{
			admobTopBanner.pause();
		}
		if (admobBottomBanner != null)
		{
			admobBottomBanner.pause();
		}
		super.onPause();
	}

	@Override
	public void onTabArgsReady(Bundle args)
	{
		// The args are not used; any tab request switches to the bookmarks section.
		// Its page type follows the layout, so a bookmarks page already shown is built anew.
		Fragment bookmarks = getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_bookmarks);
		// commitNow removes the old fragment synchronously, so the tag lookup inside
		// selectNavigationItem finds nothing and builds a new bookmarks fragment at once.
		if (bookmarks != null)
		{
			getSupportFragmentManager().beginTransaction().remove(bookmarks).commitNow();
		}
		selectNavigationItem(R.id.navigation_bookmarks);
		// Rebuilds the menu so onPrepareOptionsMenu refreshes the layout icon.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_entry_search)
		{
			Intent intent = new Intent();
			intent.setClass(this, EntrySearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			return true;
		}
		else if (item.getItemId() == R.id.action_toggle_layout)
		{
			// Cycles compact to grid, grid to large, and large back to compact; an unknown stored
			// layout stays unchanged, yet the tap is still reported as handled.
			String nextLayout = null;
			String layout = AppPrefs.getLayoutType(this);
			if ("layout_type_compact".equals(layout))
			{
				nextLayout = "layout_type_grid";
			}
			else if ("layout_type_grid".equals(layout))
			{
				nextLayout = "layout_type_large";
			}
			else if ("layout_type_large".equals(layout))
			{
				nextLayout = "layout_type_compact";
			}
			if (nextLayout != null)
			{
				AppPrefs.setLayoutType(this, nextLayout);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds each MoPub banner at most once per activity. The slot must be set to "mopub", ads
	 * must be on, and the SDK must be ready; a non-null field stops a second build, so a later
	 * call builds only the slots still missing.
	 */
	public final void loadBannerAds()
	{
		if (!AppPrefs.isAdFree(this) && "mopub".equals(RemoteConfig.getInstance().getString("default_banner_ads_main_activity_top"))
				&& MoPub.isSdkInitialized() && mopubTopBanner == null)
		{
			mopubTopBanner = new MoPubView(this);
			String bannerId = RemoteConfig.getInstance().getString("mopub_banner_id_main_activity_top");
			bannerId = TextUtils.isEmpty(bannerId.trim()) ? "b195f8dd8ded45fe847ad89ed1d016da" : bannerId;
			AdLoader.loadMopubBanner(this, mopubTopBanner, bannerId, false);
		}
		if (!AppPrefs.isAdFree(this) && "mopub".equals(RemoteConfig.getInstance().getString("default_banner_ads_main_activity"))
				&& MoPub.isSdkInitialized() && mopubBottomBanner == null)
		{
			mopubBottomBanner = new MoPubView(this);
			String bannerId = RemoteConfig.getInstance().getString("mopub_banner_id_main_activity");
			bannerId = TextUtils.isEmpty(bannerId.trim()) ? "b195f8dd8ded45fe847ad89ed1d016da" : bannerId;
			AdLoader.loadMopubBanner(this, mopubBottomBanner, bannerId, true);
		}
	}

	/**
	 * Builds the MoPub interstitial once and reuses it for later loads. Nothing happens unless the
	 * interstitial network is "mopub", the SDK is ready and no ad is already loaded.
	 */
	public final void loadMopubInterstitial()
	{
		if (!AppPrefs.isAdFree(this) && !isInterstitialLoaded()
				&& "mopub".equals(AppConfig.getInterstitialNetwork())
				&& MoPub.isSdkInitialized())
		{
			if (mopubInterstitial == null)
			{
				String interstitialId = RemoteConfig.getInstance().getString("mopub_interstitial_id_main_activity");
				interstitialId = TextUtils.isEmpty(interstitialId.trim()) ? "24534e1901884e398f1253216226017e" : interstitialId;
				mopubInterstitial = new MoPubInterstitial(this, interstitialId);
			}

			AdLoader.loadMopubInterstitial(this, mopubInterstitial);
		}
	}

	/**
	 * Loads for the configured network when ads are on and none is ready. AdMob loads through a
	 * static call whose result goes to MainInterstitialLoadCallback, which is given this activity.
	 * Facebook replaces any old instance with a fresh one each time. The closing call covers
	 * "mopub" and does nothing for other networks because of its own checks.
	 */
	public final void loadInterstitialAd()
	{
		if (!AppPrefs.isAdFree(this) && !isInterstitialLoaded())
		{
			String networkName = AppConfig.getInterstitialNetwork();
			switch (networkName)
			{
				case "admob":
					String adUnitIdAdmob = RemoteConfig.getInstance().getString("admob_interstitial_id_main_activity");
					adUnitIdAdmob = TextUtils.isEmpty(adUnitIdAdmob.trim()) ? "ca-app-pub-3940256099942544/1033173712" : adUnitIdAdmob;
					AdRequest adRequest = new AdRequest.Builder().build();
					com.google.android.gms.ads.interstitial.InterstitialAd.load(this, adUnitIdAdmob, adRequest, new MainInterstitialLoadCallback(this));
					break;
				case "facebook":
					if (facebookInterstitial != null)
					{
						facebookInterstitial.destroy();
						facebookInterstitial = null;
					}
					String placementIdFacebook = RemoteConfig.getInstance().getString("facebook_interstitial_id_main_activity");
					placementIdFacebook = TextUtils.isEmpty(placementIdFacebook.trim()) ? "FACEBOOK_INTERSTITIAL_PLACEMENT_ID" : placementIdFacebook;
					facebookInterstitial = new InterstitialAd(this, placementIdFacebook);
					AdLoader.loadFacebookInterstitial(this, facebookInterstitial);
					break;
			}
		}
		loadMopubInterstitial();
	}

	/**
	 * Only the configured network is checked: a ready Facebook ad counts as false when the network
	 * is "admob", and any unlisted name gives false.
	 */
	public boolean isInterstitialLoaded()
	{
		String networkName = AppConfig.getInterstitialNetwork();
		boolean isLoaded = false;
		switch (networkName)
		{
			case "admob":
				isLoaded = admobInterstitial != null;
				break;
			case "facebook":
				isLoaded = facebookInterstitial != null && facebookInterstitial.isAdLoaded();
				break;
			case "mopub":
				isLoaded = mopubInterstitial != null && mopubInterstitial.isReady();
				break;
		}
		return isLoaded;
	}

	public void showInterstitialAd()
	{
		String networkName = AppConfig.getInterstitialNetwork();
		switch (networkName)
		{
			case "admob":
				if (admobInterstitial != null)
				{
					// The callback clears the field as soon as the ad is on screen, so
					// isInterstitialLoaded turns false and the next load can proceed; dismissal
					// and show failures are passed on to AdLoader.
					admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback()
					{
						@Override
						public void onAdShowedFullScreenContent()
						{
							admobInterstitial = null;
							AdLoader.onInterstitialShown(MyMainActivity.this);
						}

						@Override
						public void onAdDismissedFullScreenContent()
						{
							AdLoader.onInterstitialDismissed(MyMainActivity.this);
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError)
						{
							AdLoader.onInterstitialFailedToShow(MyMainActivity.this);
						}
					});
					admobInterstitial.show(this);
				}
				break;
			case "facebook":
				// For Facebook and MoPub, show is skipped unless the ad reports itself loaded or
				// ready, so a call before loading does nothing.
				if (facebookInterstitial != null && facebookInterstitial.isAdLoaded())
				{
					facebookInterstitial.show();
				}
				break;
			case "mopub":
				if (mopubInterstitial != null && mopubInterstitial.isReady())
				{
					mopubInterstitial.show();
				}
				break;
		}
	}

	public void expandAppBar()
	{
		if (appBarLayout != null)
		{
			appBarLayout.setExpanded(true, true);
		}
	}

	public final void updateNavigationVisibility()
	{
		// The drawer menu must contain all three items, since findItem is used without a null
		// check; video and mub stay hidden while their preference is unset.
		NavigationView navView = findViewById(R.id.nav_view);
		if (navView != null)
		{
			navView.getMenu().findItem(R.id.navigation_video).setVisible(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("enable_video_module", false));
			navView.getMenu().findItem(R.id.navigation_mub).setVisible(PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("enable_mub_module", false));
			navView.getMenu().findItem(R.id.navigation_muv).setVisible(AppPrefs.isMuvModuleEnabled(this));
		}
	}
}
