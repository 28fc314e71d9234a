/*
 * Shows a tab of feed entries in a swipe-to-refresh staggered grid, and can wrap the entry adapter
 * in a MoPub adapter that inserts native ads. onCreateView inflates the small or large layout and
 * builds the entry adapter; onViewCreated then picks the plain or ad-wrapped adapter, attaches the
 * view model's entry list and background-work observers, and triggers the first refresh. Taps
 * reach onEntryClick, which maps the adapter position past any ads and builds a bundle. It then
 * shows the host's interstitial or calls openEntry. A tab whose "position" argument is 2 gets no
 * pull-to-refresh and no refreshing at all, and always opens the single-layout detail screen.
 */
package app.feed.entry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import listeners.FragmentEventListener;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.view.AutoFitStagGridRecyclerView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import analytics.Analytics;
import com.soldenix.app.remoteconfig.RemoteConfig;
import app.dispatch.PostsObserver;
import app.feed.adapter.EntryGridAdapter;
import app.model.FeedEntry;
import viewmodels.EntryViewModel;
import app.prefs.PreferenceChangeListener;

import java.util.EnumSet;
import java.util.Objects;

/**
 * Acts as its own pull-to-refresh listener and as the entry adapter's tap callback.
 */
public class EntryGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EntryGridAdapter.EntryCallback {

    public static final int DEFAULT_INDEX = 0;

    public SwipeRefreshLayout refreshLayout;
    public AutoFitStagGridRecyclerView gridRecyclerView;

    public EntryGridAdapter gridAdapter;
    public EntryViewModel viewModel;
    public MoPubRecyclerAdapter adRecyclerAdapter;
    public RequestParameters adRequestParameters;

    public View emptyView;
    /**
     * Holds the bundle of the entry last tapped and not yet opened; onEntryClick sets it and
     * openEntry clears it after launching.
     */
    public Bundle pendingBundle = null;
    /**
     * Registered in onResume and unregistered in onDestroyView; keeping one final instance means
     * both calls receive the same object.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    /**
     * Built in a field initializer, so registration happens when the fragment is constructed,
     * before it is created, as the Activity Result API requires; results go to a
     * FragmentEventListener built on this fragment.
     */
    public final ActivityResultLauncher<Intent> activityLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FragmentEventListener(this));

    /**
     * Maps an adapter position to the entry it shows. When ads are inserted, the ad adapter
     * converts the position first; for example, with one ad above it, adapter position 5 becomes
     * data position 4. Any failure in the data set lookup, such as an out-of-range position or a
     * missing adapter, returns null instead of throwing.
     */
    public final FeedEntry getEntry(final int position) {
        FeedEntry feedEntry = null;
        try {
            int pos = position;
            try {
                // If the mapping fails, the unmapped position is kept rather than giving up.
                if (adRecyclerAdapter != null) pos = adRecyclerAdapter.getOriginalPosition(position);
            } catch (Exception ignored) {
            }
            feedEntry = gridAdapter.dataSet.getItem(pos);
        } catch (Exception ignored) {
        }
        return feedEntry;
    }

    /**
     * Opens the single-layout detail screen when the config asks for it or the "position" argument
     * is 2, and EntryDetailsActivity otherwise. The whole bundle is forwarded under "i_bundle",
     * and pendingBundle is cleared once the launch is issued.
     */
    public final void openEntry(final Bundle bundle) {

        final Intent intent = new Intent();
        final int position = bundle.getInt("position");
        final int id = bundle.getInt("entry_id");
        final String entryTitle = bundle.getString("title");
        final String url = bundle.getString("b_url");

        // Objects.equals boxes position and compares it with 2, so it behaves like position == 2.
        if (AppConfig.isSingleEntryDetailLayout() || Objects.equals(position, 2)) {
            intent.setClass(requireContext(), EntryDetailActivity.class);
            intent.putExtra("is_single_layout", true);
        } else {
            intent.setClass(requireContext(), EntryDetailsActivity.class);
        }

        intent.putExtra("i_bundle", bundle);
        Analytics.logEntryOpen(requireContext(), entryTitle, url, "x_EntryGridFragment_x");

        // No launch options are passed.
        activityLauncher.launch(intent, null);
        pendingBundle = null;
    }

    /**
     * Requests native ads for the wrapped grid and does nothing while no ad adapter exists, that
     * is, when ads are disabled or the view was destroyed. true starts a first load and false
     * refreshes ads already placed; the request parameters are used once onViewCreated has built
     * them. Any exception is swallowed.
     */
    public final void loadNativeAds(boolean isNewRequest) {

        try {
            if (adRecyclerAdapter != null) {

                String adUnitId = RemoteConfig.getInstance().getString("mopub_native_id_entry_grid");
                // A blank remote ad unit id falls back to the placeholder constant.
                if (TextUtils.isEmpty(adUnitId.trim()))
                    adUnitId = "YOUR_MOPUB_NATIVE_AD_UNIT_ID";

                if (isNewRequest) {
                    // This will request ads from the MoPub Marketplace and move ad placements as necessary.
                    if (adRequestParameters != null)
                        adRecyclerAdapter.loadAds(adUnitId, adRequestParameters);
                    else
                        adRecyclerAdapter.loadAds(adUnitId);
                } else {
                    if (adRequestParameters != null)
                        adRecyclerAdapter.refreshAds(adUnitId, adRequestParameters);
                    else
                        adRecyclerAdapter.refreshAds(adUnitId);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Destroys the ad adapter and nulls it, so later getEntry and loadNativeAds calls skip ad
     * handling. Also unregisters the listener registered in onResume, keeping the pair balanced.
     */
    @Override
    public void onDestroyView() {

        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
            adRecyclerAdapter = null;
        }

        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh indicator is hidden 250 ms later on the animation timeline, not immediately.
        stopRefreshingDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Setup the grid view
        int position = requireArguments().getInt("position");
        // The default of -1 marks "no feed", so the feedId <= 0 check below treats the tab as a
        // category list.
        int feedId = requireArguments().getInt("feed_id", -1);
        boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");
        boolean isEnableNativeAdForList = AppConfig.isShowNativeEntryList(requireContext());

        // On a category tab that is neither position 2 nor a refresh category, the remote flag
        // replaces the local switch when that switch is on, so ads show only if both are on. A
        // local switch that is off stays off.
        if (!Objects.equals(position, 2) && feedId <= 0 && !isRefreshCategory && isEnableNativeAdForList)
            isEnableNativeAdForList = (RemoteConfig.getInstance().getBoolean("show_natives_entry_list_categories"));

        if (isEnableNativeAdForList) {

            final FragmentActivity activity = requireActivity();
            // The entry adapter was built in onCreateView, which runs before this method.
            final EntryGridAdapter gridAdapter = this.gridAdapter;

            try {
                final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                );

                // Make Location = null and Keywords = "" to exclude it
                adRequestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(desiredAssets)
                        .build();

                // Instantiate an adapter that wraps another adapter to insert ads in the correct positions.
                final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = new MoPubNativeAdPositioning.MoPubServerPositioning();
                // The MoPub adapter wraps the entry adapter and takes its ad positions from the
                // server.
                adRecyclerAdapter = new MoPubRecyclerAdapter(activity, gridAdapter, adPositioning);

                int fbTemplate = R.layout.native_ad_facebook_card_small;
                int adTemplate = R.layout.native_ad_admob_card_small;
                int mpTemplate = R.layout.native_ad_static_mopub_card_small;

                // Uses the same preference that onCreateView uses for the item layout, so the ad
                // cards match the size of the entries.
                if ("layout_type_large".equals(AppPrefs.getEntryLayoutType(requireContext()))) {
                    fbTemplate = R.layout.native_ad_facebook_card_large;
                    adTemplate = R.layout.native_ad_admob_card_large;
                    mpTemplate = R.layout.native_ad_static_mopub_card_large;
                }

                // Renderers for the Facebook, AdMob and MoPub native ads
                FacebookAdRenderer fbAdRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(fbTemplate)
                                .textId(R.id.native_ad_body)
                                .mediaViewId(R.id.native_ad_media)
                                .adIconViewId(R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                                .advertiserNameId(R.id.native_ad_title)
                                .callToActionId(R.id.native_ad_call_to_action)
                                .build());

                GooglePlayServicesAdRenderer adPlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
                        new GooglePlayServicesViewBinder.Builder(adTemplate)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(mpTemplate)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .mainImageId(R.id.native_main_image)
                                .iconImageId(R.id.native_icon_image)
                                .callToActionId(R.id.native_cta)
                                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                .build());

                // Each renderer pairs one network's native ad with its template; registering all
                // three lets ads from any of these networks be drawn.
                adRecyclerAdapter.registerAdRenderer(fbAdRenderer);
                adRecyclerAdapter.registerAdRenderer(adPlayServicesAdRenderer);
                adRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

                // Set the AutoFitStagGridRecyclerView to the layout
                setupGrid(adRecyclerAdapter);
                loadNativeAds(true);

            } catch (Exception e) {
                // Any failure during ad setup falls back to the plain entry adapter without ads.
                setupGrid(this.gridAdapter);
            }
        } else {
            setupGrid(this.gridAdapter);
        }

        // Observe the posts
        viewModel = new ViewModelProvider(this).get(EntryViewModel.class);
        // Must run before refreshEntries at the end of this method, which does nothing while
        // viewModel is null.
        viewModel.init(requireArguments());
        viewModel.entries.observe(getViewLifecycleOwner(), new PostsObserver(this));

        // Observer for refresh category or feed working background states
        final int catId = requireArguments().getInt("cat_id");
        // The work tag is formed by appending the id; for example, category 3 gives
        // "tag_cat_feeds_refresh_work3". cat_id defaults to 0 when absent, and kind 0 marks this
        // as the category observer.
        viewModel.getWorkInfos("tag_cat_feeds_refresh_work" + catId)
                .observe(getViewLifecycleOwner(), new GridWorkStateObserver(this, catId, 0));

        // Unlike the earlier read in this method, this one defaults to 0, so a tab without a feed
        // observes "tag_feed_refresh_work0"; kind 1 marks the feed observer.
        final int workFeedId = requireArguments().getInt("feed_id");
        viewModel.getWorkInfos("tag_feed_refresh_work" + workFeedId)
                .observe(getViewLifecycleOwner(), new GridWorkStateObserver(this, workFeedId, 1));

        // Refresh data (true = initial load, false = user refresh)
        refreshEntries(true);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the scroll state saved in onSaveInstanceState. This is skipped when there is no saved state, no
        // grid or no layout manager.
        if (savedInstanceState != null && gridRecyclerView != null) {
            if (gridRecyclerView.getLayoutManager() != null) {
                Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable("parcelable.recycler.layout");
                gridRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
            }
        }
    }

    /**
     * Keys this fragment reads from requireArguments(): position, feed_id, cat_id, is_category and
     * is_refresh_category.
     */
    public static EntryGridFragment newInstance(Bundle bundle) {

        EntryGridFragment fragment = new EntryGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Starts a background refresh for this tab. On the first load it refreshes each feed or
     * category at most once, guided by the stored refreshed flags; a user pull also refreshes the
     * ads and skips those checks. Tabs at position 2 are never refreshed. Example: a first load
     * with no feed_id, is_refresh_category true and category 7 not yet refreshed falls through to
     * refreshCategory(7, isCategory).
     */
    public final void refreshEntries(final boolean isInitialLoad) {

        // Ads are refreshed on a user pull even when the view model is missing.
        if (!isInitialLoad) loadNativeAds(false);

        if (viewModel != null) {

            final int position = requireArguments().getInt("position");
            final int feedId = requireArguments().getInt("feed_id", -1);
            final int catId = requireArguments().getInt("cat_id", -1);
            final boolean isCategory = requireArguments().getBoolean("is_category");
            final boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");

            if (isInitialLoad) {
                if (Objects.equals(position, 2)) {
                    return;
                } else if (feedId > 0) {
                    if (AppPrefs.isFeedRefreshed(requireContext(), feedId)) return;
                    viewModel.refreshFeed(feedId);
                    return;
                } else if (!isRefreshCategory || AppPrefs.isCategoryRefreshed(requireContext(), catId)) {
                    return;
                }
            } else {
                if (Objects.equals(position, 2)) {
                    return;
                } else if (feedId > 0) {
                    viewModel.refreshFeed(feedId);
                    return;
                }
            }
            // Reached on a user pull of a non-feed tab, or on the first load of a refresh category
            // that has not been refreshed.
            viewModel.refreshCategory(catId, isCategory);
        }
    }

    /**
     * Posts a GridRefreshRunnable of kind 0 on the refresh layout's animation timeline after 250
     * ms; skipped before the view exists.
     */
    public final void stopRefreshingDelayed() {
        if (refreshLayout != null)
            refreshLayout.postOnAnimationDelayed(new GridRefreshRunnable(this, 0), 250L);
    }

    /**
     * Takes an adapter position, which counts any inserted ads.
     */
    public final void scrollToPosition(int position) {
        if (gridRecyclerView != null)
            gridRecyclerView.scrollToPosition(position);
    }

    /**
     * Called by the adapter when an entry is tapped. The entry's bundle (the tab's arguments plus
     * the entry) is kept as pendingBundle, so it can still be opened once an interstitial closes.
     */
    @Override
    public void onEntryClick(int position) {
        FeedEntry entry = getEntry(position);
        if (entry != null) {
            // Copies the tab's arguments, so adding the entry keys leaves the fragment's own
            // arguments unchanged.
            Bundle bundle = new Bundle(requireArguments());
            bundle.putInt("entry_id", entry.id);
            bundle.putString("title", entry.title);
            bundle.putString("b_url", entry.link);
            pendingBundle = bundle;

            // The host must be MyMainActivity, or the cast throws ClassCastException.
            MyMainActivity activity = (MyMainActivity) requireActivity();
            if (activity.isInterstitialLoaded()) {
                activity.showInterstitialAd();
            } else {
                openEntry(pendingBundle);
            }
        }
    }

    @Override
    public void onRefresh() {
        // false marks a user-triggered refresh, which also refreshes the ads and skips the
        // once-only checks.
        refreshEntries(false);
    }

    /**
     * Needs gridRecyclerView and emptyView from onCreateView; onViewCreated calls it once, with
     * either the ad-wrapped or the plain adapter.
     */
    public final void setupGrid(RecyclerView.Adapter adapter) {

        gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
        gridRecyclerView.setAdapter(adapter);
        gridRecyclerView.setEmptyView(emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layout = R.layout.fragment_entry_grid;
        int gridItem = R.layout.list_item_entry_grid;

        // The layout preference picks both the fragment layout and the grid item layout; any value
        // other than layout_type_large keeps the small pair.
        if ("layout_type_large".equals(AppPrefs.getEntryLayoutType(requireContext()))) {
            layout = R.layout.fragment_entry_large;
            gridItem = R.layout.list_item_entry_large;
        }

        View rootView = inflater.inflate(layout, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        gridRecyclerView = rootView.findViewById(R.id.entry_grid);
        emptyView = rootView.findViewById(R.id.empty_view);

        refreshLayout.setColorSchemeResources(AppUtils.getRefreshColorRes(requireActivity(), true));
        refreshLayout.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColorRes(requireActivity(), false));
        refreshLayout.setOnRefreshListener(this);

        // Built here, before onViewCreated, which may wrap it in the ad adapter.
        gridAdapter = new EntryGridAdapter(requireActivity(), gridItem, this);

        // Determine if refresh indicator should be shown or not
        int position = requireArguments().getInt("position");
        // Tabs at position 2 get no pull-to-refresh, matching refreshEntries, which never
        // refreshes them.
        refreshLayout.setEnabled(!Objects.equals(position, 2));

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Skipped before the view exists, which leaves nothing for onViewStateRestored to restore.
        if (gridRecyclerView != null) {
            if (gridRecyclerView.getLayoutManager() != null) {
                // Saved under the key that onViewStateRestored reads back.
                Parcelable listState = gridRecyclerView.getLayoutManager().onSaveInstanceState();
                outState.putParcelable("parcelable.recycler.layout", listState);
            }
        }
    }
}
