/*
 * Hosts one feed, category or bookmarks entry page inside a ViewPager2 whose TabLayout is always
 * hidden. onCreateView finds the pager and tabs. onViewCreated then picks a grid or list entry
 * fragment from the saved layout preference, sets the action bar title and attaches the adapter.
 * The pager's inner RecyclerView may have its touch slop raised through reflection. The host
 * activity must be a MyMainActivity, because onViewCreated and onStart cast requireActivity() to
 * it.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntryListFragment;
import app.mub.ui.TabTitleConfigurator;
import app.prefs.PrefChangeListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeedTabFragment extends Fragment {

    public static final int FIRST_TAB_INDEX = 0;

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Set only when the attached context implements TabHostListener. Otherwise the failed cast is
     * swallowed and host stays null, so any caller must check it first.
     */
    public TabHostListener host;

    /**
     * One fixed instance built with this fragment, so the same object can be registered in
     * onResume and later passed to unregister.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PrefChangeListener(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (TabHostListener) context;
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View rootView = inflater.inflate(R.layout.fragment_tab_viewpager, parent, false);
        viewPager = rootView.findViewById(R.id.viewPager2);
        tabLayout = rootView.findViewById(R.id.tabs);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // Only the exact theme key "LIGHT" shows the shadow under the tabs; every other theme
        // hides it.
        boolean lightTheme = AppPrefs.getAppTheme(requireContext()).equals("LIGHT");
        view.findViewById(R.id.tabShadow).setVisibility(lightTheme ? View.VISIBLE : View.GONE);

        final TabFragmentAdapter adapter = new TabFragmentAdapter(this);
        Bundle args = requireArguments();
        boolean isCategoryTab = args.getBoolean("is_category");
        // The flag is written into the same arguments bundle that is handed to the entry fragment
        // below, so category pages receive it too.
        if (isCategoryTab) {
            args.putBoolean("is_refresh_category", true);
        }

        String layoutType = AppPrefs.getEntryLayoutType(requireContext());
        Fragment entryTab;
        // The large and grid layout types both use the grid fragment; any other value, including
        // null or an unknown string, falls back to the list fragment.
        if ("layout_type_large".equals(layoutType) || "layout_type_grid".equals(layoutType)) {
            entryTab = EntryGridFragment.newInstance(args);
        } else {
            entryTab = EntryListFragment.newInstance(args);
        }
        adapter.fragments.add(entryTab);

        List<String> titles = new ArrayList<>();
        // A missing "position" key reads as 0. Position 2 takes the bookmarks title from
        // resources; any other position reads "cat_title" or "feed_title", defaulting to an empty
        // string.
        final int position = args.getInt("position");
        String entryTitle;
        if (Objects.equals(position, 2)) {
            entryTitle = getString(R.string.title_bookmarks);
        } else {
            entryTitle = args.getString(isCategoryTab ? "cat_title" : "feed_title", "");
        }
        // An empty title is neither added to the tab titles nor set on the action bar. The
        // mediator below is then skipped, and the previous action bar title stays.
        if (!TextUtils.isEmpty(entryTitle)) {
            titles.add(entryTitle);
            MyMainActivity activity = (MyMainActivity) requireActivity();
            if (activity.actionBar != null) {
                if (!TextUtils.isEmpty(entryTitle)) activity.actionBar.setTitle(entryTitle);
                activity.actionBar.setSubtitle("");
            }
        }

        // The adapter must be set before TabLayoutMediator.attach, which throws when the pager has
        // no adapter.
        viewPager.setAdapter(adapter);

        if (!titles.isEmpty()) {
            new TabLayoutMediator(tabLayout, viewPager, new TabTitleConfigurator(titles, 0)).attach();
        }
        // The strip is hidden in every case, since the adapter holds a single page.
        tabLayout.setVisibility(View.GONE);

        // raise the pager's touch slop so that swipes are less sensitive
        if (AppConfig.shouldIncreasePagerTouchSlop()) {
            try {
                // Reads the private fields by name. If either field is absent or has another type,
                // the exception is swallowed and the default slop stays. For example, a slop of 8
                // px becomes 32 px, so a drag must travel four times as far before paging starts.
                Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
                recyclerViewField.setAccessible(true);
                RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

                Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
                touchSlopField.setAccessible(true);
                int touchSlop = (int) touchSlopField.get(recyclerView);
                touchSlopField.set(recyclerView, touchSlop * 4);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_entry_list, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        MyMainActivity activity = (MyMainActivity) requireActivity();
        // Runs on every start, so an app bar collapsed on another screen is expanded again.
        activity.expandAppBar();
    }

    @Override
    public void onDestroyView() {
        // The listener is unregistered here and registered again in onResume, so it is only active
        // between those two calls.
        AppPrefs.unregisterPreferenceListener(requireContext(), preferenceListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppPrefs.registerPreferenceListener(requireContext(), preferenceListener);
    }

    public static class TabFragmentAdapter extends FragmentStateAdapter {

        /**
         * Holds the page fragments. createFragment does not return a stored instance but passes it
         * to AppUtils.newPageLike and returns that result. getItemCount is the list size, which is
         * one here.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        public TabFragmentAdapter(Fragment fragment) {
            super(fragment);
        }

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
     * Callback type that onAttach casts the context to and stores in host.
     */
    public interface TabHostListener {
        void onTabArgsReady(Bundle args);
    }

}
