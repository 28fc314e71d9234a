/*
 * Implements four callback interfaces in one class. Each constructor sets a kind and a target, and
 * each callback casts the target to the type it expects, so a listener must be registered only for
 * the callback that matches its constructor. onChanged serves three kinds and branches on kind
 * again. The other callbacks each assume one kind.
 */
package listeners;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;
import java.util.Objects;

import app.config.AppConfig;
import app.config.AppPrefs;
import app.feed.entry.EntryDetailFragment;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntrySearchFragment;
import app.mub.ui.RefreshRunnable;
import app.mub.ui.VideoListFragment;
import app.posts.PostListFragment;
import app.posts.PremiumDialogFragment;
import app.posts.RelatedPostsFragment;
import app.posts.VideoDetailBaseFragment;
import web.FullscreenChromeClient;

/**
 * One listener for several fragments: one constructor per caller, and the kind it sets picks what
 * the callback does. Kind 0 is the entry detail's full screen video, 1 the entry grid's return from
 * the detail screen, 2 the entry search's work state, 3 a related list's refresh work, 4 the mub
 * video list's refresh work and 5 the premium dialog's reward.
 */
public final class FragmentEventListener implements Observer<List<WorkInfo>>, ActivityResultCallback<ActivityResult>,
        OnUserEarnedRewardListener, FullscreenChromeClient.FullscreenCallback {

    public final int kind;
    public final Object target;

    public FragmentEventListener(EntryDetailFragment entryDetailFragment) {
        this.kind = 0;
        this.target = entryDetailFragment;
    }

    public FragmentEventListener(EntryGridFragment entryGridFragment) {
        this.kind = 1;
        this.target = entryGridFragment;
    }

    public FragmentEventListener(EntrySearchFragment entrySearchFragment) {
        this.kind = 2;
        this.target = entrySearchFragment;
    }

    public FragmentEventListener(PostListFragment postListFragment) {
        this.kind = 3;
        this.target = postListFragment;
    }

    /**
     * PostListFragment and both related lists share kind 3, so onChanged treats them the same way.
     */
    public FragmentEventListener(RelatedPostsFragment relatedPostsFragment) {
        this.kind = 3;
        this.target = relatedPostsFragment;
    }

    public FragmentEventListener(app.muv.RelatedPostsFragment relatedPostsFragment) {
        this.kind = 3;
        this.target = relatedPostsFragment;
    }

    public FragmentEventListener(VideoListFragment videoListFragment) {
        this.kind = 4;
        this.target = videoListFragment;
    }

    public FragmentEventListener(PremiumDialogFragment premiumDialogFragment) {
        this.kind = 5;
        this.target = premiumDialogFragment;
    }

    /**
     * Kind 0: while the page's video is in full screen, the window drops its status bar and keeps
     * the screen on; leaving full screen gives both back.
     */
    @Override
    public void onFullscreenToggled(boolean fullscreen) {
        EntryDetailFragment entryDetailFragment = (EntryDetailFragment) target;
        // A toggle can arrive after the fragment has left its activity, where requireActivity
        // would throw, so the callback stops here.
        if (!entryDetailFragment.isAdded()) {
            return;
        }
        Window window = entryDetailFragment.requireActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            // Both flags are ORed into the current ones, so other window flags stay set; low
            // profile dims the system bars.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            // AND NOT clears exactly these two flags and leaves the rest.
            attrs.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setAttributes(attrs);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Kind 1: back from the detail pager, the grid scrolls to the last position the pager saved
     * for its feed or category (ad-adjusted when ads are mixed in), then resets it. The single
     * layout saves no position.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        EntryGridFragment owner = (EntryGridFragment) target;
        if (!owner.isAdded()) {
            return;
        }
        // A missing position reads as 0.
        int position = owner.requireArguments().getInt("position");
        // Nothing is restored in the single layout or when position is 2.
        if (!AppConfig.isSingleEntryDetailLayout() && !Objects.equals(position, 2)) {
            int feedId = owner.requireArguments().getInt("feed_id", -1);
            int catId = owner.requireArguments().getInt("cat_id", -1);
            // A feed id wins over a category id, and with neither above 0 nothing scrolls.
            // Example: feed_id 5 with saved position 12 scrolls to the adapter position for 12,
            // then stores 0 for feed 5.
            if (feedId > 0) {
                owner.scrollToPosition(adjustedPosition(owner, AppPrefs.getFeedLastPosition(owner.requireContext(), feedId)));
                // After the reset, a return with no newly saved position scrolls to the first
                // item.
                AppPrefs.setFeedLastPosition(owner.requireContext(), feedId, 0);
            } else if (catId > 0) {
                owner.scrollToPosition(adjustedPosition(owner, AppPrefs.getCategoryLastPosition(owner.requireContext(), catId)));
                AppPrefs.setCategoryLastPosition(owner.requireContext(), catId, 0);
            }
        }
    }

    /**
     * The saved value is a data index; with ads mixed in it becomes an adapter position. If the
     * conversion throws, the raw value is used.
     */
    private static int adjustedPosition(EntryGridFragment owner, int lastPosition) {
        try {
            // Reading the field once keeps the null check and the call on the same adapter.
            MoPubRecyclerAdapter adRecyclerAdapter = owner.adRecyclerAdapter;
            if (adRecyclerAdapter != null) {
                // getAdjustedPosition counts the ad slots placed before that index, so the scroll
                // lands on the same entry.
                return adRecyclerAdapter.getAdjustedPosition(lastPosition);
            }
        } catch (Exception ignored) {
        }
        return lastPosition;
    }

    /**
     * Kinds 2 to 4 follow a work's state: the first WorkInfo decides, the indicator shows until
     * that work has finished (succeeded, failed or cancelled). A null or empty list changes
     * nothing.
     */
    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        if (workInfos == null || workInfos.isEmpty()) {
            return;
        }
        // Only the first WorkInfo is used. ENQUEUED, RUNNING and BLOCKED all count as running.
        boolean running = !workInfos.get(0).getState().isFinished();
        switch (kind) {
            case 2: {
                // The progress bar is null once the view is gone, and the update is then skipped.
                ProgressBar progressBar = ((EntrySearchFragment) target).progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(running ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case 3: {
                VideoDetailBaseFragment fragment = (VideoDetailBaseFragment) target;
                if (running) {
                    // LiveData calls onChanged on the main thread, so the progress calls run there
                    // directly.
                    fragment.showProgress();
                } else {
                    fragment.hideProgress();
                }
                break;
            }
            // Covers kind 4, the only other kind that observes work.
            default: {
                VideoListFragment videoListFragment = (VideoListFragment) target;
                SwipeRefreshLayout swipeRefreshLayout = videoListFragment.swipeRefreshLayout;
                if (swipeRefreshLayout != null) {
                    // post defers the change to the layout's message queue. RefreshRunnable gets 1
                    // while the work runs and 0 once it has finished.
                    swipeRefreshLayout.post(new RefreshRunnable(videoListFragment, running ? 1 : 0));
                }
                break;
            }
        }
    }

    /**
     * Kind 5: a rewarded ad watched to the end unlocks the post, as the MoPub reward does, and the
     * dialog says so.
     */
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        PremiumDialogFragment dialog = (PremiumDialogFragment) target;
        // A dialog that has left or is leaving its activity gets no change, so a late reward is
        // dropped.
        if (dialog.isAdded() && !dialog.isRemoving()) {
            // The premium flag is stored before the toast, so it holds even if the dialog closes
            // right after.
            AppPrefs.setHasPremium(dialog.requireContext(), true);
            Toast.makeText(dialog.requireContext(), dialog.getRewardMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
