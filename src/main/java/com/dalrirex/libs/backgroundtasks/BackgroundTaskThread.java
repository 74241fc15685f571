/*
 * Runs posted Runnables on a pool with three core threads and no practical upper bound. The
 * SynchronousQueue holds no tasks, so each post goes to an idle thread or starts a new one;
 * threads above three end after 60 idle seconds.
 */
package com.dalrirex.libs.backgroundtasks;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskThread {
    private static final int CORE_THREADS = 3;
    private static final long KEEP_ALIVE_SECONDS = 60;
    private final ThreadPoolExecutor mThreadPoolExecutor = newThreadPoolExecutor();

    public void post(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    protected final ThreadPoolExecutor getThreadPoolExecutor() {
        return mThreadPoolExecutor;
    }

    protected final ThreadFactory getThreadFactory() {
        return getThreadPoolExecutor().getThreadFactory();
    }

    /**
     * Called from a field initializer, so an override runs before a subclass's own fields are set.
     */
    protected ThreadPoolExecutor newThreadPoolExecutor() {
        return new ThreadPoolExecutor(CORE_THREADS, Integer.MAX_VALUE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }
}
