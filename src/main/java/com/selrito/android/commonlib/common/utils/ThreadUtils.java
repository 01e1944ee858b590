/*
 * A single instance that owns two lazily created executors: a scheduled pool for delayed tasks and
 * a cached pool for immediate ones. Both methods are synchronized, so each pool is created at most
 * once, even when callers race.
 */
package com.selrito.android.commonlib.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once and thread-safely.
     */
    private static class Helper {
        private static ThreadUtils instance = new ThreadUtils();
    }

    private ThreadUtils() {}

    public static ThreadUtils getInstance() {
        return Helper.instance;
    }

    private ScheduledExecutorService scheduledThreadPool;
    private ExecutorService cachedThreadPool;

    /**
     * 延时线程池
     *
     * @param delay   毫秒
     */
    public synchronized void newScheduledThreadPool(final Runnable command, final long delay) {
        // A zero or negative delay runs the command immediately on the cached pool instead.
        if (delay <= 0) {
            newCachedThreadPool(command);
            return;
        }
        // The core size is the processor count minus one, clamped to between 2 and 4. Eight
        // processors give min(7, 4) = 4, and two processors give max(2, 1) = 2.
        if(scheduledThreadPool == null)
            scheduledThreadPool = Executors.newScheduledThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)));
        scheduledThreadPool.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 不限量线程池
     */
    public synchronized void newCachedThreadPool(final Runnable command) {
        // The cached pool creates threads as needed and reuses idle ones, with no upper bound.
        if (cachedThreadPool == null)
            cachedThreadPool = Executors.newCachedThreadPool();
        cachedThreadPool.execute(command);
    }
}
