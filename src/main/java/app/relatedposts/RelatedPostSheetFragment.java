/*
 * Shows one post's saved state in a sheet and lets the user toggle it. onViewCreated takes the
 * post bundle from the inherited savedBundle field and wires the favourite button to a
 * FavoriteTask on a TaskRunner executor. It then starts a SavedStateLoader for the first look-up.
 * The toggle reaches the sheet only through SheetRef and the loader only through its
 * WeakReference, so background work never keeps a dismissed sheet alive.
 */
package app.relatedposts;

import android.os.Bundle;
import android.view.View;

import com.soldenix.app.tasks.FavoriteTask;

import java.lang.ref.WeakReference;

import app.config.TaskRunner;
import app.dispatch.AppTask;
import app.dispatch.SwitchRunnable;
import app.posts.VideoContextSheet;

/**
 * The sheet of a video module post (its post bundle as arguments), opened from the related list:
 * the video context sheet, whose favourite button shows and toggles whether the post is saved.
 */
public class RelatedPostSheetFragment extends VideoContextSheet {

    public static final String TAG = RelatedPostSheetFragment.class.getSimpleName();

    /** The post whose saved state is looked up. */
    public Bundle pendingRequest;

    /**
     * Passing the bundle through setArguments, not a constructor, lets the framework give the same
     * arguments back when it recreates the fragment.
     */
    public static RelatedPostSheetFragment newInstance(Bundle bundle) {
        RelatedPostSheetFragment fragment = new RelatedPostSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Both the click listener and the first look-up read this field, so it is set after
        // super.onViewCreated and before either of them is wired.
        pendingRequest = savedBundle;
        // A toggle saves or removes the post, then looks its state up again (SwitchRunnable kind 29).
        favoriteButton.setOnClickListener(v -> new TaskRunner().executor.execute(new FavoriteTask(requireContext(),
                pendingRequest, false, new SwitchRunnable(new SheetRef(this)))));
        // If pendingRequest is null, start queues nothing and the favourite icon is not updated.
        new SavedStateLoader(this, pendingRequest).start();
    }

    /**
     * Looks up whether the post of arguments is saved, off the main thread (AppTask kind 22); the
     * favourite icon then shows it (TaskRunnable kind 20).
     */
    public static class SavedStateLoader {
        /**
         * A weak reference, so the queued look-up does not keep a closed sheet in memory.
         */
        public final WeakReference<RelatedPostSheetFragment> fragmentRef;
        public final Bundle arguments;

        public SavedStateLoader(RelatedPostSheetFragment fragment, Bundle arguments) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.arguments = arguments;
        }

        public final void start() {
            RelatedPostSheetFragment fragment = fragmentRef.get();
            // No task is queued when the sheet has already been collected or there is no post
            // bundle to look up.
            if (fragment != null && arguments != null) {
                new TaskRunner().executor.execute(new AppTask(this, fragment));
            }
        }
    }

    /** Holds the sheet weakly, for the look-up after a toggle. */
    public static class SheetRef {
        public final WeakReference<RelatedPostSheetFragment> fragment;

        public SheetRef(RelatedPostSheetFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }
    }
}
