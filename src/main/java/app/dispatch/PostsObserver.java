/*
 * Routes LiveData updates and entry-pager page changes to one of several screens, chosen by the
 * constructor, which records a kind number and keeps the screen as an untyped target. onChanged
 * switches on kind and casts both the target and the incoming value to what that screen expects:
 * WorkInfo lists for refresh and search work, PagedLists for the list screens. Every branch drops
 * the update when the value is null or the view it would touch is not built yet. onPositionChanged
 * acts only for the entry pager and writes the shown position into AppPrefs.
 */
package app.dispatch;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import app.config.AppPrefs;
import app.feed.entry.EntryGridFragment;
import app.feed.entry.EntrySearchFragment;
import app.feed.entry.EntryPagerFragment;

/**
 * Observes a screen's data and hands it on; the constructor used selects the screen (one kind per
 * caller). As the entry pager's PagerListener it remembers the page shown.
 */
public final class PostsObserver implements Observer<Object>, EntryPagerFragment.PagerListener {

    /**
     * Set once by the constructor and never changed; it selects both the branch taken in onChanged
     * and the casts applied to target and value.
     */
    public final int kind;
    /**
     * Held as Object so that one class serves every screen; each branch casts it back to the type
     * its constructor took.
     */
    public final Object target;

    public PostsObserver(EntryGridFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public PostsObserver(EntrySearchFragment fragment) {
        this.kind = 1;
        this.target = fragment;
    }

    public PostsObserver(EntryPagerFragment fragment) {
        this.kind = 2;
        this.target = fragment;
    }

    public PostsObserver(app.mub.ui.MubGridFragment fragment) {
        this.kind = 10;
        this.target = fragment;
    }

    public PostsObserver(app.mub.ui.RelatedPostsFragment fragment) {
        this.kind = 11;
        this.target = fragment;
    }

    public PostsObserver(app.muv.MuvRecentFragment fragment) {
        this.kind = 12;
        this.target = fragment;
    }

    public PostsObserver(app.relatedposts.SavedVideoFragment fragment) {
        this.kind = 20;
        this.target = fragment;
    }

    public PostsObserver(app.relatedposts.SearchVideoFragment fragment) {
        this.kind = 21;
        this.target = fragment;
    }

    public PostsObserver(app.relatedposts.RelatedPostsAdsFragment fragment) {
        this.kind = 22;
        this.target = fragment;
    }

    @Override
    public void onChanged(Object value) {
        // A value of the wrong type for the kind ends in a ClassCastException; kind 2 and any
        // unknown kind fall to default and ignore the update.
        switch (kind) {
            case 10: {
                // a mub grid's refresh work: the spinner turns until the work has finished
                app.mub.ui.MubGridFragment fragment = (app.mub.ui.MubGridFragment) target;
                java.util.List<androidx.work.WorkInfo> workInfos = (java.util.List<androidx.work.WorkInfo>) value;
                // Only the first WorkInfo is read, and the swipe layout is null until the view
                // exists, so an update arriving earlier is dropped rather than kept.
                if (workInfos != null && !workInfos.isEmpty() && fragment.swipeRefreshLayout != null) {
                    // Posting queues the change on the layout's message queue instead of applying
                    // it inside the observer call; the runnable gets 0 for finished work and 1 for
                    // work still running.
                    fragment.swipeRefreshLayout.post(new app.mub.ui.MubGridRefreshRunnable(fragment,
                            workInfos.get(0).getState().isFinished() ? 0 : 1));
                }
                return;
            }
            case 11: {
                // a mub post's related refresh work: the progress shows until it has finished
                app.mub.ui.RelatedPostsFragment fragment = (app.mub.ui.RelatedPostsFragment) target;
                java.util.List<androidx.work.WorkInfo> workInfos = (java.util.List<androidx.work.WorkInfo>) value;
                if (workInfos != null && !workInfos.isEmpty()) {
                    if (workInfos.get(0).getState().isFinished()) {
                        fragment.hideProgress();
                    } else {
                        fragment.showProgress();
                    }
                }
                return;
            }
            case 12: {
                // the muv recently watched posts
                app.muv.MuvRecentFragment fragment = (app.muv.MuvRecentFragment) target;
                if (value != null && fragment.resultsAdapter != null) {
                    // The differ diffs the new pages against the shown list and updates the rows
                    // itself, so no notify call is needed here.
                    fragment.resultsAdapter.differ.submitList((PagedList) value);
                }
                return;
            }
            case 20: {
                // the video saved posts
                app.relatedposts.SavedVideoFragment fragment = (app.relatedposts.SavedVideoFragment) target;
                if (value != null && fragment.adapter != null) {
                    fragment.adapter.differ.submitList((PagedList) value);
                }
                return;
            }
            case 21: {
                // a video search: the progress shows until it has finished; a search that found
                // nothing, or failed, shows the "not found" view with its retry button
                app.relatedposts.SearchVideoFragment fragment = (app.relatedposts.SearchVideoFragment) target;
                java.util.List<androidx.work.WorkInfo> workInfos = (java.util.List<androidx.work.WorkInfo>) value;
                if (workInfos == null || workInfos.isEmpty()) {
                    return;
                }
                androidx.work.WorkInfo info = workInfos.get(0);
                // Finished covers SUCCEEDED, FAILED and CANCELLED, so a cancelled search also
                // hides the progress bar.
                boolean finished = info.getState().isFinished();
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(finished ? android.view.View.GONE : android.view.View.VISIBLE);
                }
                // Example: FAILED gives notFound; SUCCEEDED with RESULT_COUNT 0, or with no
                // RESULT_COUNT at all since getInt then returns its default 0, gives notFound;
                // SUCCEEDED with 3 results, a running search or a cancelled one hide the view.
                boolean notFound = info.getState() == androidx.work.WorkInfo.State.FAILED
                        || (info.getState() == androidx.work.WorkInfo.State.SUCCEEDED && info.getOutputData()
                        .getInt(com.soldenix.app.service.modules.video.VideoPostSearchWorker.RESULT_COUNT, 0) == 0);
                if (fragment.notFoundView != null) {
                    fragment.notFoundView.setVisibility(notFound ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                return;
            }
            case 22: {
                // a video post's related refresh work: the progress shows until it has finished
                app.relatedposts.RelatedPostsAdsFragment fragment = (app.relatedposts.RelatedPostsAdsFragment) target;
                java.util.List<androidx.work.WorkInfo> workInfos = (java.util.List<androidx.work.WorkInfo>) value;
                if (workInfos != null && !workInfos.isEmpty()) {
                    if (workInfos.get(0).getState().isFinished()) {
                        fragment.hideProgress();
                    } else {
                        fragment.showProgress();
                    }
                }
                return;
            }
            case 0: {
                // the entries of the grid; null is ignored
                EntryGridFragment fragment = (EntryGridFragment) target;
                // The grid's adapter is null until its view builds it, so a list that arrives
                // earlier is dropped, not queued.
                if (value != null && fragment.gridAdapter != null) {
                    fragment.gridAdapter.dataSet.submitList((PagedList) value);
                }
                return;
            }
            case 1: {
                // the feed search results
                EntrySearchFragment fragment = (EntrySearchFragment) target;
                if (value != null && fragment.searchAdapter != null) {
                    fragment.searchAdapter.submitList((PagedList) value);
                }
                return;
            }
            default:
        }
    }

    /**
     * The entry pager shows the page at position: it is kept as the last position of the list the
     * entry came from, which scrolls to it when the pager closes.
     */
    @Override
    public void onPositionChanged(int position, int count) {
        // Only the pager instance stores positions; the count argument is not used.
        if (kind != 2) {
            return;
        }
        EntryPagerFragment fragment = (EntryPagerFragment) target;
        // A page change arriving after the fragment has left its activity is skipped, because
        // requireContext would throw then.
        if (!fragment.isAdded()) {
            return;
        }
        Bundle args = fragment.requireArguments();
        int feedId = args.getInt("feed_id", -1);
        int catId = args.getInt("cat_id", -1);
        // A feed id wins over a category id, and -1 is the default for a missing key. Example:
        // feed_id 5, cat_id 3, position 4 stores 4 for feed 5 and leaves category 3 untouched;
        // with neither above 0 nothing is stored.
        if (feedId > 0) {
            AppPrefs.setFeedLastPosition(fragment.requireContext(), feedId, position);
        } else if (catId > 0) {
            AppPrefs.setCategoryLastPosition(fragment.requireContext(), catId, position);
        }
    }
}
