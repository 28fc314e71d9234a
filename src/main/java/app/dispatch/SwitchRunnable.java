/*
 * Bundles many small deferred UI and startup actions into one Runnable: each constructor records a
 * case number in kind and the object to act on in target, and run switches on kind, casts target
 * back to the matching type and performs one step. The start case schedules the periodic feed sync
 * with WorkManager, then routes to either a launch URL or the main activity. The other cases reset
 * cached module data, clear a flag, finish an activity, show ads, start saved-state loads or hand
 * work to a view model's IO executor. Most screen cases first check that the activity or fragment
 * is still usable, since run can happen later than construction.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.soldenix.app.remoteconfig.RemoteConfig;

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
import app.feed.entry.DeferredScreenTask;
import app.mub.ui.MubPostSheetFragment;
import app.mub.ui.MubArticleFragment;
import app.mub.ui.MubGridFragment;
import app.mub.ui.RelatedPostsFragment;
import app.muv.ArticleFragment;
import app.posts.PostListFragment;
import app.relatedposts.RelatedPostSheetFragment;
import viewmodels.MubRelatedPostsViewModel;
import app.viewmodel.MuvRelatedPostsViewModel;

import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state beyond the two final fields, so one instance performs the same action each time
 * run is called.
 */
public final class SwitchRunnable implements Runnable {
    /**
     * Case selector fixed by whichever constructor was used; every constructor sets a value from
     * 12 to 29, and the field is final, so run never sees any other value.
     */
    public final int kind;
    /**
     * Object the selected case casts back to its own type; each constructor pairs one argument
     * type with one kind, which is what keeps those casts from throwing ClassCastException.
     */
    public final Object target;
    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                // The reference may yield null once the start activity is gone; then the whole
                // case is skipped, sync scheduling included.
                StartActivity startActivity = ((StartActivity.ActivityRef) target).activity.get();
                if (startActivity != null && !startActivity.isFinishing()) {
                    Context applicationContext = startActivity.getApplicationContext();
                    // Sync interval in minutes: below 15 falls back to 60, and never under 15 minutes
                    long interval = RemoteConfig.getInstance().getLong("app_sync_interval_in_minutes");
                    // Example: a remote value of 5 becomes 60 minutes, while a value of 30 is kept
                    // as is.
                    if (interval < 15) {
                        interval = 60;
                    }
                    TimeUnit timeUnit = TimeUnit.MINUTES;
                    // WorkManager rejects periodic intervals under its minimum of fifteen minutes;
                    // since interval is already at least 15 here, this only raises it if that
                    // library minimum were larger.
                    if (timeUnit.toMillis(interval) < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
                        interval = TimeUnit.MILLISECONDS.toMinutes(PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS);
                    }
                    PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(FeedPeriodicSyncWorker.class, interval, timeUnit);
                    Constraints.Builder constraintsBuilder = new Constraints.Builder();
                    // The sync runs only while a network connection is available.
                    constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
                    builder.setConstraints(constraintsBuilder.build());
                    // The tag lets other code find or cancel this work by tag, separately from the
                    // unique name used below.
                    builder.addTag("tag_periodic_refresh_work");
                    PeriodicWorkRequest request = builder.build();
                    // Using the application context keeps WorkManager from holding on to the
                    // activity that is about to finish.
                    WorkManager workManager = WorkManager.getInstance(applicationContext);
                    Objects.requireNonNull(workManager);
                    // Each start replaces the scheduled sync, so a changed interval takes effect
                    workManager.enqueueUniquePeriodicWork("periodic_refresh_work_name", ExistingPeriodicWorkPolicy.REPLACE, request);
                    // Open a launch URL passed in the extras instead of the main screen
                    try {
                        // A missing intent or extras bundle skips the search and goes straight to
                        // the main screen.
                        if (startActivity.getIntent() != null && startActivity.getIntent().getExtras() != null) {
                            Iterator<String> it = startActivity.getIntent().getExtras().keySet().iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    String key = it.next();
                                    Object value = startActivity.getIntent().getExtras().get(key);
                                    // Only the key launchURL with a non-empty string form counts;
                                    // an empty or null value falls through and the loop keeps
                                    // scanning until the keys run out.
                                    if (!TextUtils.isEmpty(key) && key.equals("launchURL") && value != null && !TextUtils.isEmpty(value.toString())) {
                                        // If starting the view intent throws, for instance when no
                                        // app can handle the URI, the catch swallows it and the
                                        // main screen opens instead.
                                        startActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value.toString())));
                                        startActivity.finish();
                                        // Returning here skips the main-activity launch below.
                                        return;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    Intent intent = new Intent();
                    // NEW_TASK together with CLEAR_TASK makes the main activity the root of a
                    // fresh task, so back does not return to the start screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(startActivity, MyMainActivity.class);
                    // No transition animation is played between the start screen and the main
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity.startActivity(intent);
                    startActivity.finish();
                    break;
                }
                break;
            }
            case 13: {
                // The preference and database resets form one attempt; if any step throws, the
                // later steps are skipped and the earlier writes stay.
                Context context = (Context) target;
                try {
                    // Each of the four module version keys is overwritten with an empty string;
                    // apply commits the write to disk in the background.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_feeds_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_video_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_mub_json_version", "").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("module_muv_json_version", "").apply();
                    // The database comes from the application's component, so this needs the
                    // application context to be a MyApplication; otherwise the cast fails and the
                    // reset is silently dropped.
                    AppDatabase.resetData(context, ((MyApplication) context.getApplicationContext()).getAppComponent().database);
                } catch (Exception ignored) {
                }
                break;
            }
            case 14: {
                ((MyMainActivity) target).hasShownRater = false;
                break;
            }
            case 15: {
                EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) target;
                // Finishing is skipped when a finish is already under way.
                if (!entryDetailsActivity.isFinishing()) {
                    entryDetailsActivity.finish();
                    break;
                }
                break;
            }
            case 16: {
                PostDetailExoActivity postDetailExoActivity = (PostDetailExoActivity) target;
                // Ads are shown only while the activity is alive and the temporary banner-hide
                // preference, read with the activity as context, is off; cases 17 and 18 repeat
                // this for the web and YouTube variants.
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
                // Same guard as the post detail cases above, but these three activity types set up
                // ads through setupAds instead of showAdIfNeeded.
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
                // isAdded is checked before requireContext, which throws when the fragment has no
                // context; a fragment that is being removed loads nothing.
                if (postListFragment.isAdded()) {
                    if (!postListFragment.isRemoving()) {
                        if (!AppPrefs.isTemporaryHideBanner(postListFragment.requireContext())) {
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
                // requireNonNull sits outside the try, so a null reference throws out of run,
                // while failures in starting the load are swallowed.
                MubPostSheetFragment.SavedStateReloadRef reloadRef = (MubPostSheetFragment.SavedStateReloadRef) target;
                Objects.requireNonNull(reloadRef);
                try {
                    // The fragment may already be released, giving null; the load task receives
                    // the fragment together with its pendingRequest.
                    MubPostSheetFragment postSheet = reloadRef.fragment.get();
                    if (postSheet != null && postSheet.isAdded() && !postSheet.isRemoving()) {
                        new MubPostSheetFragment.SavedStateLoadTask(postSheet, postSheet.pendingRequest).start();
                        break;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 24: {
                MubArticleFragment mubArticleFragment = (MubArticleFragment) target;
                // The && chain stops before requireContext when the fragment is detached or being
                // removed.
                if (mubArticleFragment.isAdded() && !mubArticleFragment.isRemoving() && !AppPrefs.isTemporaryHideBanner(mubArticleFragment.requireContext())) {
                    mubArticleFragment.loadBannerAd();
                    break;
                }
                break;
            }
            case 25: {
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) target;
                // The view model can still be null; then nothing is queued.
                if (relatedPostsFragment.isAdded() && relatedPostsFragment.viewModel != null) {
                    MubRelatedPostsViewModel mubRelatedViewModel = relatedPostsFragment.viewModel;
                    // DeferredScreenTask runs on the view model's IO executor, off the calling
                    // thread; case 27 queues the same task type for the muv view model.
                    mubRelatedViewModel.appExecutors.ioExecutor.execute(new DeferredScreenTask(mubRelatedViewModel));
                    break;
                }
                break;
            }
            case 26: {
                MubGridFragment mubGridFragment = (MubGridFragment) target;
                if (mubGridFragment.isAdded()) {
                    if (!mubGridFragment.isRemoving()) {
                        // pendingBundle is passed exactly as stored; the detail opens only while
                        // the fragment is attached and not being removed.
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
                if (articleFragment.isAdded() && articleFragment.relatedViewModel != null) {
                    MuvRelatedPostsViewModel muvRelatedViewModel = articleFragment.relatedViewModel;
                    muvRelatedViewModel.appExecutors.ioExecutor.execute(new DeferredScreenTask(muvRelatedViewModel));
                    break;
                }
                break;
            }
            case 28: {
                // The fully qualified name separates this fragment type from the mub
                // RelatedPostsFragment imported above.
                app.muv.RelatedPostsFragment muvRelatedPostsFragment = (app.muv.RelatedPostsFragment) target;
                if (muvRelatedPostsFragment.isAdded()) {
                    if (!muvRelatedPostsFragment.isRemoving()) {
                        if (!AppPrefs.isTemporaryHideBanner(muvRelatedPostsFragment.requireContext())) {
                            muvRelatedPostsFragment.showBannerAd();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                break;
            }
            default: {
                // Only kind 29, set by the SheetRef constructor, reaches this branch; it mirrors
                // case 23 for the related post sheet, starting a SavedStateLoader with the sheet's
                // pendingRequest.
                RelatedPostSheetFragment.SheetRef sheetRef = (RelatedPostSheetFragment.SheetRef) target;
                Objects.requireNonNull(sheetRef);
                try {
                    RelatedPostSheetFragment relatedPostSheet = sheetRef.fragment.get();
                    if (relatedPostSheet != null && relatedPostSheet.isAdded() && !relatedPostSheet.isRemoving()) {
                        new RelatedPostSheetFragment.SavedStateLoader(relatedPostSheet, relatedPostSheet.pendingRequest).start();
                        break;
                    }
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }

    /**
     * Each constructor fixes kind for its argument type; this one selects the module data reset.
     */
    public SwitchRunnable(Context context) {
        kind = 13;
        target = context;
    }

    /**
     * Selects the startup routing case, which reaches the activity through ActivityRef rather than
     * holding it directly.
     */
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

    public SwitchRunnable(PostListFragment postListFragment) {
        kind = 22;
        target = postListFragment;
    }

    /**
     * Selects the saved-state reload for the mub post sheet.
     */
    public SwitchRunnable(MubPostSheetFragment.SavedStateReloadRef reloadRef) {
        kind = 23;
        target = reloadRef;
    }

    public SwitchRunnable(MubArticleFragment mubArticleFragment) {
        kind = 24;
        target = mubArticleFragment;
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

    /**
     * Selects the default branch of run.
     */
    public SwitchRunnable(RelatedPostSheetFragment.SheetRef sheetRef) {
        kind = 29;
        target = sheetRef;
    }
}
