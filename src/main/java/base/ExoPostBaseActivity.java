/*
 * Lays out the shared flow of the player screens. onCreate reads the post bundle, finds the shared
 * views, then runs parsePostId, refreshContent, setupViews, setupHeader, setupPlayer and
 * setupRelated in that order, and subclasses may override each step. setupPlayer loads the stream
 * on a background executor; startPlayback then builds the ExoPlayer from playlist with the post's
 * metadata and subtitles. The player exists only between onStart and onStop: releasePlayer keeps
 * the position and play flag, and onStart builds the player again from them. Static helpers for
 * banners and recent posts are also used by other player screens.
 */
package base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.mopub.mobileads.MoPubView;
import com.soldenix.R;
import com.soldenix.app.MyApplication;
import analytics.Analytics;
import com.soldenix.app.ui.activities.MyMainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.AdLoader;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.config.AppUtils;
import app.config.NetworkUtils;
import app.config.TaskRunner;
import app.dispatch.AppTask;
import app.model.RecentPost;
import app.prefs.PrefChangeListener;
import app.task.TaskRunnable;
import data.AppRepository;
import data.StreamData;
import data.Subtitle;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the player screens (PostDetailExoActivity and its mub, muv and video twins): an
 * ExoPlayer view that plays the post's stream, with its loading view, retry button and quality
 * list, above the content frame where the subclass puts its fragment, and a bottom banner. The
 * post comes in the "i_bundle" extra and is kept under "key_bundle".
 */
public abstract class ExoPostBaseActivity extends AppCompatActivity {

    /** Keeps the cookies that the streams set, for every player screen. */
    public static final CookieManager cookieManager = new CookieManager();

    /**
     * Null when the intent carries no i_bundle. refreshContent then keeps the field defaults, and
     * getStreamData returns null.
     */
    public Bundle postBundle;
    public boolean goHome;
    /** Set when the screen was stopped, so the player is loaded again when it comes back. */
    public boolean reloadNeeded;
    /**
     * Created in onCreate, so setupPlayer must not run before onCreate.
     */
    public TaskRunner taskRunner;

    public StyledPlayerView playerView;
    public View loadingView;
    public View contentView;
    public View retryButton;
    public View qualityButton;

    // The post on screen
    public String postId = "";
    public String title = "";
    public String description = "";
    public String dateText = "";
    public String category = "";
    /** The post's tags and categories, as its b_tags and b_categories give them. */
    public List<String> tags = Collections.emptyList();
    public List<String> labels = Collections.emptyList();

    // The player
    public ExoPlayer player;
    /**
     * Saved by releasePlayer and read by startPlayback, so playback carries over a stop and start
     * with the same position and paused or playing state.
     */
    public boolean playWhenReady = true;
    public long resumePosition;
    public String userAgent;
    public String sourceUrl = "";
    public String cookie = "";
    /** The address of the quality item to switch to once playback has started. */
    public String pendingUrl = "";
    /** Extra request headers of the stream, one "Name: value" line each. */
    public ArrayList<String> headers = new ArrayList<>();
    /**
     * When left null, startPlayback falls back to a DefaultDataSource.Factory.
     */
    public DataSource.Factory dataSourceFactory;
    /** The stream's quality items, each tagged with its label; the quality list shows them. */
    public List<MediaItem> mediaList = new ArrayList<>();
    /**
     * The items actually handed to the player; openPendingUrl replaces them with the one chosen
     * quality item.
     */
    public List<MediaItem> playlist = new ArrayList<>();

    public AdView admobBanner;
    public MoPubView mopubBanner;
    public com.facebook.ads.AdView facebookBanner;

    /** Pauses and resumes the player while a rewarded ad is on screen. */
    public final SharedPreferences.OnSharedPreferenceChangeListener playerPrefsListener = new PrefChangeListener(this);

    /**
     * Loads the stream's quality items off the main thread (AppTask kind 12), then hands them to
     * the player (TaskRunnable kind 9).
     */
    public static class MediaItemLoader {
        /**
         * A weak reference, so a background load does not keep a closed screen in memory.
         */
        public final WeakReference<ExoPostBaseActivity> activityRef;
        public String cookie;
        public String referer;
        public String userAgent;

        public MediaItemLoader(ExoPostBaseActivity activity, String cookie, String referer, String userAgent) {
            this.activityRef = new WeakReference<>(activity);
            this.cookie = cookie;
            this.referer = referer;
            this.userAgent = userAgent;
        }

        /**
         * One item per quality: an HLS master playlist gives one per variant, tagged with its
         * height ("720p"); any other stream gives one item for its own address. The cookie the
         * server sets is kept for the player's requests.
         */
        public final List<MediaItem> loadMediaItems() throws IOException {
            List<MediaItem> items = new ArrayList<>();
            ExoPostBaseActivity activity = activityRef.get();
            if (activity == null) {
                return items;
            }
            // Goes through resolveUrl, which a subclass may override. An empty result gives an
            // empty list, unlike a non-HLS address, which still yields one item.
            String url = activity.resolveUrl(activity.sourceUrl);
            if (TextUtils.isEmpty(url)) {
                return items;
            }
            // Only addresses containing .m3u8 are downloaded and parsed; setupPlayer has already
            // sent .mpd streams elsewhere.
            if (url.contains(".m3u8")) {
                Bundle bundle = new Bundle();
                bundle.putString("x_user_agent", userAgent);
                bundle.putString("x_referer", referer);
                bundle.putString("x_cookie", cookie);
                bundle.putStringArrayList("x_headers", activity.headers);
                // The user agent, referer, cookie and extra headers reach the client under the x_
                // keys of this bundle.
                OkHttpClient client = NetworkUtils.createHeaderClient(bundle);
                // Try-with-resources closes the response even when reading the body throws. An
                // IOException from execute or string propagates to the caller.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    String setCookie = response.header("Set-Cookie");
                    if (!TextUtils.isEmpty(setCookie)) {
                        // Keeps only the name=value pair before the first semicolon, so "a=b;
                        // Path=/" is stored as "a=b".
                        cookie = setCookie.split(";")[0];
                    }
                    ResponseBody body = response.body();
                    if (response.isSuccessful() && body != null) {
                        // A null label means no variant is open. URI lines outside a STREAM-INF
                        // entry, such as the segments of a media playlist, are therefore skipped.
                        String label = null;
                        for (String line : body.string().split("\n")) {
                            line = line.trim();
                            if (line.startsWith("#EXT-X-STREAM-INF")) {
                                label = "";
                                int at = line.indexOf("RESOLUTION=");
                                if (at >= 0) {
                                    // 11 is the length of "RESOLUTION=". For
                                    // "RESOLUTION=1280x720,CODECS=..." this yields "1280x720",
                                    // whose part after the x gives "720p". A variant without
                                    // RESOLUTION keeps an empty label.
                                    String size = line.substring(at + 11).split(",")[0];
                                    label = size.substring(size.indexOf('x') + 1) + "p";
                                }
                            } else if (label != null && !line.isEmpty() && !line.startsWith("#")) {
                                // A relative URI is resolved against the master playlist's folder:
                                // for an address ending in /hls/master.m3u8, the line low.m3u8
                                // becomes the same prefix plus /hls/low.m3u8.
                                String address = line.startsWith("http") ? line : url.substring(0, url.lastIndexOf('/') + 1) + line;
                                items.add(new MediaItem.Builder().setUri(address).setTag(label).build());
                                // Closing the variant makes the next URI line need its own
                                // STREAM-INF.
                                label = null;
                            }
                        }
                    }
                }
            }
            // Reached for non-HLS streams, failed responses and playlists without variants; each
            // plays the address itself as one untagged item.
            if (items.isEmpty()) {
                items.add(new MediaItem.Builder().setUri(url).build());
            }
            return items;
        }
    }

    /**
     * Plays the quality item whose address is pendingUrl, from the current position, and clears
     * pendingUrl.
     */
    public static void openPendingUrl(ExoPostBaseActivity activity) {
        // Matches the item's URI string exactly. With no match nothing new plays, but pendingUrl
        // is still cleared below.
        for (MediaItem item : activity.mediaList) {
            if (item.localConfiguration != null && item.localConfiguration.uri.toString().equals(activity.pendingUrl)) {
                // Keeps the current position so a quality switch continues where it was; without a
                // player it starts at 0.
                activity.resumePosition = activity.player != null ? activity.player.getCurrentPosition() : 0;
                activity.playlist = new ArrayList<>();
                activity.playlist.add(item);
                // Reuses the existing player and only replaces its media sources.
                activity.startPlayback();
                break;
            }
        }
        activity.pendingUrl = "";
    }

    /**
     * The layout, which must hold the views the base looks up: player_view, loadingView,
     * retryButton, qualityButton, contentView, content_frame and bannerLayoutBottom.
     */
    public abstract int getLayoutResId();

    /** Shows the subclass's fragment again and loads the player again (the retry button). */
    public abstract void onReload();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Sets the process-wide cookie handler. Every screen passes the same static manager, so
        // stream cookies are shared.
        CookieHandler.setDefault(cookieManager);
        taskRunner = new TaskRunner();

        // A first launch reads the intent; a recreated screen reads what onSaveInstanceState
        // stored.
        if (savedInstanceState == null) {
            postBundle = getIntent().getBundleExtra("i_bundle");
            goHome = getIntent().getBooleanExtra("is_go_home", false);
        } else {
            postBundle = savedInstanceState.getBundle("key_bundle");
            goHome = savedInstanceState.getBoolean("is_go_home", false);
        }

        playerView = findViewById(R.id.player_view);
        loadingView = findViewById(R.id.loadingView);
        contentView = findViewById(R.id.contentView);
        retryButton = findViewById(R.id.retryButton);
        qualityButton = findViewById(R.id.qualityButton);
        retryButton.setOnClickListener(v -> onReload());
        qualityButton.setOnClickListener(v -> showQualityList());
        // Unregistered in onDestroy, so the listener lives exactly as long as the screen.
        AppPrefs.registerPreferenceListener(this, playerPrefsListener);

        // The order matters: refreshContent fills title and sourceUrl before setupHeader and
        // setupPlayer read them, and postId is set before a DASH stream uses it.
        postId = parsePostId(postBundle);
        refreshContent();
        setupViews();
        setupHeader();
        setupPlayer();
        setupRelated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("key_bundle", postBundle);
        outState.putBoolean("is_go_home", goHome);
    }

    @Override
    public void onStart() {
        super.onStart();
        // reloadNeeded is set only when onStop released a live player, so the first onStart does
        // not load the stream twice.
        if (reloadNeeded) {
            reloadNeeded = false;
            setupPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing in onStop frees the player while the screen is hidden; releasePlayer has
        // already kept the position for onStart.
        if (player != null) {
            releasePlayer();
            reloadNeeded = true;
        }
    }

    @Override
    public void onDestroy() {
        // Does nothing if onStop already released the player.
        releasePlayer();
        hideBanners();
        AppPrefs.unregisterPreferenceListener(this, playerPrefsListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a deep link goes back to the main screen.
        if (goHome) {
            // Opens the main screen, then super still finishes this one.
            startActivity(new Intent(this, MyMainActivity.class));
        }
        super.onBackPressed();
    }

    /** Clears the previous post's player state before another post is set up. */
    public void resetState() {
        releasePlayer();
        resumePosition = 0;
        cookie = "";
        pendingUrl = "";
        // A fresh list, so headers added for the previous post do not reach the next stream's
        // requests.
        headers = new ArrayList<>();
        retryButton.setVisibility(View.GONE);
    }

    public String parsePostId(Bundle bundle) {
        // A null bundle or a missing key both give an empty id.
        return bundle != null ? bundle.getString("post_id", "") : "";
    }

    /** Reads the post's fields and its stream address from postBundle. */
    public void refreshContent() {
        if (postBundle == null) {
            return;
        }
        title = postBundle.getString("title", "");
        description = postBundle.getString("content", "");
        dateText = postBundle.getString("date", "");
        labels = splitList(postBundle.getString("b_categories", ""));
        tags = splitList(postBundle.getString("b_tags", ""));
        // The first category is taken as the post's category, or "" when there is none.
        category = labels.isEmpty() ? "" : labels.get(0);
        sourceUrl = postBundle.getString("videoUrl", "");
        StreamData streamData = getStreamData();
        // The stream data's address, trimmed, is used only when the bundle's videoUrl is empty.
        if (TextUtils.isEmpty(sourceUrl) && streamData != null && streamData.stream != null && streamData.stream.videoUrl != null) {
            sourceUrl = streamData.stream.videoUrl.trim();
        }
    }

    /** The loading view shows and the retry button hides until the stream is loaded. */
    public void setupViews() {
        loadingView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        qualityButton.setVisibility(View.GONE);
    }

    public void setupHeader() {
        setTitle(title);
    }

    /**
     * Loads the stream: a DASH stream through the DRM set-up (TaskRunnable kind 8, the post id
     * being its content id), any other through the quality list loader (AppTask kind 12).
     */
    public void setupPlayer() {
        userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        String referer = postBundle != null ? postBundle.getString("b_url", "") : "";
        // Any address containing ".mpd" is treated as DASH.
        if (sourceUrl.contains(".mpd")) {
            taskRunner.executor.execute(new TaskRunnable(this, postId));
        } else {
            // The loader receives the current cookie, referer and user agent as copies of the
            // values at this moment.
            taskRunner.executor.execute(new AppTask(new MediaItemLoader(this, cookie, referer, userAgent), this));
        }
    }

    public void setupRelated() {
        contentView.setVisibility(View.VISIBLE);
    }

    /** The stream address the player asks for: the post's address as AppUtils prepares it. */
    public String resolveUrl(String url) {
        return AppUtils.prepareVideoUrl(url);
    }

    /** The playlist's items with the post's title, text, date and labels, and its subtitles. */
    public List<MediaItem> buildPlaylist() {
        MediaMetadata metadata = new MediaMetadata.Builder()
                .setTitle(title)
                .setDescription(description)
                .setGenre(TextUtils.join(", ", labels))
                .setSubtitle(TextUtils.join(", ", tags))
                .build();
        // Subtitles come from the stream data only; with no stream data the items get an empty
        // subtitle list.
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        StreamData streamData = getStreamData();
        if (streamData != null && streamData.stream != null && streamData.stream.subtitles != null) {
            for (Subtitle subtitle : streamData.stream.subtitles) {
                if (TextUtils.isEmpty(subtitle.url)) {
                    continue;
                }
                subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                        .setMimeType(subtitle.url.contains(".srt") ? MimeTypes.APPLICATION_SUBRIP : MimeTypes.TEXT_VTT)
                        .setLanguage(subtitle.languageCode)
                        .setLabel(subtitle.name)
                        .build());
            }
        }
        List<MediaItem> items = new ArrayList<>();
        // New items are built, so playlist itself is unchanged and every item gets the same
        // metadata and subtitles.
        for (MediaItem item : playlist) {
            items.add(item.buildUpon().setMediaMetadata(metadata).setSubtitleConfigurations(subtitles).build());
        }
        return items;
    }

    /** Plays the playlist from resumePosition, creating the player on first use. */
    public void startPlayback() {
        // The listener and the view binding are set up once per player. After releasePlayer nulls
        // the player, the next call builds a fresh one.
        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // The loading view shows only while buffering and hides in every other state.
                    loadingView.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    loadingView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            });
            playerView.setPlayer(player);
        }
        DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(
                dataSourceFactory != null ? dataSourceFactory : new DefaultDataSource.Factory(this));
        List<MediaSource> sources = new ArrayList<>();
        for (MediaItem item : buildPlaylist()) {
            sources.add(sourceFactory.createMediaSource(item));
        }
        // Always starts at the first item. With resumePosition 0 playback begins at the start;
        // otherwise it resumes at that millisecond.
        player.setMediaSources(sources, 0, resumePosition);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
        contentView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        // The quality button shows only when the stream offers more than one item.
        qualityButton.setVisibility(mediaList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public void releasePlayer() {
        if (player != null) {
            // Read before release so the next startPlayback resumes at the same point and play
            // state.
            resumePosition = player.getCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            playerView.setPlayer(null);
        }
    }

    /** The quality list: the chosen label becomes the default quality and plays at once. */
    public void showQualityList() {
        String[] labels = new String[mediaList.size()];
        for (int i = 0; i < labels.length; i++) {
            MediaItem.LocalConfiguration item = mediaList.get(i).localConfiguration;
            // An untagged item is labelled by its position, so the first item shows "1".
            labels[i] = item != null && item.tag instanceof String ? (String) item.tag : String.valueOf(i + 1);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_quality)
                .setItems(labels, (DialogInterface dialog, int which) -> {
                    // The chosen label is stored under default_stream_quality in the default
                    // shared preferences.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("default_stream_quality", labels[which]).apply();
                    // Uses the same URI string that openPendingUrl compares against.
                    pendingUrl = String.valueOf(mediaList.get(which).localConfiguration.uri);
                    openPendingUrl(this);
                })
                .show();
    }

    /** Shows the loading view over a hidden content view, or the other way round. */
    public void setRefreshing(boolean refreshing) {
        loadingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        contentView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
    }

    /** Loads the player again and shows the content. */
    public void reloadData() {
        releasePlayer();
        setupPlayer();
        // Shows the content and hides the loading view while the new load runs.
        setRefreshing(false);
    }

    public void trackScreen(String screenName) {
        // A missing b_url passes null; only a null postBundle passes "".
        Analytics.trackScreen(this, title, postBundle != null ? postBundle.getString("b_url") : "", screenName);
    }

    /** Adds the post to the opened posts, which the mub recently watched list is built from. */
    public void loadMubPostData(Bundle bundle) {
        saveRecentPost(this, bundle);
    }

    /** Adds the post to the opened posts, which the muv recently watched list is built from. */
    public void loadMuvPostData(Bundle bundle) {
        saveRecentPost(this, bundle);
    }

    /** Stores the post, newest first, among the posts opened in the detail screens (off the main thread). */
    public static void saveRecentPost(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        RecentPost recentPost = new RecentPost();
        recentPost.postId = bundle.getString("post_id", "");
        recentPost.title = bundle.getString("title", "");
        recentPost.date = bundle.getString("date", "");
        // A missing date_millis is stored as 0.
        recentPost.dateMillis = bundle.getLong("date_millis");
        recentPost.content = bundle.getString("content", "");
        recentPost.format = bundle.getString("format");
        recentPost.posta = bundle.getString("posta", "");
        recentPost.thumb = bundle.getString("thumb", "");
        recentPost.thumbFull = bundle.getString("thumbFull", "");
        recentPost.videoUrl = bundle.getString("videoUrl", "");
        recentPost.xStreamData = bundle.getString("x_stream_data", "");
        recentPost.url = bundle.getString("b_url", "");
        recentPost.categories = bundle.getString("b_categories", "");
        recentPost.tags = bundle.getString("b_tags", "");
        // Stored as 1 or 0 rather than as booleans.
        recentPost.isWeb = bundle.getBoolean("is_web") ? 1 : 0;
        recentPost.isIframe = bundle.getBoolean("is_iframe") ? 1 : 0;
        recentPost.savedAt = System.currentTimeMillis();
        AppRepository repository = ((MyApplication) context.getApplicationContext()).getRepository();
        // The application context is captured so the background job does not hold the activity.
        Context appContext = context.getApplicationContext();
        repository.executor.execute(() -> {
            repository.database.recentPostDao().insert(recentPost);
            // The recently watched lists are built again the next time they open.
            AppPrefs.setRecentVideoRefreshed(appContext, false);
            AppPrefs.setRecentMubRefreshed(appContext, false);
            AppPrefs.setRecentMuvRefreshed(appContext, false);
        });
    }

    public void loadAdmobBanner() {
        admobBanner = newAdmobBanner(this);
    }

    public void loadMopubBanner() {
        mopubBanner = newMopubBanner(this);
    }

    public void loadFacebookBanner() {
        facebookBanner = newFacebookBanner(this);
    }

    /** Destroys the banners and empties their container. */
    public void hideBanners() {
        destroyBanners(this, admobBanner, facebookBanner, mopubBanner);
        admobBanner = null;
        facebookBanner = null;
        mopubBanner = null;
    }

    /**
     * The post detail banners of every player screen (this one, WebPostBaseActivity and
     * YoutubePostBaseActivity): each one is made and loaded into the screen's bannerLayoutBottom.
     */
    public static AdView newAdmobBanner(AppCompatActivity activity) {
        AdView banner = new AdView(activity);
        AdLoader.loadAdmobBanner(activity, banner, AppConfig.getAdmobBannerIdPostDetail(), true, true);
        return banner;
    }

    public static MoPubView newMopubBanner(AppCompatActivity activity) {
        MoPubView banner = new MoPubView(activity);
        AdLoader.loadMopubBanner(activity, banner, AppConfig.getMopubBannerIdPostDetail(), true);
        return banner;
    }

    public static com.facebook.ads.AdView newFacebookBanner(AppCompatActivity activity) {
        // Tablets get the 90 high banner; other devices get the 50 high one.
        com.facebook.ads.AdView banner = new com.facebook.ads.AdView(activity, AppConfig.getFacebookBannerIdPostDetail(),
                AppUtils.isTablet(activity) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        AdLoader.loadFacebookBanner(activity, banner, true);
        return banner;
    }

    /** Runs the screen's loader of the ad type (admob, mopub or facebook); any other type loads none. */
    public static void loadBanner(String adType, Runnable admob, Runnable mopub, Runnable facebook) {
        // adType must not be null: a switch on a null String throws NullPointerException.
        switch (adType) {
            case "admob":
                admob.run();
                break;
            case "mopub":
                mopub.run();
                break;
            case "facebook":
                facebook.run();
                break;
        }
    }

    /** Destroys the banners that are there and empties the screen's banner container. */
    public static void destroyBanners(AppCompatActivity activity, AdView admobBanner,
            com.facebook.ads.AdView facebookBanner, MoPubView mopubBanner) {
        // Null banners are skipped, so this is fine to call when none was loaded.
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if (mopubBanner != null) {
            mopubBanner.destroy();
        }
        // The lookup returns null when the layout has no bannerLayoutBottom, and the clearing is
        // then skipped.
        RelativeLayout bannerLayout = activity.findViewById(R.id.bannerLayoutBottom);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    public StreamData getStreamData() {
        try {
            // A missing x_stream_data gives null from Gson. Malformed JSON, or a null postBundle,
            // throws inside the try and also gives null.
            return new Gson().fromJson(postBundle.getString("x_stream_data"), StreamData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<String> splitList(String value) {
        List<String> items = new ArrayList<>();
        // Splits on commas, trims each part and drops blanks: " a, ,b" gives ["a", "b"]. A null or
        // empty value gives an empty list.
        for (String item : TextUtils.isEmpty(value) ? new String[0] : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
