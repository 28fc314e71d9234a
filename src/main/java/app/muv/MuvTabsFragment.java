/*
 * Hosts the module's tab pager and options menu. The tab set is built on a one-off background
 * thread by MuvTabLoadTask, which is handed this fragment and a holder with a weak reference to
 * it. The fragment records the stored JSON version in onCreate, keeps it across saved state, and
 * on each resume reloads the tabs when the stored version differs from the one it recorded.
 * Reselecting a tab toggles a toolbar preference, and the pager's drag sensitivity can be lowered
 * through reflection.
 */
package app.muv;

import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.google.android.material.tabs.TabLayout;
import com.soldenix.R;
import analytics.Analytics;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.dispatch.MuvTabLoadTask;
import app.prefs.PreferenceChangeListener;
import com.soldenix.app.ui.activities.MyMainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MuvTabsFragment extends Fragment {

    public static final String TAG = MuvTabsFragment.class.getSimpleName();
    public ViewPager2 viewPager;

    /**
     * Registered in every onResume and unregistered in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
    /**
     * Only reselection does anything; it flips a stored toolbar flag through AppPrefs.
     */
    public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            AppPrefs.toggleToolbarClicked(requireContext());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };
    public TabLayout tabLayout;
    // Module version
    public String jsonVersion;

    /**
     * Returns early when the fragment is not added or is being removed. Otherwise each call
     * creates a new single-thread executor for one MuvTabLoadTask. Any exception raised while
     * starting the task is swallowed.
     */
    public final void loadTabsInBackground() {
        // Load the tabs in the background
        FragmentHolder holder = new FragmentHolder(this);
        try {
            MuvTabsFragment fragment = holder.fragmentRef.get();
            if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                return;  // Fragment not available
            }
            Executor executor = Executors.newSingleThreadExecutor();
            executor.execute(new MuvTabLoadTask(holder, fragment));
            // The one task still runs; the thread then ends instead of idling on.
            ((ExecutorService) executor).shutdown();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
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
        // Track Page view
        Analytics.logScreen(requireContext(), "MOVIES_MODULE",
                TAG);
        // A null recorded version skips the check. For example, with "2" recorded and "3" stored,
        // the fragment records "3" and reloads the tabs; with equal versions nothing happens.
        if (jsonVersion != null) {
            String currentJsonVersion = AppPrefs.getMuvJsonVersion(requireContext());
            if (!currentJsonVersion.equals(jsonVersion)) {
                jsonVersion = currentJsonVersion;
                // Load the tabs
                loadTabsInBackground();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar(); // Expand the app bar
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);
        // Check the current theme used by the app
        int vis = View.GONE;
        String currentTheme = AppPrefs.getAppTheme(requireContext());
        // Only the "LIGHT" theme shows the tab shadow; every other theme value hides it.
        if (currentTheme.equals("LIGHT")) {
            vis = View.VISIBLE;
        }
        view.findViewById(R.id.tabShadow).setVisibility(vis);

        // Reads the RecyclerView inside ViewPager2 through reflection and multiplies its touch
        // slop by 4, so a swipe must travel four times as far before paging starts; any failure
        // leaves the default slop.
        if (AppConfig.isReduceVpDragSensitivity()) {
            try {
                Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);
                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);
                touchSlopField.set(recyclerView, touchSlop * 4);
            } catch (Exception ignore) {
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Runs on every view creation, so a view that is made again loads its tabs again.
        loadTabsInBackground();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved version overrides the one read in onCreate, so a version change while the
            // fragment was gone is caught on the next onResume.
            jsonVersion = savedInstanceState.getString("module_muv_json_version");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The version recorded at creation is the baseline that onResume compares against.
        jsonVersion = AppPrefs.getMuvJsonVersion(requireContext());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_favorite);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        menuItem = menu.findItem(R.id.menu_refresh);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        menuItem = menu.findItem(R.id.action_recent_watched);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
        menuItem = menu.findItem(R.id.menu_request);
        if (menuItem != null) {
            // The request item is shown only when a contact email is configured.
            menuItem.setVisible(!TextUtils.isEmpty(AppConfig.getAppContactEmailMuv()));
        }
        // Toggle title
        menuItem = menu.findItem(R.id.menu_toggle_title);
        if (menuItem != null) {
            boolean isEnabled = AppConfig.isShowMuvTitle() && AppPrefs
                    .isShowMuvTitle(requireContext()) || AppPrefs.isShowMuvTitle(requireContext());
            menuItem.setChecked(isEnabled);
            menuItem.setVisible(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that onViewStateRestored can restore the recorded version.
        outState.putString("module_muv_json_version", jsonVersion);
    }

    public static class FragmentHolder {
        /**
         * A weak reference, so holding it does not by itself keep the fragment from being
         * collected.
         */
        public final WeakReference<MuvTabsFragment> fragmentRef;

        public FragmentHolder(MuvTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Serves a new fragment per page, made like the pre-built one at its position. The item count
     * is the list size.
     */
    public static class TabPagerAdapter extends FragmentStateAdapter {

        public final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return AppUtils.newPageLike(fragments.get(position));
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
