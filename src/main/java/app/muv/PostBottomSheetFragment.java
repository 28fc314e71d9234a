/*
 * Adds the favourite toggle to VideoContextSheet. onViewCreated makes the button run a
 * FavoriteTask on the repository executor, with savedBundle and loadFavoriteState as the callback,
 * then draws the current state once. loadFavoriteState looks the post id up off the main thread
 * and switches back to the UI thread to set the filled or outline icon. It checks isAdded at each
 * hop, since the sheet can close in between.
 */
package app.muv;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.tasks.FavoriteTask;

import app.posts.VideoContextSheet;
import data.AppRepository;

/**
 * The post sheet of a muv post (its post bundle as arguments), opened by a long press on a list
 * row: the video context sheet, whose favourite button shows and toggles whether the post is
 * saved.
 */
public class PostBottomSheetFragment extends VideoContextSheet {

    public static PostBottomSheetFragment newInstance(Bundle bundle) {
        PostBottomSheetFragment fragment = new PostBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // loadFavoriteState is handed to the task as its callback, so the icon can be redrawn when
        // the task calls it.
        favoriteButton.setOnClickListener(v -> repository().executor.execute(
                new FavoriteTask(requireContext(), savedBundle, false, this::loadFavoriteState)));
        loadFavoriteState();
    }

    /** Reads whether the post is saved (off the main thread) and shows it on the button. */
    public final void loadFavoriteState() {
        if (!isAdded()) return;
        AppRepository repository = repository();
        // post_id is read before the background hop; a missing key gives null to getSavedPost.
        String postId = savedBundle.getString("post_id");
        repository.executor.execute(() -> {
            // Any non-null saved row counts as saved and selects the filled icon.
            boolean saved = repository.getSavedPost(postId) != null;
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    if (isAdded() && favoriteButton != null) {
                        favoriteButton.setImageDrawable(AppCompatResources.getDrawable(requireContext(),
                                saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp));
                    }
                });
            }
        });
    }

    private AppRepository repository() {
        return ((MyApplication) requireContext().getApplicationContext()).getRepository();
    }
}
