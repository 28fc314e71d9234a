// Stands in for the MoPub SDK's MoPubRecyclerAdapter: no native ad ever loads, so it hands every call to the adapter it wraps and positions map one to one.
package com.mopub.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> originalAdapter;
    private final List<MoPubAdRenderer> adRenderers = new ArrayList<>();

    /** Passes the wrapped adapter's change notices on as they are, as there are no ad rows in between. */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    @SuppressWarnings("unchecked")
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter<?> originalAdapter,
                                MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        // The activity and adPositioning arguments are never read, so nothing is positioned
        // whatever the positioning says.
        this.originalAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) originalAdapter;
        setHasStableIds(originalAdapter.hasStableIds());
        originalAdapter.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
        // Renderers are only counted for the log line in loadAds; none is ever asked to draw,
        // unlike the MoPub adapter.
        adRenderers.add(adRenderer);
    }

    /** Asks for native ads; the answer is always no fill, so no ad row is ever placed. */
    public void loadAds(String adUnitId) {
        Log.i("Ads", "MoPub native " + adUnitId + " (" + adRenderers.size() + " renderers): no fill");
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
        // requestParameters is dropped here, where the MoPub adapter sends them with the ad
        // request.
        loadAds(adUnitId);
    }

    public void refreshAds(String adUnitId) {
        loadAds(adUnitId);
    }

    public void refreshAds(String adUnitId, RequestParameters requestParameters) {
        loadAds(adUnitId);
    }

    /** The row's position in the wrapped adapter: the same, as no ad rows are placed. */
    public int getOriginalPosition(int position) {
        return position;
    }

    /** The wrapped adapter's position as a row of this adapter: the same, as no ad rows are placed. */
    public int getAdjustedPosition(int originalPosition) {
        return originalPosition;
    }

    public void destroy() {
        originalAdapter.unregisterAdapterDataObserver(observer);
        adRenderers.clear();
    }

    @Override
    public int getItemCount() {
        return originalAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        originalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        originalAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        originalAdapter.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return originalAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        originalAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        originalAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        originalAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        originalAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
