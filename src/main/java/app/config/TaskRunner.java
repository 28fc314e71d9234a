/*
 * Holds one single-thread executor, so submitted tasks run one at a time, in submission order.
 */
package app.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a screen's background tasks one after another, off the main thread.
 */
public final class TaskRunner {

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
}
