/*
 * Resolves an incoming app link to stored content. onCreate goes home when the intent carries no
 * URI; otherwise it hands a DeepLinkLoader to an AppTask on the io executor. The loader splits the
 * link into the text after the scheme and an optional post id. loadArguments then looks the id up
 * in the video, mub and muv tables in that order or, without an id, looks up the feed entry by its
 * link. The loader holds the activity weakly, so a screen that is already gone yields an empty
 * bundle instead of being kept alive.
 */
package com.soldenix.app.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.soldenix.R;
import com.soldenix.app.MyApplication;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.model.MubPost;
import com.soldenix.app.model.MuvPost;

import java.lang.ref.WeakReference;

import app.config.AppUtils;
import app.dispatch.AppTask;
import app.model.FeedEntry;
import model.VideoPost;

/**
 * Opens the app's own links (scheme_my_app), as ShareBottomSheet builds them:
 * {@code <scheme>://<post or entry URL>[&xpId=<post id>]}. DeepLinkLoader finds the post or entry
 * off the main thread (AppTask kind 10); TaskRunnable kind 7 opens it, the browser, YouTube or home.
 */
public class DeepLinkActivity extends AppCompatActivity {

    public ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        progressBar = findViewById(R.id.progressBar);
        Uri data = getIntent().getData();
        // A launch without a URI has nothing to resolve, so the main screen opens and this one
        // finishes before any loading starts.
        if (data == null) {
            goHome(this);
            return;
        }
        ((MyApplication) getApplication()).getAppExecutors().ioExecutor.execute(new AppTask(new DeepLinkLoader(this, data), this));
    }

    /** Opens the main screen in place of the link's screen. */
    public void goHome(Activity activity) {
        Intent intent = new Intent(activity, MyMainActivity.class);
        // CLEAR_TOP reuses a main screen already in the task, removing the screens above it,
        // rather than stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reads a link: a post id makes it a link to a module's post (mub, muv) or a sub-module's post
     * (video), looked up among the stored posts; a link without one is a feed entry's page.
     */
    public static class DeepLinkLoader {
        public final WeakReference<DeepLinkActivity> activityRef;
        public final String url;
        public final String postId;
        /**
         * Set by loadArguments: true for a mub or muv match, and also when no table has the id.
         * Both flags stay false for a link without an id.
         */
        public boolean isModuleLink;
        public boolean isSubModuleLink;

        public DeepLinkLoader(DeepLinkActivity activity, Uri data) {
            this.activityRef = new WeakReference<>(activity);
            String link = data.toString();
            link = link.substring(link.indexOf("://") + 3);
            int idIndex = link.indexOf("&xpId=");
            this.postId = idIndex >= 0 ? link.substring(idIndex + 6) : "";
            this.url = idIndex >= 0 ? link.substring(0, idIndex) : link;
        }

        /**
         * The arguments of the post or entry screen; empty when nothing stored matches. Blocks on
         * the database, so it runs off the main thread.
         */
        public Bundle loadArguments() {
            Bundle bundle = new Bundle();
            DeepLinkActivity activity = activityRef.get();
            // The activity may be gone by the time this runs on the executor; an empty bundle is
            // then returned without touching the database.
            if (activity == null) {
                return bundle;
            }
            AppDatabase database = ((MyApplication) activity.getApplicationContext()).getRepository().database;
            if (!TextUtils.isEmpty(postId)) {
                VideoPost video = database.videoPostDao().getByPostId(postId);
                // Each table is queried only when the earlier ones found nothing, so a video row
                // wins over mub or muv rows with the same id.
                MubPost mub = video == null ? database.mubPostDao().getByPostId(postId) : null;
                MuvPost muv = video == null && mub == null ? database.muvPostDao().getByPostId(postId) : null;
                isSubModuleLink = video != null;
                // Any id link that is not a video counts as a module link, even when none of the
                // three tables has the post and the bundle stays empty.
                isModuleLink = !isSubModuleLink;
                if (video != null) {
                    putPost(bundle, video.postId, video.moduleId, video.title, video.date, video.dateMillis, video.content,
                            video.format, video.posta, video.thumb, video.thumbFull, video.videoUrl, video.xStreamData,
                            video.bUrl, video.bCategories, video.bTags, video.isWeb, video.isIframe);
                } else if (mub != null) {
                    putPost(bundle, mub.postId, mub.moduleId, mub.title, mub.date, mub.dateMillis, mub.content,
                            mub.format, mub.posta, mub.thumb, mub.thumbFull, mub.videoUrl, mub.xStreamData,
                            mub.bUrl, mub.bCategories, mub.bTags, mub.isWeb, mub.isIframe);
                } else if (muv != null) {
                    putPost(bundle, muv.postId, muv.moduleId, muv.title, muv.date, muv.dateMillis, muv.content,
                            muv.format, muv.posta, muv.thumb, muv.thumbFull, muv.videoUrl, muv.xStreamData,
                            muv.url, muv.categories, muv.tags, muv.isWeb, muv.isIframe);
                    // With the movies module off, the link plays the movie's video on YouTube.
                    bundle.putBoolean("is_muv", true);
                    bundle.putString("trela", muv.videoUrl);
                }
            } else {
                // Entries are stored under their link as the feed gave it, often in its http:// form.
                FeedEntry entry = database.entryDao().getByLink(url);
                if (entry == null && url.startsWith("https://")) {
                    entry = database.entryDao().getByLink("http://" + url.substring(8));
                }
                if (entry != null) {
                    bundle.putInt("entry_id", entry.id);
                    bundle.putString("title", entry.title);
                    bundle.putString("b_url", entry.link);
                }
            }
            return bundle;
        }

        /**
         * Writes a post under the same keys that FavoriteTask's converters read. The stored
         * integer flags become booleans, and any value other than 1 means false.
         */
        private static void putPost(Bundle bundle, String postId, int moduleId, String title, String date, long dateMillis,
                                    String content, String format, String posta, String thumb, String thumbFull,
                                    String videoUrl, String xStreamData, String url, String categories, String tags,
                                    int isWeb, int isIframe) {
            bundle.putString("post_id", postId);
            bundle.putInt("module_id", moduleId);
            bundle.putString("title", title);
            bundle.putString("date", date);
            bundle.putLong("date_millis", dateMillis);
            bundle.putString("content", content);
            bundle.putString("format", format);
            bundle.putString("posta", posta);
            bundle.putString("thumb", thumb);
            bundle.putString("thumbFull", thumbFull);
            bundle.putString("videoUrl", videoUrl);
            bundle.putString("x_stream_data", xStreamData);
            bundle.putString("b_url", url);
            bundle.putString("b_categories", categories);
            bundle.putString("b_tags", tags);
            bundle.putBoolean("is_web", isWeb == 1);
            bundle.putBoolean("is_iframe", isIframe == 1);
        }
    }
}
