/*
 * Base screen for a video post's details. It inflates the detail layout, binds its views, and in
 * onViewCreated fills the expandable description and picks one of three exclusive slots: download,
 * EPG or Twitter share. The arguments supply the title, content, the "x_stream_data" JSON, and the
 * iframe and web flags, and the last three are kept in fields. setupRelatedList attaches an
 * adapter to the related list. The progress and load-more helpers null-check each view, so they do
 * nothing for a view that is not bound.
 */
package app.posts;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.config.AppUtils;

import com.soldenix.app.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.soldenix.app.ui.view.ExpandableTextView;
import com.soldenix.app.ui.view.RecyclerEmptyErrorView;

import java.io.StringReader;

import org.jsoup.Jsoup;

import data.StreamData;
import listeners.ScreenClickListener;
import listeners.FragmentClickListener;

public abstract class VideoDetailBaseFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;
    public RecyclerEmptyErrorView relatedList;
    public ImageView toggleMoreButton;
    public ExpandableTextView descriptionView;
    public ProgressBar progressBar, loadMoreProgress;

    public RelativeLayout loadMoreButton;
    public LinearLayout loadMoreIcon;
    public TextView relatedTitleView;
    /**
     * Raw "x_stream_data" JSON from the arguments, kept unparsed; onViewCreated decodes its own
     * copy.
     */
    public String streamData;
    /**
     * Read from "is_iframe" and "is_web", both false when absent. If either is true, the download
     * slot also requires a non-empty download URL.
     */
    public boolean isIframe, isWeb;


    /**
     * Sets up a vertical list with default animations, then hands the list its title and load-more
     * views. Passing null means no error view is attached.
     */
    public void setupRelatedList(RecyclerView.Adapter adapter) {
        this.relatedList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        this.relatedList.setItemAnimator(new DefaultItemAnimator());
        this.relatedList.setAdapter(adapter);
        this.relatedList.setRecommendedTitleView(this.relatedTitleView);
        this.relatedList.setLoadMoreButtonView(this.loadMoreButton);
        this.relatedList.setErrorView(null);
    }

    /**
     * Branches on the view's expanded flag, so the arrow's rotation (0 when collapsed, 180 when
     * expanded) stays in step with the text.
     */
    public final void toggleDescription() {
        if(this.descriptionView.expanded) {
            this.descriptionView.collapse();
            this.toggleMoreButton.setRotation(0f);
        }
        else {
            this.descriptionView.expand();
            this.toggleMoreButton.setRotation(180f);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // requireArguments throws when the fragment has no arguments, so this screen must be
        // opened with a bundle.
        Bundle args = requireArguments();
        String title = args.getString("title", "");
        String body = requireArguments().getString("content", "");
        streamData = requireArguments().getString("x_stream_data");
        isIframe = requireArguments().getBoolean("is_iframe", false);
        isWeb = requireArguments().getBoolean("is_web", false);

        this.descriptionView.setInterpolator(new OvershootInterpolator());

        this.descriptionView.setOnClickListener(new FragmentClickListener(this));

        this.toggleMoreButton.setOnClickListener(new ScreenClickListener(this));

        // formatTitle builds styled text from the title and body. When it returns null, Jsoup
        // strips the title's HTML to plain text instead.
        SpannableStringBuilder formattedTitle = AppUtils.formatTitle(requireActivity(), title, body);

        if(formattedTitle != null) {
            descriptionView.setText(formattedTitle);

        } else {
            descriptionView.setText(Jsoup.parse(title).text());

        }

        LinearLayout downloadContainer = rootView.findViewById(com.soldenix.R.id.downloadContainer);
        LinearLayout epgContainer = rootView.findViewById(com.soldenix.R.id.epgContainer);
        LinearLayout tweetContainer = rootView.findViewById(com.soldenix.R.id.twitterContainer);
        StreamData streamDetails = null;

        try {
            // Malformed or missing JSON leaves streamDetails null. That hides both the download
            // and EPG slots and shows Twitter.
            streamDetails = new Gson().fromJson(streamData, StreamData.class);

        } catch(Exception ignore) {
        }

        // Download passes three checks in turn: the remote config flag, then
        // stream.downloadOptions.allowed, then, only for web, iframe or embedded streams, a
        // non-empty trimmed downloadUrl. For example, flag true, allowed true, isWeb true and a
        // downloadUrl of "  " leaves the slot hidden.
        boolean canShowDownloadContainer =  RemoteConfig.getInstance().getBoolean("is_show_download_button");
        boolean downloadAllowed = false;


        if(canShowDownloadContainer) {
            // Missing stream details or missing download options count as not allowed.
            downloadAllowed = hasStreamDetails(streamDetails) && streamDetails.stream.downloadOptions != null ?
                    streamDetails.stream.downloadOptions.allowed : false;
            canShowDownloadContainer = downloadAllowed;
        }

        if(canShowDownloadContainer) {
            if(isWeb || isIframe || (hasStreamDetails(streamDetails) && streamDetails.stream.isEmbed)) {
                String downloadUrl = hasStreamDetails(streamDetails) && !TextUtils.isEmpty(streamDetails.stream.downloadUrl) ?
                        streamDetails.stream.downloadUrl.trim() : "";
                canShowDownloadContainer = !TextUtils.isEmpty(downloadUrl);
            }
        }

        String epgUrl = hasStreamDetails(streamDetails) && !TextUtils.isEmpty(streamDetails.stream.epgUrl) ? streamDetails.stream.epgUrl.trim() : "";
        boolean canShowEpgContainer = !TextUtils.isEmpty(epgUrl);

        // Download takes priority: EPG shows only without download, and Twitter only when neither
        // shows. For example, no download plus an EPG URL shows EPG alone.
        downloadContainer.setVisibility(canShowDownloadContainer ? View.VISIBLE : View.GONE);
        epgContainer.setVisibility(canShowEpgContainer && !canShowDownloadContainer ? View.VISIBLE : View.GONE);
        tweetContainer.setVisibility(!canShowDownloadContainer && !canShowEpgContainer ? View.VISIBLE : View.GONE);

    }

    /**
     * Guards every streamDetails.stream access in onViewCreated against missing stream data.
     */
    public final boolean hasStreamDetails(StreamData streamDetails) {
        return streamDetails != null && streamDetails.stream != null;
    }

    /**
     * Re-enables the button, hides its spinner and shows its icon, exactly undoing
     * setLoadMoreLoading.
     */
    public void setLoadMoreIdle() {
        if(this.loadMoreButton != null) {
            this.loadMoreButton.setEnabled(true);
        }

        if(this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.GONE);
        }

        if(this.loadMoreIcon != null) {
            this.loadMoreIcon.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Disables the button, so taps are ignored until setLoadMoreIdle runs, and swaps the icon for
     * the spinner.
     */
    public void setLoadMoreLoading() {
        if(this.loadMoreButton != null) {
            this.loadMoreButton.setEnabled(false);
        }

        if(this.loadMoreProgress != null) {
            this.loadMoreProgress.setVisibility(View.VISIBLE);
        }

        if(this.loadMoreIcon != null) {
            this.loadMoreIcon.setVisibility(View.GONE);
        }

    }

    /**
     * The null check makes this a no-op when progressBar is not bound, as before onCreateView or
     * when the layout lacks the view.
     */
    public void hideProgress() {
        if(this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if(this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views used by the helpers and onViewCreated. The download, EPG and Twitter
        // containers are instead looked up in onViewCreated.
        View rootView = inflater.inflate(com.soldenix.R.layout.fragment_video_post_detail, container, false);
        this.relatedList = rootView.findViewById(com.soldenix.R.id.relatedVideoPostList);
        this.relatedTitleView = rootView.findViewById(com.soldenix.R.id.relatedVideoPostTitle);
        this.descriptionView = rootView.findViewById(com.soldenix.R.id.videoPostTitle);
        this.toggleMoreButton = rootView.findViewById(com.soldenix.R.id.toggleMoreImgBtn);
        this.loadMoreIcon = rootView.findViewById(com.soldenix.R.id.loadMoreTextIcon);
        this.loadMoreButton = rootView.findViewById(com.soldenix.R.id.loadMoreButton);
        this.loadMoreProgress = rootView.findViewById(com.soldenix.R.id.loadMoreBar);
        this.progressBar = rootView.findViewById(com.soldenix.R.id.progress);
        return rootView;
    }

}
