/*
 * Each instance starts its own thread pools. diskIO's single thread runs tasks in the order they
 * were submitted, so database work queued there never overlaps.
 */
package data;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background executors: diskIO runs database work one task at a time, ioExecutor runs
 * longer jobs on three threads.
 */
public class AppExecutors {
    public final Executor diskIO = Executors.newSingleThreadExecutor();
    public final Executor ioExecutor = Executors.newFixedThreadPool(3);
}
