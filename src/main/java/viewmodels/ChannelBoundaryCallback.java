/*
 * Paging boundary hook for a YouTube channel list: on an empty list or at its last stored video it
 * asks VideoListViewModel for the first or next page of the kind, always with isChannel true.
 */
package viewmodels;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

import app.model.YoutubeVideo;

/**
 * Asks for a YouTube channel's videos when the stored ones run out: the first page when there are
 * none, the next page when the list reaches its last stored video.
 */
public class ChannelBoundaryCallback extends PagedList.BoundaryCallback<YoutubeVideo> {

    public final VideoListViewModel viewModel;
    public final int kindId;
    public final String uniqueId;

    public ChannelBoundaryCallback(VideoListViewModel viewModel, int kindId, String uniqueId) {
        this.viewModel = viewModel;
        this.kindId = kindId;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onZeroItemsLoaded() {
        viewModel.refresh(kindId, uniqueId, true);
    }

    @Override
    public void onItemAtEndLoaded(@NonNull YoutubeVideo itemAtEnd) {
        // Repeated end-of-list calls are harmless: loadMore uses KEEP under a per-kind name, so
        // only one load more per kind is pending.
        viewModel.loadMore(kindId, uniqueId, true);
    }
}
