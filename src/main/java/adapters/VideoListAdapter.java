/*
 * Shows paged YouTube videos from differ and decides what a tap does. Binding reads differ
 * directly, but clicks resolve their video through provider, whose positions count the ad rows
 * too. Outside a VideoListFragment a tap opens YouTube at once. Inside one, the video is parked in
 * the fragment's pendingVideo, then either MyMainActivity's loaded interstitial is shown first or
 * shareVideo is called immediately.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.soldenix.R;
import com.soldenix.app.ui.activities.MyMainActivity;

import org.jsoup.Jsoup;

import app.config.AppUtils;
import app.model.YoutubeVideo;
import app.videolist.VideoListFragment;

/**
 * The videos of a YouTube channel or playlist (or a YouTube search): thumbnail, title and, in a
 * channel list, how long ago it was published. A tap plays the video; in a channel or playlist
 * tab a loaded interstitial shows first, the video waiting in the tab's pendingVideo.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /** Gives the video of a row, its position counting the ad rows. */
    public interface ItemProvider {
        /**
         * Returns null where a row has no video; onClick treats null as nothing to play.
         */
        YoutubeVideo getItemAt(int position);
    }

    public static final DiffUtil.ItemCallback<YoutubeVideo> DIFF_CALLBACK = new DiffUtil.ItemCallback<YoutubeVideo>() {
        @Override
        public boolean areItemsTheSame(@NonNull YoutubeVideo oldItem, @NonNull YoutubeVideo newItem) {
            // Identity is the numeric id. Content is compared by videoId, title and thumbnail, so
            // a change in timestamp alone does not rebind the row.
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull YoutubeVideo oldItem, @NonNull YoutubeVideo newItem) {
            return TextUtils.equals(oldItem.videoId, newItem.videoId) && TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.thumbnail, newItem.thumbnail);
        }
    };

    public final Context context;
    /**
     * Maps tapped positions to videos. When it is a VideoListFragment it is also the fragment the
     * tap hands the video to.
     */
    public final ItemProvider provider;
    /** A channel list shows the publishing time; a playlist keeps its own order and shows none. */
    public boolean isChannelList = true;
    /** The paged videos; the list hands it each new page list. */
    public final AsyncPagedListDiffer<YoutubeVideo> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    public VideoListAdapter(Context context, ItemProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.list_item_video_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        // Null while the page holding this position is still loading; the row is then left as it
        // was.
        YoutubeVideo video = differ.getItem(position);
        if (video == null) {
            return;
        }
        holder.title.setText(TextUtils.isEmpty(video.title) ? "" : Jsoup.parse(video.title).text());
        // The date shows only in a channel list with a positive timestamp, for example "1 hour
        // ago". It reuses the duration view and is hidden otherwise, so a recycled row carries no
        // stale date.
        if (isChannelList && video.timestamp > 0) {
            holder.published.setText(DateUtils.getRelativeTimeSpanString(video.timestamp));
            holder.published.setVisibility(View.VISIBLE);
        } else {
            holder.published.setVisibility(View.GONE);
        }
        // An empty thumbnail is replaced by a fixed address. The placeholder covers loading and
        // the error drawable covers a failed load.
        Glide.with(context)
                .load(TextUtils.isEmpty(video.thumbnail) ? "https://dummy.website/dfake.jpg" : video.thumbnail)
                .placeholder(R.drawable.ic_video_placeholder)
                .error(R.drawable.ic_video_placeholder)
                .into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView thumb;
        public final TextView title;
        public final TextView published;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            title = itemView.findViewById(R.id.postTitle);
            published = itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAbsoluteAdapterPosition is used because provider indexes every row of the list,
            // ad rows included.
            YoutubeVideo video = provider.getItemAt(getAbsoluteAdapterPosition());
            // Rows without a video or without a videoId do nothing.
            if (video == null || TextUtils.isEmpty(video.videoId)) {
                return;
            }
            // Any other provider, such as a search screen, hands the videoId straight to
            // AppUtils.openYoutube.
            if (!(provider instanceof VideoListFragment)) {
                AppUtils.openYoutube(context, video.videoId, 0);
                return;
            }
            VideoListFragment fragment = (VideoListFragment) provider;
            Bundle bundle = new Bundle();
            bundle.putString("videoId", video.videoId);
            bundle.putString("title", video.title);
            // pendingVideo is stored before either branch, so the video is still available once
            // the interstitial closes.
            fragment.pendingVideo = bundle;
            boolean showInterstitialAd = false;
            // The remote flag only permits the ad; it shows only if MyMainActivity already has one
            // loaded. The cast requires the fragment to sit in MyMainActivity.
            if (RemoteConfig.getInstance().getBoolean("show_interstitial_youtube_module")) {
                showInterstitialAd = ((MyMainActivity) fragment.requireActivity()).isInterstitialLoaded();
            }
            if (showInterstitialAd) {
                // its closing plays the video (VideoListRunnable kind 1)
                ((MyMainActivity) fragment.requireActivity()).showInterstitialAd();
            } else {
                // With no ad to show, shareVideo receives the same bundle right away.
                fragment.shareVideo(bundle);
            }
        }
    }
}
