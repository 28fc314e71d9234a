package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodec;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.soldenix.app.MyApplication;
import com.soldenix.app.StartActivity;
import com.soldenix.app.db.AppDatabase;
import com.soldenix.app.service.feed.FeedPeriodicSyncWorker;
import com.soldenix.app.ui.activities.MyMainActivity;
import com.soldenix.app.ui.activities.feed.EntryDetailsActivity;
import com.soldenix.app.ui.activities.modules.PostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.PostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.PostDetailYoutubeActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailExoActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailWebActivity;
import com.soldenix.app.ui.activities.modules.muv.MuvPostDetailYoutubeActivity;

import app.config.AppPrefs;
import app.feed.entry.EntryRefreshTask;
import app.mub.ui.DetailFragment;
import app.mub.ui.FeedLoader;
import app.mub.ui.MubGridFragment;
import app.mub.ui.RelatedPostsFragment;
import app.muv.ArticleFragment;
import app.posts.PostListFragment;
import app.relatedposts.FavoriteFragment;
import cache.CacheUpdater;
import constraints.WorkConstraints;
import control.ConfigController;
import images.ImageUpdater;
import remoteconfig.RemoteConfig;
import scheduler.TaskScheduler;
import workmanager.WorkChain;
import workmanager.WorkManagerProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class SwitchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SampleQueueHolder p = (SampleQueueHolder) target;
                synchronized (p) {
                    p.active = false;
                    SampleQueueHolder.PendingFlags pendingFlags = p.pendingFlags;
                    synchronized (pendingFlags) {
                        Arrays.fill(pendingFlags.flags, false);
                        pendingFlags.dirty = true;
                    }
                }
                break;
            }
            case 1: {
                PendingCallback pendingCallback = (PendingCallback) target;
                pendingCallback.callback.call(pendingCallback.firstArg, pendingCallback.secondArg);
                break;
            }
            case 2: {
                ((TaskScheduler) target).worker.process();
                break;
            }
            case 3: {
                com.google.android.exoplayer2.drm.b_2.e_2 sessionReference = (com.google.android.exoplayer2.drm.b_2.e_2) target;
                if (!sessionReference.t) {
                    com.google.android.exoplayer2.drm.d_2 mediaDrmSession = sessionReference.s;
                    if (mediaDrmSession != null) {
                        mediaDrmSession.d(sessionReference.r);
                    }
                    sessionReference.this$0.n.remove(sessionReference);
                    sessionReference.t = true;
                }
                break;
            }
            case 4: {
                ((MediaCodec) target).start();
                break;
            }
            case 5: {
                com.google.android.exoplayer2.source.o_2 mediaPeriod = (com.google.android.exoplayer2.source.o_2) target;
                Map<String, String> ignored = com.google.android.exoplayer2.source.o_2.d0;
                mediaPeriod.z();
                break;
            }
            case 6: {
                DashMediaSource dashMediaSource = (DashMediaSource) target;
                int ignored = DashMediaSource.f0;
                dashMediaSource.G();
                break;
            }
            case 7: {
                com.google.android.exoplayer2.source.hls.d_2 hlsStream = (com.google.android.exoplayer2.source.hls.d_2) target;
                hlsStream.S = true;
                hlsStream.D();
                break;
            }
            case 8: {
                com.google.android.exoplayer2.source.rtsp.f_2.c((com.google.android.exoplayer2.source.rtsp.f_2) target);
                break;
            }
            case 9: {
                SsMediaSource ssMediaSource = (SsMediaSource) target;
                int ignored = SsMediaSource.Q;
                ssMediaSource.z();
                break;
            }
            case 10: {
                com.google.android.exoplayer2.ui.b_2 uiComponent = (com.google.android.exoplayer2.ui.b_2) target;
                int ignored = com.google.android.exoplayer2.ui.b_2.j0;
                uiComponent.h(false);
                break;
            }
            case 11: {
                ConfigController configController = (ConfigController) target;
                Object ignored = ConfigController.LOCK;
                configController.refresh(false);
                break;
            }
            case 12: {
                StartActivity startActivity = (StartActivity) ((StartActivity.ActivityRef) target).activity.get();
                if (startActivity != null && !startActivity.isFinishing()) {
                    Context applicationContext = startActivity.getApplicationContext();
                    // Sync interval in minutes: below 15 falls back to 60, and never under 15 minutes
                    long interval = RemoteConfig.getInstance().getLong("app_sync_interval_in_minutes");
                    if (interval < 15) {
                        interval = 60;
                    }
                    TimeUnit timeUnit = TimeUnit.MINUTES;
                    if (timeUnit.toMillis(interval) < 900000) {
                        interval = TimeUnit.MILLISECONDS.toMinutes(900000L);
                    }
                    WorkRequest.Builder builder = new PeriodicWorkRequest.Builder(FeedPeriodicSyncWorker.class, interval, timeUnit);
                    WorkConstraints.Builder constraintsBuilder = new WorkConstraints.Builder();
                    constraintsBuilder.networkType = NetworkType.CONNECTED;
                    builder.b.j = new WorkConstraints(constraintsBuilder);
                    builder.c.add("tag_periodic_refresh_work");
                    PeriodicWorkRequest request = (PeriodicWorkRequest) builder.b();
                    WorkManagerProvider workManager = WorkManagerProvider.getInstance(applicationContext);
                    Objects.requireNonNull(workManager);
                    new WorkChain(workManager, "periodic_refresh_work_name", 1, Collections.singletonList(request)).enqueue();
                    // Open a launch URL passed in the extras instead of the main screen
                    try {
                        if (startActivity.getIntent() != null && startActivity.getIntent().getExtras() != null) {
                            Iterator<String> it = startActivity.getIntent().getExtras().keySet().iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    String key = it.next();
                                    Object value = startActivity.getIntent().getExtras().get(key);
                                    if (!TextUtils.isEmpty(key) && key.equals("launchURL") && value != null && !TextUtils.isEmpty(value.toString())) {
                                        startActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(value.toString())));
                                        startActivity.finish();
                                        return;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (Exception unused) {
                    }
                    Intent intent = new Intent();
                    intent.addFlags(335577088);
                    intent.setClass(startActivity, MyMainActivity.class);
                    intent.setFlags(65536);
                    startActivity.startActivity(intent);
                    startActivity.finish();
                    break;
                }
                break;
            }
            case 13: {
                Context context = (Context) target;
                try {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_feeds_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_video_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_mub_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_muv_json_version", "").apply();
                    AppDatabase.resetData(context, (AppDatabase) ((MyApplication) context).getAppComponent().database);
                } catch (Exception unused2) {
                }
                break;
            }
            case 14: {
                ((MyMainActivity) target).hasShownRater = false;
                break;
            }
            case 15: {
                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) target;
                int ignored = EntryDetailsActivity.DEFAULT_VALUE;
                if (!entryDetailsActivity.isFinishing()) {
                    entryDetailsActivity.finish();
                    break;
                }
                break;
            }
            case 16: {
                PostDetailExoActivity postDetailExoActivity = (PostDetailExoActivity) target;
                if (!postDetailExoActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(postDetailExoActivity)) {
                    postDetailExoActivity.showAdIfNeeded();
                    break;
                }
                break;
            }
            case 17: {
                PostDetailWebActivity postDetailWebActivity = (PostDetailWebActivity) target;
                if (!postDetailWebActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(postDetailWebActivity)) {
                    postDetailWebActivity.showAdIfNeeded();
                    break;
                }
                break;
            }
            case 18: {
                PostDetailYoutubeActivity postDetailYoutubeActivity = (PostDetailYoutubeActivity) target;
                if (!postDetailYoutubeActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(postDetailYoutubeActivity)) {
                    postDetailYoutubeActivity.showAdIfNeeded();
                    break;
                }
                break;
            }
            case 19: {
                MuvPostDetailExoActivity muvPostDetailExoActivity = (MuvPostDetailExoActivity) target;
                if (!muvPostDetailExoActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(muvPostDetailExoActivity)) {
                    muvPostDetailExoActivity.setupAds();
                    break;
                }
                break;
            }
            case 20: {
                MuvPostDetailWebActivity muvPostDetailWebActivity = (MuvPostDetailWebActivity) target;
                if (!muvPostDetailWebActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(muvPostDetailWebActivity)) {
                    muvPostDetailWebActivity.setupAds();
                    break;
                }
                break;
            }
            case 21: {
                MuvPostDetailYoutubeActivity muvPostDetailYoutubeActivity = (MuvPostDetailYoutubeActivity) target;
                if (!muvPostDetailYoutubeActivity.isFinishing() && !AppPrefs.isTemporaryHideBanner(muvPostDetailYoutubeActivity)) {
                    muvPostDetailYoutubeActivity.setupAds();
                    break;
                }
                break;
            }
            case 22: {
                PostListFragment postListFragment = (PostListFragment) target;
                if (postListFragment.L()) {
                    if (!postListFragment.C) {
                        if (!AppPrefs.isTemporaryHideBanner(postListFragment.s0())) {
                            postListFragment.loadBannerAd();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                break;
            }
            case 23: {
                DetailFragment.RetryLoaderRef retryLoaderRef = (DetailFragment.RetryLoaderRef) target;
                Objects.requireNonNull(retryLoaderRef);
                try {
                    DetailFragment detailFragment = retryLoaderRef.fragment.get();
                    if (detailFragment != null && detailFragment.L() && !detailFragment.C) {
                        new DetailFragment.RetryLoaderTask(detailFragment, detailFragment.pendingRequest).start();
                        break;
                    }
                } catch (Exception unused3) {
                }
                break;
            }
            case 24: {
                FeedLoader feedLoader = (FeedLoader) target;
                int ignored = FeedLoader.DEFAULT_VALUE;
                if (feedLoader.L() && !feedLoader.C && !AppPrefs.isTemporaryHideBanner(feedLoader.s0())) {
                    feedLoader.loadBannerAd();
                    break;
                }
                break;
            }
            case 25: {
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) target;
                int ignored = RelatedPostsFragment.DEFAULT_VALUE;
                if (relatedPostsFragment.L() && relatedPostsFragment.viewModel != null) {
                    CacheUpdater cacheUpdater = relatedPostsFragment.viewModel;
                    cacheUpdater.appExecutors.ioExecutor.execute(new EntryRefreshTask(cacheUpdater));
                    break;
                }
                break;
            }
            case 26: {
                MubGridFragment mubGridFragment = (MubGridFragment) target;
                int ignored = MubGridFragment.ZERO_INDEX;
                if (mubGridFragment.L()) {
                    if (!mubGridFragment.C) {
                        mubGridFragment.openPostDetail(mubGridFragment.pendingBundle);
                        break;
                    } else {
                        break;
                    }
                }
                break;
            }
            case 27: {
                ArticleFragment articleFragment = (ArticleFragment) target;
                int ignored = ArticleFragment.DEFAULT_VALUE;
                if (articleFragment.L() && articleFragment.imageUpdater != null) {
                    ImageUpdater imageUpdater = articleFragment.imageUpdater;
                    imageUpdater.appExecutors.ioExecutor.execute(new EntryRefreshTask(imageUpdater));
                    break;
                }
                break;
            }
            case 28: {
                app.muv.RelatedPostsFragment relatedPostsFragment2 = (app.muv.RelatedPostsFragment) target;
                int ignored = app.muv.RelatedPostsFragment.NO_FLAG;
                if (relatedPostsFragment2.L()) {
                    if (!relatedPostsFragment2.C) {
                        if (!AppPrefs.isTemporaryHideBanner(relatedPostsFragment2.s0())) {
                            relatedPostsFragment2.showBannerAd();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                break;
            }
            default: {
                FavoriteFragment.SyncLoaderRef syncLoaderRef = (FavoriteFragment.SyncLoaderRef) target;
                Objects.requireNonNull(syncLoaderRef);
                try {
                    FavoriteFragment favoriteFragment = syncLoaderRef.fragment.get();
                    if (favoriteFragment != null && favoriteFragment.L() && !favoriteFragment.C) {
                        new FavoriteFragment.SearchLoader(favoriteFragment, favoriteFragment.pendingRequest).start();
                        break;
                    }
                } catch (Exception unused4) {
                }
                break;
            }
        }
    }

    public SwitchRunnable(TaskScheduler taskScheduler) {
        kind = 2;
        target = taskScheduler;
    }

    public SwitchRunnable(Context context) {
        kind = 13;
        target = context;
    }

    public SwitchRunnable(MediaCodec mediaCodec) {
        kind = 4;
        target = mediaCodec;
    }

    public SwitchRunnable(com.google.android.exoplayer2.drm.b_2.e_2 sessionReference) {
        kind = 3;
        target = sessionReference;
    }

    public SwitchRunnable(DashMediaSource dashMediaSource) {
        kind = 6;
        target = dashMediaSource;
    }

    public SwitchRunnable(com.google.android.exoplayer2.source.hls.d_2 hlsStream) {
        kind = 7;
        target = hlsStream;
    }

    public SwitchRunnable(com.google.android.exoplayer2.source.o_2 mediaPeriod) {
        kind = 5;
        target = mediaPeriod;
    }

    public SwitchRunnable(com.google.android.exoplayer2.source.rtsp.f_2 rtspComponent) {
        kind = 8;
        target = rtspComponent;
    }

    public SwitchRunnable(SsMediaSource ssMediaSource) {
        kind = 9;
        target = ssMediaSource;
    }

    public SwitchRunnable(com.google.android.exoplayer2.ui.b_2 uiComponent) {
        kind = 10;
        target = uiComponent;
    }

    public SwitchRunnable(StartActivity.ActivityRef activityRef) {
        kind = 12;
        target = activityRef;
    }

    public SwitchRunnable(MyMainActivity myMainActivity) {
        kind = 14;
        target = myMainActivity;
    }

    public SwitchRunnable(EntryDetailsActivity entryDetailsActivity) {
        kind = 15;
        target = entryDetailsActivity;
    }

    public SwitchRunnable(PostDetailExoActivity postDetailExoActivity) {
        kind = 16;
        target = postDetailExoActivity;
    }

    public SwitchRunnable(PostDetailWebActivity postDetailWebActivity) {
        kind = 17;
        target = postDetailWebActivity;
    }

    public SwitchRunnable(PostDetailYoutubeActivity postDetailYoutubeActivity) {
        kind = 18;
        target = postDetailYoutubeActivity;
    }

    public SwitchRunnable(MuvPostDetailExoActivity muvPostDetailExoActivity) {
        kind = 19;
        target = muvPostDetailExoActivity;
    }

    public SwitchRunnable(MuvPostDetailWebActivity muvPostDetailWebActivity) {
        kind = 20;
        target = muvPostDetailWebActivity;
    }

    public SwitchRunnable(MuvPostDetailYoutubeActivity muvPostDetailYoutubeActivity) {
        kind = 21;
        target = muvPostDetailYoutubeActivity;
    }

    public SwitchRunnable(ConfigController configController) {
        kind = 11;
        target = configController;
    }

    public SwitchRunnable(PostListFragment postListFragment) {
        kind = 22;
        target = postListFragment;
    }

    public SwitchRunnable(DetailFragment.RetryLoaderRef retryLoaderRef) {
        kind = 23;
        target = retryLoaderRef;
    }

    public SwitchRunnable(FeedLoader feedLoader) {
        kind = 24;
        target = feedLoader;
    }

    public SwitchRunnable(RelatedPostsFragment relatedPostsFragment) {
        kind = 25;
        target = relatedPostsFragment;
    }

    public SwitchRunnable(MubGridFragment mubGridFragment) {
        kind = 26;
        target = mubGridFragment;
    }

    public SwitchRunnable(ArticleFragment articleFragment) {
        kind = 27;
        target = articleFragment;
    }

    public SwitchRunnable(app.muv.RelatedPostsFragment relatedPostsFragment) {
        kind = 28;
        target = relatedPostsFragment;
    }

    public SwitchRunnable(FavoriteFragment.SyncLoaderRef syncLoaderRef) {
        kind = 29;
        target = syncLoaderRef;
    }
}
