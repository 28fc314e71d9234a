/*
 * Hosts the video module's tabs in a ViewPager2 with a TabLayout, and keeps the module's posts in
 * step with a stored JSON version. When the view is created, it sets the tab shadow from the theme
 * and can optionally stiffen the pager's swipe through reflection. It then schedules a one-time
 * YouTube kind-detail worker and starts a background refresh. onResume compares the version last
 * seen with the stored one and refreshes again when they differ; that version survives recreation
 * through the saved state. Pages come from VideoTabsAdapter, built from its list of fragments.
 */
package app.relatedposts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import analytics.Analytics;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import app.feed.work.WorkScheduler;
import ui.PostOpener;

import com.google.android.material.tabs.TabLayout;
import com.soldenix.R;
import com.soldenix.app.service.modules.youtube.YoutubeKindDetailWorker;
import com.soldenix.app.ui.activities.MyMainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoTabsFragment extends Fragment {

    public static final String TAG = VideoTabsFragment.class.getSimpleName();

    /**
     * Version the posts were last refreshed for: read in onCreate, overridden by the saved value
     * on recreation, and compared in onResume.
     */
    public String moduleVersion;

    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    /**
     * Only reselection acts: tapping the current tab again toggles the toolbar-clicked preference.
     */
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.toggleToolbarClicked(requireContext());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {}
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {}
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Module json version
        this.moduleVersion = AppPrefs.getVideoJsonVersion(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Init
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);

        // Toolbar shadow
        final String appTheme = AppPrefs.getAppTheme(requireContext());
        // The shadow shows only for the "LIGHT" theme; appTheme must be non-null for equals.
        final boolean isLight = appTheme.equals("LIGHT");
        final View tabShadow = view.findViewById(R.id.tabShadow);
        tabShadow.setVisibility(isLight ? View.VISIBLE : View.GONE);

        // Drag sensitivity
        if (AppConfig.isReduceVpDragSensitivity()) {
            try {
                // ViewPager2 keeps its RecyclerView in a private field, and that RecyclerView's
                // touch slop is multiplied by 4, e.g. 8 px becomes 32 px. A swipe must then travel
                // four times as far before the pager takes it. If the fields cannot be reached,
                // the default stays.
                final Field recyclerField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerField.setAccessible(true);
                final RecyclerView recycler = (RecyclerView) recyclerField.get(viewPager);

                final Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                final int touchSlop = (int) touchSlopField.get(recycler);
                touchSlopField.set(recycler, touchSlop * 4);
            } catch (Exception ignored) {
            }
        }

        // Tab listener
        tabLayout.addOnTabSelectedListener(this.tabListener);

        // Worker
        updateYoutubeVideoKinds();

        // Setup Video entities
        refreshInBackground();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved version wins over the one read in onCreate, so a change made while the
            // fragment was gone still triggers a refresh in onResume.
            this.moduleVersion = savedInstanceState.getString("module_video_json_version");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("module_video_json_version", this.moduleVersion);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), this.prefsListener);
        // Log analytics
        Analytics.logScreen(requireContext(), "VIDEO_MODULE", TAG);

        // Refresh video posts
        if (moduleVersion != null) {
            final String currentVersion = AppPrefs.getVideoJsonVersion(requireContext());
            if (!currentVersion.equals(moduleVersion)) {
                moduleVersion = currentVersion;
                refreshInBackground();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expand toolbar
        ((MyMainActivity) requireActivity()).expandAppBar();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        final MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        if (favoriteItem != null) {
            favoriteItem.setVisible(true);
        }
        final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(true);
        }
        final MenuItem recentItem = menu.findItem(R.id.action_recent_watched);
        if (recentItem != null) {
            recentItem.setVisible(true);
        }
        final MenuItem sendItem = menu.findItem(R.id.menu_send);
        if (sendItem != null) {
            // Send is offered only when a contact email is configured; the other three items are
            // always shown.
            sendItem.setVisible(!TextUtils.isEmpty(AppConfig.getAppContactEmail()));
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated; the prefs listener pairs with the
        // registration in onResume.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this.tabListener);
            tabLayout = null;
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), this.prefsListener);
        super.onDestroyView();
    }

    /**
     * Runs PostOpener on a fresh single-thread executor, only while the fragment is added and not
     * detached; any exception is ignored.
     */
    public final void refreshInBackground() {
        final FragmentRef fragmentRef = new FragmentRef(this);
        try {
            final VideoTabsFragment tabsFragment = fragmentRef.fragment.get();
            if (tabsFragment != null && tabsFragment.isAdded() && !tabsFragment.isDetached()) {
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new PostOpener(fragmentRef, tabsFragment));
                // Its one task handed over, the executor ends once the task is done.
                executor.shutdown();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * createFragment passes the stored fragment to AppUtils.newPageLike instead of returning it,
     * as FragmentStateAdapter expects a new instance per call; the page count is the list size.
     */
    public static class VideoTabsAdapter extends FragmentStateAdapter {

        public final List<Fragment> fragments = new ArrayList<>();

        public VideoTabsAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(final int position) {
            return AppUtils.newPageLike(fragments.get(position));
        }

        @Override
        public int getItemCount() {
            return this.fragments.size();
        }
    }

    /**
     * The flag is set before scheduling, so the worker is queued at most once per preferences
     * store, even if scheduling then fails.
     */
    private void updateYoutubeVideoKinds() {
        // Return if it's not required..
        if (!PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("is_youtube_kinds_updated", false)) {
            // Disable next checking
            PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .edit().putBoolean("is_youtube_kinds_updated", true).apply();
        } else {
            return;
        }

        final Context context = requireContext();
        final String uniqueWorkName = "kind_update_work";
        final Data params = new Data.Builder().build();
        final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(YoutubeKindDetailWorker.class).setInputData(params).build();
        // The unique name plus the APPEND policy's ordinal queue this request behind any existing
        // "kind_update_work" chain; the input data is empty.
        final int policy = ExistingWorkPolicy.APPEND.ordinal();
        WorkScheduler.scheduleWork(context, uniqueWorkName, policy, workRequest);
    }

    /**
     * Holds the fragment through a WeakReference, a reference that does not by itself keep the
     * fragment alive.
     */
    public static class FragmentRef {

        public final WeakReference<VideoTabsFragment> fragment;

        public FragmentRef(VideoTabsFragment tabsFragment) {
            this.fragment = new WeakReference<>(tabsFragment);
        }
    }
}
