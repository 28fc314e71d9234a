/*
 * Shows one tab's list of feed entries from an EntryViewModel, optionally wrapped in a MoPub ad
 * adapter that places native ads between the entries. The fragment's arguments (position, feed_id,
 * cat_id, is_category, is_refresh_category) decide which detail screen opens, whether
 * pull-to-refresh is on, whether ads are requested and what loadFeed refreshes. onCreateView
 * builds entryAdapter, and onViewCreated then wraps it, creates the view model and observes the
 * entries and the refresh work through handler objects. Adapter positions pass through getEntry to
 * undo ad offsets. A tapped entry waits in pendingBundle so it can still be opened after an
 * interstitial.
 */
package app.feed.entry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.adapter.EntryListAdapter;
import analytics.Analytics;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import app.model.FeedEntry;
import com.soldenix.app.remoteconfig.RemoteConfig;
import viewmodels.EntryViewModel;

import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Objects;

public class EntryListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, EntryListAdapter.Callbacks {

    public static final int INITIAL_POSITION = 0;

    /**
     * The list that shows emptyView when its adapter has no rows; it is set in onCreateView and
     * given its adapter in setupList.
     */
    public RecyclerEmptyErrorView entryList;
    public SwipeRefreshLayout swipeRefreshLayout;
    public EntryListAdapter entryAdapter;
    public EntryViewModel feedViewModel;
    public View emptyView;

    /**
     * Non-null only while native ads are in use: set in onViewCreated, and set back to null when
     * ad setup throws or in onDestroyView. getEntry and loadAds check it before any ad work.
     */
    public MoPubRecyclerAdapter adAdapter;
    /**
     * Built once in onViewCreated; when it is null, loadAds falls back to the overloads that take
     * only the ad unit id.
     */
    public RequestParameters adRequestParameters;

    /**
     * Bundle of the last tapped entry, held while an interstitial may be showing; openEntry resets
     * it to null.
     */
    public Bundle pendingBundle = null;

    /**
     * Registered in onResume and removed in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /**
     * A field initializer, so registration happens before the fragment is started, as
     * registerForActivityResult requires. Results go to EntryResultHandler with selector 1, while
     * the entries observer uses 0.
     */
    public final ActivityResultLauncher<Intent> entryDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new EntryResultHandler(this, 1));

    /**
     * Method to return the entry at the given list position
     */
    public final FeedEntry getEntry(int position) {
        // Starts as null and stays null if any step throws, so callers get null instead of an
        // exception for a position that cannot be resolved.
        FeedEntry entry = null;
        try {
            // translate the position of the ad adapter into the position of the entry adapter
            try {
                if (adAdapter != null) {
                    // Undoes the ad offset: with one ad shown above it, list position 5 maps to
                    // entry 4. If the mapping throws, the raw position is used as it is.
                    position = adAdapter.getOriginalPosition(position);
                }
            } catch (Exception ignored) {
            }
            entry = entryAdapter.dataSet.getItem(position);
        } catch (Exception ignored) {
        }
        return entry;
    }

    /**
     * Method to open the currently selected entry
     */
    public final void openEntry(@NonNull Bundle itemBundle) {

        Intent intent = new Intent();

        // getInt returns 0 for a missing key, so a bundle without "position" is treated as tab 0.
        int position = itemBundle.getInt("position");
        int entryId = itemBundle.getInt("entry_id");
        String title = itemBundle.getString("title");
        String url = itemBundle.getString("b_url");

        // Tab position 2 always uses the single-layout detail screen, as does the global config
        // switch; every other case goes to EntryDetailsActivity.
        if (AppConfig.isSingleEntryDetailLayout() || Objects.equals(position, 2)) {
            // the single entry detail view
            intent.setClass(requireContext(), EntryDetailActivity.class);
            intent.putExtra("is_single_layout", true);
        } else // the conventional entry detail view
            intent.setClass(requireContext(), EntryDetailsActivity.class);

        // The whole bundle, including the tab arguments copied in onEntryClick, is passed on as
        // one extra.
        intent.putExtra("i_bundle", itemBundle);

        // send log via analytics
        Analytics.logEntryOpen(requireContext(), title, url,
                "x_EntryListFragment_x");


        // The result is handled by the EntryResultHandler registered with entryDetailLauncher.
        entryDetailLauncher.launch(intent, null);

        // Cleared so the same pending entry cannot be opened a second time from this bundle.
        pendingBundle = null;
    }

    /**
     * Method to setup the list with the given adapter
     */
    public final void setupList(RecyclerView.Adapter adapter) {

        // set the layout manager
        RecyclerView.LayoutManager layoutManager;

        // Called once from onViewCreated, with either the ad adapter or the plain entry adapter;
        // the empty view is attached after the adapter is set.
        layoutManager = new LinearLayoutManager(requireContext());
        entryList.setLayoutManager(layoutManager);
        entryList.setItemAnimator(new DefaultItemAnimator());
        entryList.setAdapter(adapter);
        // set empty view if there is no data in the view
        entryList.setEmptyView(emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_entry_list,
                container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        entryList = rootView.findViewById(R.id.entry_list);
        emptyView = rootView.findViewById(R.id.empty_view);

        // SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(AppUtils.getRefreshColorRes(requireActivity(), true));
        // the background of the indicator circle
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(AppUtils.getRefreshColorRes(requireActivity(), false));
        swipeRefreshLayout.setOnRefreshListener(this);

        // Created here rather than in onViewCreated, because onViewCreated wraps this instance in
        // the ad adapter; this fragment receives the click callbacks.
        entryAdapter = new EntryListAdapter(requireActivity(), R.layout.list_item_entry_compact, this);
        // PREVENT stops the RecyclerView from restoring its saved scroll state with this adapter
        // until the policy is changed.
        entryAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        // pull to refresh is disabled on position 2
        int position = requireArguments().getInt("position");
        // A missing "position" argument reads as 0, which keeps pull-to-refresh enabled.
        swipeRefreshLayout.setEnabled(!Objects.equals(position, 2));

        return rootView;
    }

    /**
     * The bundle becomes the arguments read by almost every method here; passing null makes the
     * later requireArguments calls throw.
     */
    public static EntryListFragment newInstance(Bundle bundle) {
        EntryListFragment listFragment = new EntryListFragment();
        listFragment.setArguments(bundle);
        return listFragment;
    }


    @Override
    public void onViewCreated(@NonNull View view,
                                           Bundle savedInstanceState) {

        boolean requestNativeAds;
        // feed_id defaults to -1 here, so a missing id fails the feedId > 0 test below.
        final int position = requireArguments().getInt("position");
        final int feedId = requireArguments().getInt("feed_id", -1);
        final boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");

        // plain category lists also need the remote config switch for native ads
        if ((!Objects.equals(position, 2)
                && feedId <= 0 && !isRefreshCategory)) {
            requestNativeAds = AppConfig.isShowNativeEntryList(requireContext())
                    && RemoteConfig.getInstance().getBoolean(
                    "show_natives_entry_list_categories");
        } else requestNativeAds = AppConfig.isShowNativeEntryList(requireContext());

        if (requestNativeAds) {
            final FragmentActivity activity = requireActivity();
            final EntryListAdapter adapter = this.entryAdapter;
            try {
                // The native ad parts the ad requests ask for.
                EnumSet<RequestParameters.NativeAdAsset> assets =
                        EnumSet.of(
                                RequestParameters.NativeAdAsset.TITLE,
                                RequestParameters.NativeAdAsset.TEXT,
                                RequestParameters.NativeAdAsset.ICON_IMAGE,
                                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
                        );
                // Reused by loadAds for the first load and for every later refresh.
                adRequestParameters = new RequestParameters.Builder()
                        .location(null)
                        .keywords("")
                        .desiredAssets(assets)
                        .build();

                // Wraps entryAdapter; server positioning lets the ad server decide where the ad
                // rows go.
                adAdapter = new MoPubRecyclerAdapter(activity, adapter,
                        new MoPubNativeAdPositioning.MoPubServerPositioning());

                FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                        new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.native_ad_facebook)
                                .textId(R.id.native_ad_body)
                                .mediaViewId(R.id.native_ad_media)
                                .adIconViewId(R.id.native_ad_icon)
                                .adChoicesRelativeLayoutId(R.id.ad_choices_container)
                                .advertiserNameId(R.id.native_ad_title)
                                .callToActionId(R.id.native_ad_call_to_action)
                                .build()
                );

                GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
                        new GooglePlayServicesViewBinder.Builder(R.layout.native_ad_admob)
                                .mediaLayoutId(R.id.native_media_layout)
                                .iconImageId(R.id.native_icon_image)
                                .titleId(R.id.native_title)
                                .textId(R.id.native_text)
                                .callToActionId(R.id.native_cta)
                                .build()
                );

                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                        new MoPubStaticNativeAdRenderer(
                                new ViewBinder.Builder(R.layout.native_ad_static_mopub)
                                        .titleId(R.id.native_title)
                                        .textId(R.id.native_text)
                                        .mainImageId(R.id.native_main_image)
                                        .iconImageId(R.id.native_icon_image)
                                        .callToActionId(R.id.native_cta)
                                        .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                        .build()
                        );

                // Registering all three renderers lets the adapter draw native ads in any of these
                // three layouts.
                adAdapter.registerAdRenderer(facebookAdRenderer);
                adAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
                adAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
                // use the ad adapter wrapping the entry list adapter
                setupList(adAdapter);

                // First ad request; later refreshes come from loadFeed(false).
                loadAds(true);
            } catch (Exception ex) {
                // Any failure during ad setup falls back to the plain list, and the null adAdapter
                // makes getEntry and loadAds skip ad handling.
                adAdapter = null;
                setupList(this.entryAdapter);
            }
        } else {
            setupList(this.entryAdapter);
        }

        // Scoped to this fragment, so each tab gets its own view model, which survives
        // configuration changes.
        feedViewModel = new ViewModelProvider(this).get(EntryViewModel.class);
        feedViewModel.init(requireArguments());

        // Selector 0 makes the handler treat the value as the entries update, unlike the
        // launcher's 1.
        feedViewModel.entries.observe(getViewLifecycleOwner(), new EntryResultHandler(this, 0));

        // Show progress bar while the refresh work runs
        final int catId = requireArguments().getInt("cat_id");
        // cat_id and feed_id are read here without a default, so a missing id becomes 0, unlike
        // the -1 used in loadFeed; a tab with cat_id 3 watches "tag_cat_feeds_refresh_work3".
        feedViewModel.getWorkInfos(
                "tag_cat_feeds_refresh_work" + catId).observe(getViewLifecycleOwner(), new WorkStateObserver(this, catId, 0));

        final int workFeedId = requireArguments().getInt("feed_id");
        feedViewModel.getWorkInfos(
                "tag_feed_refresh_work" + workFeedId).observe(getViewLifecycleOwner(), new WorkStateObserver(this, workFeedId, 1));


        // With initialize true, this refreshes only a feed or category that has not been refreshed
        // yet.
        loadFeed(true);
    }

    // method to fetch posts from local database using LIVEDATA
    public final void loadFeed(boolean initialize) {

        // A user refresh also refreshes the ads; the first load skips this because onViewCreated
        // has already called loadAds(true).
        if (!initialize) {
            loadAds(false); // mopub
        }

        // Does nothing until onViewCreated has created the view model.
        if (feedViewModel != null) {

            // get posts in the provided category id or feed id
            final int position = requireArguments().getInt("position");
            final int feedId = requireArguments().getInt("feed_id", -1);
            final int catId = requireArguments().getInt("cat_id", -1);
            final boolean isCategory = requireArguments().getBoolean("is_category");
            final boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");

            // First load: position 2 returns; a feed is refreshed unless already done; a category
            // continues to refreshCategory only if it is marked is_refresh_category and has not
            // been refreshed yet.
            if (initialize) {

                if (Objects.equals(position, 2)) {
                    return; // nothing to load for position 2
                }

                else if (feedId > 0) {
                    // skip when the feed has already been refreshed
                    boolean isRefreshed = AppPrefs.isFeedRefreshed(requireContext(), feedId);
                    if (isRefreshed) return;
                    feedViewModel.refreshFeed(feedId);
                    return;

                } else {
                    if (!isRefreshCategory) return;
                    boolean isRefreshed = AppPrefs.isCategoryRefreshed(requireContext(), catId);
                    if (isRefreshed) return;
                }
            } else if (Objects.equals(position, 2)) {
                return; // nothing to load for position 2
            } else {
                // On a swipe, a feed is always refreshed and a category always falls through to
                // refreshCategory.
                if (feedId > 0) {
                    feedViewModel.refreshFeed(feedId);
                    return;
                }
            }
            // Example: cat_id 3 with is_refresh_category false returns early on the first load,
            // but a swipe refreshes category 3.
            feedViewModel.refreshCategory(catId, isCategory);
        }
    }

    /**
     * No-op without the ad adapter. initialize selects loadAds, otherwise refreshAds, and each
     * uses the request parameters when present. Exceptions are swallowed so that a failing ad call
     * does not stop loadFeed.
     */
    public final void loadAds(boolean initialize) {
        try {
            // mopub ads for recycler view, entry list
            if (adAdapter != null) {
                String adUnitId = AppConfig.getMopubNativeIdEntryList();
                if (initialize) {
                    if (adRequestParameters != null) {
                        adAdapter.loadAds(adUnitId, adRequestParameters);
                    } else {
                        adAdapter.loadAds(adUnitId);
                    }
                } else {
                    if (adRequestParameters != null)
                        adAdapter.refreshAds(adUnitId, adRequestParameters);
                    else {
                        adAdapter.refreshAds(adUnitId);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Hides the refresh indicator after a short delay.
     */
    public final void stopRefreshingDelayed() {
        if (swipeRefreshLayout != null) {
            // RefreshRunnable runs 250 ms later, on an animation frame; nothing is posted when the
            // view was never created.
            swipeRefreshLayout.postOnAnimationDelayed(new RefreshRunnable(this, 0), 250);
        }
    }

    public final void scrollToPosition(int position) {
        // Null before onCreateView, so a call that comes too early is ignored.
        if (entryList != null) {
            entryList.scrollToPosition(position);
        }
    }

    /**
     * Destroys the ad adapter before super and removes the prefs listener added in onResume(), keeping
     * registration and removal paired.
     */
    @Override
    public void onDestroyView() {

        // set ad adapter to null
        if (adAdapter != null) {
            // Releases the ad adapter's resources; nulling it stops getEntry and loadAds from
            // using it afterwards.
            adAdapter.destroy();
            adAdapter = null;
        }

        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends any visible refresh indicator when the fragment leaves the foreground.
        stopRefreshingDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register prefs listener
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    /**
     * Called by the adapter when an entry is tapped. The entry's bundle (the tab's arguments plus
     * the entry) is kept as pendingBundle, so it can still be opened once an interstitial closes.
     */
    @Override
    public void onEntryClick(int position) {
        // position is an adapter position, ad rows included; if getEntry cannot resolve it, the
        // tap is ignored.
        FeedEntry entry = getEntry(position);
        if (entry != null) {
            // Copy of the tab arguments, so position and ids travel with the entry while the
            // fragment's own arguments stay unchanged.
            Bundle bundle = new Bundle(requireArguments());
            bundle.putInt("entry_id", entry.id);
            bundle.putString("title", entry.title);
            bundle.putString("b_url", entry.link);
            pendingBundle = bundle;

            // Requires MyMainActivity as host; any other activity makes this cast throw.
            MyMainActivity activity = (MyMainActivity) requireActivity();
            // With an interstitial ready, the entry is not opened here, only kept in
            // pendingBundle.
            if (activity.isInterstitialLoaded()) {
                activity.showInterstitialAd();
            } else {
                openEntry(pendingBundle);
            }
        }
    }

    /**
     * The swipe gesture leads here, and loadFeed(false) refreshes both the ads and the feed or
     * category.
     */
    @Override
    public void onRefresh() {
        // Called when user refreshes items from swipe view
        loadFeed(false);
    }

}
