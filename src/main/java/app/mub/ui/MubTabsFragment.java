/*
 * Shows a tab strip over a ViewPager2 and starts loading the tabs in a background task each time
 * the view is created. The string from AppPrefs.getMubJsonVersion is captured in onCreate, kept
 * across saved state and checked again on each resume. A different stored value replaces it and
 * starts another load. Reselecting a tab toggles the toolbar, and the menu shows its favorite,
 * refresh and recent items. The preference listener is registered on resume and removed with the
 * view, and TabsAdapter makes one page per entry in its fragment list.
 */
package app.mub.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.google.android.material.tabs.TabLayout;
import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;

import analytics.Analytics;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.dispatch.AppTask;
import app.prefs.PreferenceChangeListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MubTabsFragment extends Fragment {

    public static final String TAG = MubTabsFragment.class.getSimpleName();

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Last value seen from AppPrefs.getMubJsonVersion. While it is null, onResume skips the
     * version check and never reloads.
     */
    public String jsonVersion;


    /**
     * Built with this fragment. It is registered in onResume and unregistered in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    /**
     * Only onTabReselected does work. It toggles the toolbar.
     */
    public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // hide and show toolbar
            AppPrefs.toggleToolbarClicked(requireContext());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    };

    /**
     * The loader holds a weak reference, so the task does not keep the fragment alive. It runs
     * only while the reference resolves and the fragment is added and not being removed.
     */
    public final void loadTabs() {

        // The fragment is read back through the weak reference at once, so the checks below see
        // this instance unless it has already been collected.
        TabsLoader loader = new TabsLoader(this);
        try {
            MubTabsFragment fragment = loader.fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                if (!fragment.isRemoving()) {
                    // Each call makes its own single-thread executor. Any exception while starting
                    // the task is swallowed.
                    Executor executor = Executors.newSingleThreadExecutor();
                    executor.execute(new AppTask(loader, fragment));
                    // The one task still runs; the thread then ends instead of idling on.
                    ((ExecutorService) executor).shutdown();
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Each item is looked up by id in the menu inflated in onCreateOptionsMenu and is shown only
     * if it exists there; a missing id is skipped instead of failing.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {

        MenuItem itemFavorite = menu.findItem(R.id.action_favorite);
        if (itemFavorite != null) {
            itemFavorite.setVisible(true);
        }

        MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
        if (itemRefresh != null) {
            itemRefresh.setVisible(true);
        }

        MenuItem itemRecent = menu.findItem(R.id.action_recent_watched);
        if (itemRecent != null) {
            itemRecent.setVisible(true);
        }
    }


    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated and drops the view reference, since a fresh
        // TabLayout is looked up whenever the view is created again.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabLayout = null;
        }

        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);

        // Logs the screen under a fixed module name, with this class's simple name as TAG.
        Analytics.logScreen(requireContext(), "LIVE_TV_MODULE", TAG);

        String currentJsonVersion;
        // Example: if the held value is "v2" and the stored one is "v3", jsonVersion becomes "v3"
        // and loadTabs runs once. Equal values leave everything unchanged.
        if (jsonVersion != null) {
            currentJsonVersion = AppPrefs.getMubJsonVersion(requireContext());
            if (!currentJsonVersion.equals(jsonVersion)) {
                jsonVersion = currentJsonVersion;
                loadTabs();
            }
        }
    }

    /**
     * The cast requires the host activity to be MyMainActivity; any other host throws
     * ClassCastException when the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        // make sure the app bar is shown
        ((MyMainActivity) requireActivity())
                .expandAppBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);

        // The shadow under the tabs shows only when the theme preference equals exactly "LIGHT".
        // Any other value hides it and frees its space.
        boolean isLightTheme = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");
        View tabShadowView = view.findViewById(R.id.tabShadow);

        tabShadowView.setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        // Multiplies the inner RecyclerView's touch slop by four, so a finger must move four times
        // as far before the pager starts dragging; for example, 8 px becomes 32 px. Both fields
        // are reached by reflection, and if either is missing or inaccessible the exception is
        // ignored and the default slop stays.
        if (AppConfig.isReduceVpDragSensitivity()) {
            // reduce drag sensitivity of ViewPager2
            try {
                Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);
                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                touchSlopField.set(recyclerView, (Integer) touchSlopField.get(recyclerView) * 4);
            } catch (Exception ignored) {
            }
        }

        // Reselecting the current tab reaches tabSelectedListener, which toggles the toolbar.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Tabs load on every view creation, and again from onResume when the stored version
        // changes.
        loadTabs();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Same key as read in onViewStateRestored.
        outState.putString("module_mub_json_version", jsonVersion);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            jsonVersion = savedInstanceState.getString("module_mub_json_version");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // The version is captured at creation, so the first onResume sees no change and does not
        // reload a second time.
        jsonVersion = AppPrefs.getMubJsonVersion(requireContext());

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }


    /**
     * Holds only a weak reference, so passing it to a background task does not keep the fragment
     * reachable.
     */
    public static class TabsLoader {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public TabsLoader(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }


    /**
     * Pages are kept by the fragment passed to the constructor, through its child fragment manager
     * and lifecycle.
     */
    public static class TabsAdapter extends FragmentStateAdapter {

        /**
         * Each page is made like the fragment stored at its position. The tab count equals its
         * size.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        public TabsAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }


        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return AppUtils.newPageLike(fragments.get(position));
        }

        @Override
        public int getItemCount() {
            // An empty list gives no pages.
            return fragments.size();
        }
    }

}
