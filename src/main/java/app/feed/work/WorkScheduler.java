package app.feed.work;

import android.content.Context;

import e3.m_2;

public final class WorkScheduler {

    /**
     * Arguments are passed through unchanged; this method adds no checks of its own.
     */
    public static void scheduleWork(final Context context, final String tag,
                                    final int replace, final androidx.work.e_2 workRequest) {
        m_2.g(context).a(tag, replace, workRequest).a();
    }
}
