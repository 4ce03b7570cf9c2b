/*
 * A shared cached thread pool runs every enqueued request; shutdown interrupts running tasks and
 * rejects later ones.
 */
package com.torvovik.borsamnetwork.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        executor.execute(command);
    }

    public static void shutdown() {
        executor.shutdownNow();
    }
}
