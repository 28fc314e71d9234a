/*
 * Bottom sheet that shows a video post from an argument bundle: thumbnail, title, a play button,
 * subtitle languages, a rating badge, share buttons, and either an EPG button or a Twitter share
 * slot. onCreate picks the theme and keeps the arguments as savedBundle, onCreateView binds every
 * view, and onViewCreated fills them. The order matters, because views must be bound before they
 * are filled or wired. Stream details come from the JSON string under "x_stream_data", which
 * getStreamData decodes again on each call. A background task may load an IMDb rating through
 * ImdbRatingLoader, which holds the sheet only through a weak reference.
 */
package app.posts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldenix.app.remoteconfig.RemoteConfig;
import com.google.gson.Gson;
import com.soldenix.app.ui.view.ExpandableTextView;

import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import app.config.AppUtils;
import app.config.NetworkUtils;
import app.config.TaskRunner;
import app.dispatch.AppTask;
import data.StreamData;
import data.Subtitle;
import data.VideoStream;
import favorites.FavoriteLongClickListener;
import listeners.FragmentClickListener;
import listeners.TwitterShareClickListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import rating.RatingHolder;

public abstract class VideoContextSheet extends BottomSheetDialogFragment {
    /**
     * Pairs an IMDb id with a weak reference to the sheet, so a pending background load does not
     * keep a closed sheet reachable; onViewCreated hands the loader to AppTask together with the
     * sheet.
     */
    public static class ImdbRatingLoader {
        public final WeakReference<VideoContextSheet> fragmentRef;
        public final String imdbId;

        public ImdbRatingLoader(VideoContextSheet sheet, String id) {
            super();
            this.fragmentRef = new WeakReference<VideoContextSheet>(sheet);
            this.imdbId = id;
        }

        /**
         * Formats the remote config "imdb_url" pattern with the id argument (not the imdbId
         * field), fetches that page and returns the first matching ld+json script decoded by Gson
         * into a RatingHolder. The result is null on an unsuccessful response, when no script
         * matches, or on any exception from the network, parsing or decoding.
         */
        public final RatingHolder loadImdbRating(String imdbId) {
            try {
                OkHttpClient client = NetworkUtils.createClient(true, 5L, 5L);
                client.dispatcher().setMaxRequests(1);
                String imdbUrl = String.format(RemoteConfig.getInstance().getString("imdb_url"), imdbId);

                // execute() blocks until the response arrives, which is why onViewCreated runs
                // this loader on a background executor.
                Response response = client.newCall(new Request.Builder().url(imdbUrl).build()).execute();
                if(response.isSuccessful()) {
                    String html = response.body().string();


                    // extract JSON part
                    for (Element element : Jsoup.parse(html).select("script[type*=ld+json]")) {
                        // Scripts whose type contains "ld+json" are scanned in document order; the
                        // first one whose text mentions aggregateRating is decoded, and the rest
                        // are ignored.
                        if ((element == null) || (!element.data().contains("aggregateRating"))) {
                            continue;
                        }

                        return new Gson().fromJson(element.data(), RatingHolder.class);
                    }
                }
            }
            catch(Exception ignore) {
            }
            return null;
        }
    }

    public ImageView thumbView;
    public FrameLayout playContainer;
    public ExpandableTextView titleView;

    public TextView ratingView;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Source of all displayed content and of the article dialog opened by ActionClickListener. It
     * is set from the arguments in onCreate and replaced from instance state on restore.
     */
    public Bundle savedBundle;
    public TextView subtitlesView;
    public LinearLayout subtitlesHolder;


    public FrameLayout whatsAppShareButton, facebookShareButton, twitterShareButton;
    public LinearLayout twitterContainer;
    public FrameLayout moreShareButton;

    public LinearLayout epgContainer;
    public FrameLayout epgButton;
    public FloatingActionButton favoriteButton;

    /**
     * Returns an empty string, never null, when there is no stream or its URL is empty.
     * onViewCreated treats an empty result as not playable.
     */
    public final String getVideoUrl() {
        VideoStream stream = this.getStreamData();
        if (stream != null && !TextUtils.isEmpty(stream.videoUrl)) {
            return stream.videoUrl;
        }
        return "";
    }

    /**
     * Decodes the "x_stream_data" JSON from savedBundle on every call and returns its stream. It
     * returns null when the string is missing or malformed, decodes to null, or has no stream.
     * Each call yields a freshly decoded object, so changes to one result are not seen by later
     * calls.
     */
    public final VideoStream getStreamData() {
        try {
            StreamData streamData = new Gson().fromJson(savedBundle.getString("x_stream_data"), StreamData.class);
            if (streamData != null) {
                VideoStream stream = streamData.stream;
                if (stream != null) {
                    return stream;
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The theme follows the app's dark-theme check. setStyle has to run before the dialog is
        // created, which onCreate precedes.
        int theme = AppUtils.isDarkTheme(requireContext()) ? com.soldenix.R.style.BottomSheetDialogTheme_Dark_NoTopBar
                : com.soldenix.R.style.BottomSheetDialogTheme_Light_NoTopBar;
        this.setStyle(STYLE_NORMAL, theme);
        // savedBundle is left unchanged when args is null.
        Bundle args = this.getArguments();
        if(args != null) {
            this.savedBundle = args;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // A missing title, content or thumb falls back to an empty string. An empty thumb is then
        // swapped for a fixed fallback address before loading.
        String title = savedBundle.getString("title", "");
        String body = savedBundle.getString("content", "");
        String thumb = savedBundle.getString("thumb", "");
        if (TextUtils.isEmpty(thumb)) {
            thumb = "https://dummy.website/dfake.jpg";
        }

        try {
            Context ctx = requireContext();
            // The value from getThumbSize is passed as both the placeholder and the error
            // resource. Any loading failure is swallowed, leaving the thumbnail as inflated.
            int thumbSize = AppUtils.getThumbSize(ctx);
            Glide.with(ctx).load(thumb).placeholder(thumbSize).error(thumbSize).into(thumbView);
        } catch (Exception ignored) {
        }

        titleView.setInterpolator(new OvershootInterpolator());

        titleView.setOnClickListener(new FragmentClickListener(this));

        // formatTitle builds a styled title from the title and body. When it returns null, Jsoup
        // strips the title's HTML to plain text instead.
        SpannableStringBuilder formattedTitle = AppUtils.formatTitle(requireActivity(), title, body);

        if(formattedTitle != null) {
            titleView.setText(formattedTitle);

        } else {
            titleView.setText(Jsoup.parse(title).text());
        }

        // The play button shows only when the stream has a non-empty video URL; clicking it opens
        // the video through action 0.
        boolean canPlay = !TextUtils.isEmpty(getVideoUrl());
        playContainer.setVisibility(canPlay ? View.VISIBLE : View.GONE);

        playContainer.setOnClickListener(new ActionClickListener(this, 0));

        ArrayList<String> subLangNames = new ArrayList<>();
        VideoStream stream = getStreamData();
        if(stream != null && stream.subtitles != null && !stream.subtitles.isEmpty()) {
            // Subtitles are copied rather than changed in place. Each copy keeps its code and URL
            // and takes a display name.
            ArrayList<Subtitle> list = new ArrayList<>();
            for(Subtitle subtitle : stream.subtitles) {
                String langCode = subtitle.languageCode;
                String lang = null;
                try {
                    // The code is named in the first locale of the current configuration; for
                    // example, "fr" becomes "French" on an English device. If the result only
                    // repeats the code, or anything throws, lang becomes null and the subtitle's
                    // own name is kept.
                    Locale loc = new Locale(langCode);
                    lang = loc.getDisplayLanguage(ConfigurationCompat.getLocales(this.getResources().getConfiguration()).get(0));
                    if (lang.equalsIgnoreCase(langCode)) {
                        lang = null;
                    }

                }
                catch(Exception ignored) {
                    lang = null;
                }

                Subtitle sub = new Subtitle();
                sub.languageCode = langCode;
                sub.name = TextUtils.isEmpty(lang) ? subtitle.name : lang;
                sub.url = subtitle.url;
                list.add(sub);
            }

            // Sorting puts unnamed entries first. The loop below then drops every entry lacking a
            // name or URL, so only named entries with a URL remain, in collator order.
            Collections.sort(list, LanguageComparator.INSTANCE);

            for(Subtitle sub : list) {
                if(TextUtils.isEmpty(sub.name) || TextUtils.isEmpty(sub.url)) {
                    continue;
                }
                subLangNames.add(sub.name);

            }
        }

        boolean canShow = !subLangNames.isEmpty();
        subtitlesHolder.setVisibility(canShow ? View.VISIBLE : View.GONE);
        if(canShow) {
            // Names are joined with a comma and space, e.g. "English, French".
            String value = TextUtils.join(", ", subLangNames);
            subtitlesView.setText(value);
        }

        String postId = savedBundle.getString("post_id", null);
        // One share bundle is built from the post id, title, "b_url", the full thumbnail and the
        // app scheme string. The WhatsApp, Facebook, Twitter and more-share buttons all reuse it.
        Bundle shareBundle = AppUtils.buildShareBundle(postId, title, savedBundle.getString("b_url"), savedBundle.getString("thumbFull"), savedBundle.getString("b_url"), this.getString(com.soldenix.R.string.scheme_my_app));
        this.whatsAppShareButton.setOnClickListener(new WhatsAppShareClickListener(this, shareBundle));
        this.facebookShareButton.setOnClickListener(new FacebookShareClickListener(this, shareBundle));
        this.twitterShareButton.setOnClickListener(new TwitterShareClickListener(this, shareBundle));
        this.moreShareButton.setOnClickListener(new MoreShareClickListener(this, shareBundle));
        this.favoriteButton.setOnLongClickListener(new FavoriteLongClickListener(this));
        VideoStream ratingStream = this.getStreamData();
        // The trimmed rating shows only when it parses as a number above zero. For example, "7"
        // parses to 7.0f, and String.valueOf turns that into "7.0" inside the badge_rating text.
        String imdbRating = ratingStream != null && !TextUtils.isEmpty(ratingStream.rating) ? ratingStream.rating.trim() : "";
        if(!TextUtils.isEmpty(imdbRating)) {
            boolean isDigit = false;
            try {
                // Accepts an optional sign followed by a number with at most one dot: "7.5" passes,
                // while "7.5/10" fails and hides the view.
                Pattern numberPattern = Pattern.compile("^[-\\+]?(\\d+\\.?\\d*|\\.\\d+)$");
                isDigit = numberPattern.matcher(imdbRating).matches();
            }
            catch(Exception ignore) {
            }
            // Text that fails both the pattern and the digits-only check hides the badge without
            // parsing.
            if(!isDigit && !TextUtils.isDigitsOnly(imdbRating)) {
                this.ratingView.setVisibility(View.GONE);
            } else {
                float ratingValue = Float.parseFloat(imdbRating);
                if(ratingValue > 0f) {
                    this.ratingView.setVisibility(View.VISIBLE);
                    String ratingText = this.getResources().getString(com.soldenix.R.string.badge_rating, String.valueOf(ratingValue));
                    this.ratingView.setText(ratingText);
                }
            }
        }
        else {
            this.ratingView.setVisibility(View.GONE);
        }
        VideoStream streamInfo = getStreamData();
        // A non-empty trimmed EPG URL puts the EPG button in place of the Twitter slot, wired to
        // action 1, which opens the article dialog. Otherwise Twitter shows and EPG stays hidden.
        String epgUrl = streamInfo == null || TextUtils.isEmpty(streamInfo.epgUrl) ? "" : streamInfo.epgUrl.trim();
        if(!TextUtils.isEmpty(epgUrl)) {
            twitterContainer.setVisibility(View.GONE);
            epgContainer.setVisibility(View.VISIBLE);
            epgButton.setOnClickListener(new ActionClickListener(this, 1));
        }
        else {
            twitterContainer.setVisibility(View.VISIBLE);
            epgContainer.setVisibility(View.GONE);
        }

        streamInfo = getStreamData();
        String imdbId = streamInfo == null || TextUtils.isEmpty(streamInfo.imdbId) ? "" : streamInfo.imdbId;
        ImdbRatingLoader loader = new ImdbRatingLoader(this, imdbId);

        try {
            VideoContextSheet frag = loader.fragmentRef.get();
            // The rating task starts only while the sheet is attached and not being removed. Any
            // failure while starting it is swallowed.
            if(frag != null && frag.isAdded() && !frag.isRemoving()) {
                // Each sheet gets its own TaskRunner executor. Calling shutdown right after
                // execute still lets the one submitted task run, but refuses any further work.
                ExecutorService executor = new TaskRunner().executor;
                executor.execute(new AppTask(loader, frag));
                executor.shutdown();
            }
        }
        catch(Exception ignored) {
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view field that onViewCreated, the click listeners and subclasses such as
        // the compact sheet use afterwards.
        View rootView = inflater.inflate(com.soldenix.R.layout.fragment_video_context, container, false);

        this.thumbView = rootView.findViewById(com.soldenix.R.id.videoThumb);
        this.playContainer = rootView.findViewById(com.soldenix.R.id.btnPlayContainer);
        this.titleView = rootView.findViewById(com.soldenix.R.id.videoPostTitle);
        this.ratingView = rootView.findViewById(com.soldenix.R.id.rating);
        this.subtitlesView = rootView.findViewById(com.soldenix.R.id.tSubtitles);
        this.subtitlesHolder = rootView.findViewById(com.soldenix.R.id.subHolder);
        this.whatsAppShareButton = rootView.findViewById(com.soldenix.R.id.share_whatsapp);
        this.facebookShareButton = rootView.findViewById(com.soldenix.R.id.share_facebook);
        this.twitterContainer = rootView.findViewById(com.soldenix.R.id.twitterContainer);
        this.twitterShareButton = rootView.findViewById(com.soldenix.R.id.share_twitter);
        this.moreShareButton = rootView.findViewById(com.soldenix.R.id.social_more);
        this.epgContainer = rootView.findViewById(com.soldenix.R.id.epgContainer);
        this.epgButton = rootView.findViewById(com.soldenix.R.id.epg_btn);
        this.favoriteButton = rootView.findViewById(com.soldenix.R.id.fabFavorite);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onViewStateRestored: the bundle is stored under "key_bundle" and read back from there.
        outState.putBundle("key_bundle", this.savedBundle);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        // This runs after onViewCreated in the fragment lifecycle, so a restored bundle serves
        // later readers such as the click listeners and the next save. A null state keeps the
        // bundle taken from the arguments.
        super.onViewStateRestored(savedState);
        if(savedState != null) {
            this.savedBundle = savedState.getBundle("key_bundle");
        }
    }
}
