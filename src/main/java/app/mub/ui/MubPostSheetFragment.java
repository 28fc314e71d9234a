/*
 * Bottom sheet that keeps a post's favourite button in step with the saved posts. onViewCreated
 * copies the sheet's bundle into pendingRequest, makes the button run FavoriteTask on the disk
 * executor, and starts SavedStateLoadTask. SavedStateLoader then looks up the post by its post_id
 * on a background thread. showFavoriteState picks the icon from that result: any saved record
 * fills it, and null shows the outline. The loader and the reload reference hold the sheet weakly.
 */
package app.mub.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.tasks.FavoriteTask;

import java.lang.ref.WeakReference;

import app.dispatch.SwitchRunnable;
import app.favorites.SavedMubPost;
import app.posts.VideoContextSheet;
import app.task.TaskRunnable;

/**
 * The post sheet of a mub post (its post bundle as arguments), opened by a long press on a list
 * row: the video context sheet, whose favourite button shows and toggles whether the post is
 * saved.
 */
public class MubPostSheetFragment extends VideoContextSheet {

    /** The post whose saved state is loaded. */
    public Bundle pendingRequest;

    /**
     * The bundle is passed as arguments, which survive recreation of the fragment, where
     * constructor parameters would not.
     */
    public static MubPostSheetFragment newInstance(Bundle bundle) {
        MubPostSheetFragment fragment = new MubPostSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // super runs first, because favoriteButton is used right after it and must be set by then.
        super.onViewCreated(rootView, savedInstanceState);
        pendingRequest = savedBundle;
        // Each tap runs FavoriteTask on diskIO with the current request. Its completion runnable
        // wraps a SavedStateReloadRef, so the icon can be loaded again after the toggle.
        favoriteButton.setOnClickListener(v -> ((MyApplication) requireContext().getApplicationContext()).getAppExecutors()
                .diskIO.execute(new FavoriteTask(requireContext(), pendingRequest, true,
                        new SwitchRunnable(new SavedStateReloadRef(this)))));
        // The state is loaded each time the view is created, so a recreated sheet shows the
        // current state, not an older one.
        new SavedStateLoadTask(this, pendingRequest).start();
    }

    /** The filled favourite icon for a saved post, else the outline. */
    public final void showFavoriteState(SavedMubPost favoriteState) {
        // Any non-null record counts as saved; none of its fields are read.
        Drawable drawable = AppCompatResources.getDrawable(requireContext(),
                favoriteState != null ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
        favoriteButton.setImageDrawable(drawable);
    }

    /**
     * Reads the saved state of the post (load, off the main thread); DeferredUiTask then shows it.
     */
    public static class SavedStateLoader {
        public final WeakReference<MubPostSheetFragment> fragmentRef;
        public final Bundle request;
        public SavedMubPost favoriteState;

        public SavedStateLoader(MubPostSheetFragment fragment, Bundle request) {
            // A weak reference, so a pending load does not keep a closed sheet in memory.
            this.fragmentRef = new WeakReference<>(fragment);
            this.request = request;
        }

        public final void load() {
            MubPostSheetFragment fragment = fragmentRef.get();
            // A collected or detached sheet leaves favoriteState null, the same value an unsaved
            // post gives.
            if (fragment != null && fragment.isAdded()) {
                // request must hold post_id; getString returns null when the key is missing.
                favoriteState = ((MyApplication) fragment.requireContext().getApplicationContext())
                        .getRepository().getSavedMubPost(request.getString("post_id"));
            }
        }
    }

    /** Holds the sheet weakly, for the reload after a toggle (SwitchRunnable kind 23). */
    public static class SavedStateReloadRef {
        public final WeakReference<MubPostSheetFragment> fragment;

        public SavedStateReloadRef(MubPostSheetFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
    }

    /** Loads the saved state of request on a background thread (TaskRunnable kind 17). */
    public static class SavedStateLoadTask {
        /**
         * A strong reference: the sheet must still be attached when start is called.
         */
        public final MubPostSheetFragment fragment;
        public final Bundle request;

        public SavedStateLoadTask(MubPostSheetFragment fragment, Bundle request) {
            this.fragment = fragment;
            this.request = request;
        }

        /**
         * requireContext throws IllegalStateException when the fragment is not attached, so start
         * must run while it is attached.
         */
        public final void start() {
            ((MyApplication) fragment.requireContext().getApplicationContext()).getAppExecutors()
                    .diskIO.execute(new TaskRunnable(new SavedStateLoader(fragment, request), fragment));
        }
    }
}
