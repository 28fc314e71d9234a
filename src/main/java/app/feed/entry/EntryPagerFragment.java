/*
 * Builds a ViewPager2 in code and fills it from a background load of entry ids: onViewCreated
 * creates the adapter with no pages, registers the page callback and starts EntryIdsLoader, which
 * reads the ids from the database and posts AppTask with them to the main thread. The page
 * callback keeps startId equal to the entry shown, so it survives a saved state, and reports each
 * change to a PostsObserver that stores the position. The adapter keys every page by its entry id,
 * so a page's fragment stays with its entry when the list changes.
 */
package app.feed.entry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.soldenix.app.MyApplication;
import com.soldenix.app.db.FeedEntryDao;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

import app.dispatch.AppTask;
import app.dispatch.PostsObserver;

/**
 * The pager of EntryDetailsActivity: one EntryDetailFragment per entry of the list the entry was
 * opened from (its arguments are that list's, plus the "entry_id" to start at). The ids load off
 * the main thread (EntryIdsLoader, then AppTask 17 fills the pager); the listener hears each page
 * change.
 */
public class EntryPagerFragment extends Fragment {

    public interface PagerListener {
        void onPositionChanged(int position, int count);
    }

    public ViewPager2 viewPager;
    public DetailPageAdapter adapter;
    public PagerListener listener;
    public int startId;

    /**
     * Positions beyond the loaded ids are ignored; this guards the window before the ids have
     * arrived, when pageIds is still empty.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            int[] ids = adapter != null ? adapter.pageIds : null;
            if (ids != null && position < ids.length) {
                startId = ids[position];
                if (listener != null) {
                    listener.onPositionChanged(position, ids.length);
                }
            }
        }
    };

    public static EntryPagerFragment newInstance(Bundle args) {
        EntryPagerFragment fragment = new EntryPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved start_id wins over the arguments, so after recreation the pager returns to the
        // last entry shown rather than the one first opened.
        startId = savedInstanceState != null
                ? savedInstanceState.getInt("start_id")
                : requireArguments().getInt("entry_id");
        // Set before any view exists, so page changes already have somewhere to go once the pager
        // is built.
        listener = new PostsObserver(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager2(requireContext());
        return viewPager;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        adapter = new DetailPageAdapter(this);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // A new single-thread executor is made each time the view is created; the loader holds the
        // fragment only weakly.
        Executors.newSingleThreadExecutor().execute(new EntryIdsLoader(this));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only startId is saved; the id list is loaded again when the view is rebuilt.
        outState.putInt("start_id", startId);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes, so the callback held by this fragment no longer
        // receives page changes from a destroyed pager.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onDestroyView();
    }

    /**
     * One EntryDetailFragment per entry id.
     */
    public static class DetailPageAdapter extends FragmentStateAdapter {

        /**
         * Starts empty, so the pager shows no pages until the loaded ids are put here.
         */
        public int[] pageIds = new int[0];

        public DetailPageAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            Bundle args = new Bundle();
            // Each page gets only its own entry id; EntryDetailFragment reads the rest itself.
            args.putInt("entry_id", pageIds[position]);
            EntryDetailFragment fragment = new EntryDetailFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return pageIds.length;
        }

        @Override
        public long getItemId(int position) {
            // Entry ids stand in as stable item ids; containsItem below must agree with them, or
            // the adapter would drop or reuse page fragments when the id list changes.
            return pageIds[position];
        }

        @Override
        public boolean containsItem(long itemId) {
            for (int id : pageIds) {
                if (id == itemId) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Loads the entry ids of the list, in its order: the bookmarks (position 2), one feed, a
     * category or all entries.
     */
    public static class EntryIdsLoader implements Runnable {

        /**
         * Weak, so a running load does not keep a closed fragment in memory; a cleared reference
         * ends the load.
         */
        public final WeakReference<EntryPagerFragment> fragmentRef;

        public EntryIdsLoader(EntryPagerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            try {
                EntryPagerFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }
                Bundle args = fragment.requireArguments();
                FeedEntryDao dao = ((MyApplication) fragment.requireActivity().getApplicationContext())
                        .getRepository().database.entryDao();
                int feedId = args.getInt("feed_id", -1);
                List<Integer> ids;
                // Position 2 is checked first, so bookmarks win over any feed or category.
                // Example: position 2 with feed_id 7 loads bookmarks; position 0 with feed_id 7
                // loads feed 7; feed_id -1 with is_category and cat_id 4 loads category 4.
                if (args.getInt("position") == 2) {
                    ids = dao.getBookmarkedIds();
                } else if (feedId > 0) {
                    ids = dao.getIdsByFeed(feedId);
                } else if (args.getBoolean("is_category")) {
                    ids = dao.getIdsByCategory(args.getInt("cat_id", -1));
                } else {
                    ids = dao.getAllIds();
                }
                // Unboxed into an int array, which is what the adapter and the page callback
                // index.
                int[] pageIds = new int[ids.size()];
                for (int i = 0; i < pageIds.length; i++) {
                    pageIds[i] = ids.get(i);
                }
                // The database read has run on this worker thread; only the hand-off to the pager
                // is posted to the UI thread.
                fragment.requireActivity().runOnUiThread(new AppTask(this, pageIds));
            } catch (Exception ignored) {
            }
        }
    }
}
