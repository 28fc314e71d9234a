/*
 * Hosts the tab strip and the ViewPager2 for the entry lists, adjusting the shadow and drag
 * sensitivity from theme and config, and starts a background ad prefetch when the view is created.
 * onCreateView finds the pager and tabs that onViewCreated then uses, and onDestroyView removes
 * the tab listener and the preference listener added in onViewCreated and onResume.
 * EntryPagerAdapter builds pages from a list of template fragments, and FragmentRefHolder gives
 * the prefetch task only a weak reference to the fragment.
 */
package app.feed.entry;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.prefs.PrefChangeListener;
import app.task.TaskRunnable;

import com.google.android.material.tabs.TabLayout;
import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntryTabsFragment extends Fragment {

    public static final int INITIAL_TAB = 0;

    public ViewPager2 viewPager;

    public TabLayout tabLayout;

    @Override
    public void onViewCreated(@NonNull View view,
                                      Bundle savedInstanceState) {

        boolean light = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");

        // the tab shadow is only shown on the LIGHT theme
        final View tabShadow = view.findViewById(R.id.tabShadow);
        tabShadow.setVisibility(light ? View.VISIBLE : View.GONE);

        // reduce the viewpager drag sensitivity
        if (AppConfig.isReduceVpDragSensitivity()) {
            // Reflection on private fields: with a touch slop of, say, 8 px it becomes 32, so a
            // drag must travel four times as far before the pager reacts. If a field is missing,
            // the exception is swallowed and the default stays.
            try {
                Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);
                touchSlopField.set(recyclerView, touchSlop * 4);
            } catch (Exception ignored) {
            }
        }

        // Removed again in onDestroyView(), so the TabLayout does not keep this listener.
        tabLayout.addOnTabSelectedListener(tabListener);

        // Runs after the view exists, so the isAdded check inside passes on a normal start.
        prefetchAdsAsync();
    }

    public static class EntryPagerAdapter extends FragmentStateAdapter {
        /**
         * createFragment makes each page like the stored one, and the tab count is the list size.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        /**
         * Pages follow this fragment's lifecycle and are managed by its child FragmentManager.
         */
        public EntryPagerAdapter(Fragment fragment) {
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

    /**
     * Nothing runs unless isAdded() is true and isRemoving() is false. Each call creates a new single-thread
     * executor for the task.
     */
    public final void prefetchAdsAsync() {
        // Hold the fragment through a weak reference.
        FragmentRefHolder holder = new FragmentRefHolder(this);
        try {
            EntryTabsFragment tabsFragment = holder.fragmentRef.get();
            if (tabsFragment != null && tabsFragment.isAdded() && !tabsFragment.isRemoving()) {

                // shutdown right after execute lets the one task finish, then lets the thread end,
                // so no idle thread is left behind.
                Executor myExecutor = Executors.newSingleThreadExecutor();

                myExecutor.execute(new TaskRunnable(holder, tabsFragment));
                ((ExecutorService) myExecutor).shutdown();
            }

        } catch (Exception ignored) {

        }
    }


    public static class FragmentRefHolder {
        public final WeakReference<EntryTabsFragment> fragmentRef;

        public FragmentRefHolder(EntryTabsFragment tabsFragment) {
            // Weak, so a slow prefetch task does not keep a destroyed fragment reachable.
            fragmentRef = new WeakReference<>(tabsFragment);
        }
    }

    // toggles the toolbar when a tab is selected
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            AppPrefs.toggleToolbarClicked(requireContext());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    public void onDestroyView() {

        // unregister preference change listener
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);

        // clean up the TabLayout's reference
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabListener);
            tabLayout = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register the pref listener
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    /**
     * Registered in onResume and removed in onDestroyView.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to add the entry list menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_entry_list, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab_viewpager,
                container, false);

        viewPager = rootView.findViewById(R.id.viewPager2);
        // Kept in a field so onViewCreated can attach tabListener and onDestroyView can remove it.
        tabLayout = rootView.findViewById(R.id.tabs);

        return rootView;
    }

    @Override
    public void onStart() {
        // The app bar is expanded each time the fragment starts; the host must be MyMainActivity
        // or the cast throws.
        super.onStart();
        ((MyMainActivity) requireActivity()).expandAppBar();
    }
}
