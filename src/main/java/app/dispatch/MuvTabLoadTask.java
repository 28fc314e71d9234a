/*
 * Two tasks, chosen by the constructor. Kind 0 runs off the main thread: it reads every muv
 * category from the Room DAO through the application's repository. It then posts an AppTask with
 * the holder and the list onto the main thread. Kind 1 runs on the main thread and sets the player
 * screen's favourite icon, depending on whether a SavedPost was found. Failures in kind 0 are
 * swallowed at each stage, so an error never reaches the executor.
 */
package app.dispatch;

import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;

import java.util.List;

import app.category.MuvCategory;
import app.muv.MuvTabsFragment;
import saved.SavedPost;

/**
 * Muv tasks; the constructor used selects the task. Tabs: reads the muv tabs off the main thread
 * and hands them to AppTask, which builds the pager on the main thread. Player screen: shows on
 * the main thread whether the post is saved.
 */
public final class MuvTabLoadTask implements Runnable {

    /**
     * 0 for the tab load, 1 for the favourite icon; first and second hold the matching pair of
     * objects.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public MuvTabLoadTask(MuvTabsFragment.FragmentHolder holder, MuvTabsFragment fragment) {
        this.kind = 0;
        this.first = holder;
        this.second = fragment;
    }

    public MuvTabLoadTask(SavedPost post, MuvPostDetailExoActivity activity) {
        this.kind = 1;
        this.first = post;
        this.second = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                MuvTabsFragment.FragmentHolder holder = (MuvTabsFragment.FragmentHolder) first;
                MuvTabsFragment fragment = (MuvTabsFragment) second;
                List<MuvCategory> categories = null;
                try {
                    // The holder's fragment may already be gone (null) or leaving; then no read is
                    // made and categories stays null.
                    MuvTabsFragment tabsFragment = holder.fragmentRef.get();
                    if (tabsFragment != null && tabsFragment.isAdded() && !tabsFragment.isRemoving()) {
                        categories = ((MyApplication) tabsFragment.requireContext().getApplicationContext())
                                .getRepository().database.muvCategoryDao().getAll();
                    }
                } catch (Exception ignored) {
                }
                // As for the mub tabs, the pager is built even when the read failed: with no
                // categories it shows one placeholder page.
                try {
                    // Posting is skipped once the fragment is detached or its activity is
                    // finishing; requireActivity throws when detached, and that is swallowed too.
                    if (fragment.isAdded() && !fragment.requireActivity().isFinishing()) {
                        fragment.requireActivity().runOnUiThread(new AppTask(holder, categories));
                    }
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                // A null post means the post is not saved.
                SavedPost post = (SavedPost) first;
                MuvPostDetailExoActivity activity = (MuvPostDetailExoActivity) second;
                // A saved post shows the filled favourite icon, else the outline; both white.
                Drawable drawable = AppCompatResources.getDrawable(activity,
                        post != null ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
                // The icon is left untouched when the drawable cannot be loaded or the button view
                // does not exist.
                if (drawable != null && activity.favoriteButton != null) {
                    drawable.setTint(ContextCompat.getColor(activity, android.R.color.white));
                    activity.favoriteButton.setImageDrawable(drawable);
                }
            }
        }
    }
}
