/*
 * Shows a plain ListView of muv category titles. onViewCreated hands a CategoryLoader, wrapped in
 * an AppTask, to a TaskRunner executor. load reads every row of the muv category table through the
 * application's repository and collects the titles, and show puts them on the list with a one-line
 * ArrayAdapter. The loader holds the fragment weakly and checks isAdded at both steps, so a
 * fragment gone in between is skipped.
 */
package app.muv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.soldenix.app.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.category.MuvCategory;
import app.config.TaskRunner;
import app.dispatch.AppTask;

/**
 * Lists the titles of the muv categories (the tabs of the movies module). The loader reads them
 * off the main thread (AppTask kind 20); DeferredScreenTask then shows them.
 */
public class CategoryFragment extends Fragment {

    /**
     * Built in code in onCreateView with no layout file; it is null before that, which show
     * checks.
     */
    public ListView listView;

    /**
     * Holds the fragment weakly; load reads the categories into titles.
     */
    public static class CategoryLoader {
        public final WeakReference<CategoryFragment> fragmentRef;
        /**
         * Filled by load and read by show; load only appends, so the list keeps the order getAll
         * returns.
         */
        public final List<String> titles = new ArrayList<>();

        public CategoryLoader(CategoryFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public final void load() {
            CategoryFragment fragment = fragmentRef.get();
            // A fragment collected or detached before the task runs leaves titles empty, and show
            // then sets nothing.
            if (fragment == null || !fragment.isAdded()) return;
            for (MuvCategory category : ((MyApplication) fragment.requireContext().getApplicationContext())
                    .getRepository().database.muvCategoryDao().getAll()) {
                titles.add(category.title);
            }
        }

        /** Shows the titles read (on the main thread). */
        public final void show() {
            CategoryFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && fragment.listView != null) {
                // simple_list_item_1 draws each title as one text row; the adapter uses the titles
                // list itself as its data.
                fragment.listView.setAdapter(new ArrayAdapter<>(fragment.requireContext(),
                        android.R.layout.simple_list_item_1, titles));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(requireContext());
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // A new TaskRunner is made per call, so each creation of the view starts one fresh load.
        new TaskRunner().executor.execute(new AppTask(new CategoryLoader(this), this));
    }
}
