package app.mub.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import config.AppConfig;
import app.config.AppPrefs;
import app.dispatch.AppTask;
import app.prefs.PreferenceChangeListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Hosts the module tabs in a ViewPager2. Tabs are reloaded when the stored JSON version changes
 * while the fragment is away.
 */
public class MubTabsFragment extends Fragment {

    public static final String TAG = MubTabsFragment.class.getSimpleName();

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public String jsonVersion;


    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    /**
     * Only callback a does work. It toggles the toolbar.
     */
    public final TabLayout.d_2 tabSelectedListener = new TabLayout.d_2() {
        @Override
        public void a(TabLayout.Tab tab) {
            // hide and show toolbar
            AppPrefs.toggleToolbarClicked(s0());
        }

        @Override
        public void b(TabLayout.Tab tab) {
        }

        @Override
        public void c(TabLayout.Tab tab) {
        }
    };

    /**
     * The loader holds a weak reference, so the task does not keep the fragment alive. It runs
     * only while the reference resolves, L() is true and C is false.
     */
    public final void loadTabs() {

        HeadlinesLoader loader = new HeadlinesLoader(this);
        try {
            MubTabsFragment fragment = loader.fragmentRef.get();
            if (fragment != null && fragment.L()) {
                if (!fragment.C) {
                    Executor executor = Executors.newSingleThreadExecutor();
                    Executor executors = Executors.newFixedThreadPool(3);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Any exception while starting the load is swallowed and no tabs are loaded.
                    executor.execute(new AppTask(loader, fragment));
                }
            }
        } catch (Exception ignored) {
        }
    }


    @Override
    public void c0(@NonNull Menu menu) {

        MenuItem itemSearch = menu.findItem(R.id.action_favorite);
        if (itemSearch != null) {
            itemSearch.setVisible(true);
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
    public void W() {
        if (tabLayout != null) {
            // The listener added in onViewCreated is removed before the reference is dropped.
            tabLayout.a0.remove(tabSelectedListener);
            tabLayout = null;
        }

        AppPrefs.unregisterPreferenceListener(s0(), prefsListener);
        V = true;
    }

    @Override
    public void e0() {
        V = true;

        AppPrefs.registerPreferenceListener(s0(), prefsListener);

        Analytics.logScreen(s0(), "LIVE_TV_MODULE", TAG);

        String currentJsonVersion;
        // Tabs reload only when the stored version differs from the last one seen. A null
        // jsonVersion skips the check.
        if (jsonVersion != null) {
            currentJsonVersion = AppPrefs.getMubJsonVersion(s0());
            if (!currentJsonVersion.equals(jsonVersion)) {
                jsonVersion = currentJsonVersion;
                loadTabs();
            }
        }
    }

    @Override
    public void g0() {
        V = true;

        // make sure the app bar is shown
        ((MyMainActivity) q0())
                .expandAppBar();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.viewPager2);
        tabLayout = view.findViewById(R.id.tabs);

        // Case-sensitive match. Only exactly "LIGHT" shows the shadow.
        boolean isLightTheme = AppPrefs.getAppTheme(s0()).equals("LIGHT");
        View mTabShadow = view.findViewById(R.id.tabShadow);

        mTabShadow.setVisibility(isLightTheme ? View.VISIBLE : View.GONE);

        if (AppConfig.isReduceVpDragSensitivity()) {
            // reduce drag sensitivity of ViewPager2
            try {
                // The field names must match the ViewPager2 and RecyclerView builds in use. A
                // mismatch is swallowed and the default sensitivity stays.
                Field recyclerViewField = ViewPager2.class.getDeclaredField("A");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);
                Field touchSlopField = RecyclerView.class.getDeclaredField("o0");
                touchSlopField.setAccessible(true);
                // Touch slop times 4. For example, 8 px becomes 32 px before a drag starts paging.
                touchSlopField.set(recyclerView, (Integer) touchSlopField.get(recyclerView) * 4);
            } catch (Exception ignored) {
            }
        }

        tabLayout.a(tabSelectedListener);

        loadTabs();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_viewpager, container, false);
    }

    @Override
    public void f0(@NonNull Bundle outState) {
        // Same key as read in j0.
        outState.putString("module_mub_json_version", jsonVersion);
    }

    @Override
    public void j0(@Nullable Bundle savedInstanceState) {
        V = true;
        if (savedInstanceState != null) {
            jsonVersion = savedInstanceState.getString("module_mub_json_version");
        }
    }

    @Override
    public void S(Bundle savedInstanceState) {
        super.S(savedInstanceState);

        A0(true);
        // The version is captured at creation, so the first e0 sees no change and does not reload
        // a second time.
        jsonVersion = AppPrefs.getMubJsonVersion(s0());

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
    }


    public static class HeadlinesLoader {
        public final WeakReference<MubTabsFragment> fragmentRef;

        public HeadlinesLoader(MubTabsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }


    public static class TabsAdapter extends FragmentStateAdapter {

        /**
         * Pages are taken from this list as stored. The tab count equals its size.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        public TabsAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }


        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

}
