/*
 * Enqueues a one-time request as unique work under a tag through WorkManager.
 */
package app.feed.work;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public final class WorkScheduler {

    /**
     * A replace value outside the ExistingWorkPolicy ordinals throws
     * ArrayIndexOutOfBoundsException before anything is enqueued.
     */
    public static void scheduleWork(final Context context, final String tag,
                                    final int replace, final OneTimeWorkRequest workRequest) {
        // replace is the ordinal of the ExistingWorkPolicy: 2 = APPEND
        WorkManager.getInstance(context).beginUniqueWork(tag, ExistingWorkPolicy.values()[replace], workRequest).enqueue();
    }
}
