/*
 * Up to four tasks run at once on one shared pool; further tasks wait in its queue in the order
 * given.
 */
package com.brivovia.payment.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network and storage work off the main thread.
 */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
