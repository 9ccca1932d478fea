package cn.fenvinor.huiduapp.ledart.loader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Async task abstrction.
 *
 * @param <Params> The params type passed to the task result callback.
 */
public class BackgroundTask<Params> implements ResultCallback<Params> {
    /** CPU count */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /** Core thread pool size */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));

    /** Max thread pool size */
    private static final int maximumPoolSize = cpuCount * 2 + 1;

    /** Async threadpool factory */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        // Numbered names tell pool threads apart in thread dumps, starting at #1.
        public Thread newThread(@NonNull Runnable runnable) {
            return new Thread(runnable, "FenvinorAsyncTask #" + this.threadCounter.getAndIncrement());
        }
    };

    /** Work queue for tasks. */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);

    /** Common thread pool executor. */
    public static final ThreadPoolExecutor executor;
    static {
        // The queue holds 128 entries, and threads beyond the core count start only once it is
        // full. Example: 8 CPUs give core min(7, 4) = 4 and max 17; 2 CPUs give core max(2, 1) =
        // 2.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30,
                TimeUnit.SECONDS, workQueue, threadFactory);
        // Core threads also exit after 30 seconds idle, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /** Task cancelled flag. */
    private final AtomicBoolean cancelled = new AtomicBoolean();

    /** Task pending work buffer. */
    private final List<Runnable> pendingRunnables = new ArrayList<Runnable>(32);

    /** Main thread handler. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Task result callback. */
    private ResultCallback<Params> callback;

    /**
     * Construct a new {@code BackgroundTask}.
     *
     */
    public BackgroundTask() {
        this(null);
    }

    /**
     * Construct a new {@code BackgroundTask}.
     *
     * @param callback The task result callback.
     */
    public BackgroundTask(ResultCallback<Params> callback) {
        this.callback = callback;
    }

    /**
     * Execute the task without params.
     */
    public void execute() {
        this.executeWith(null);
    }

    /**
     * Execute the task with given params.
     *
     * @param params The given params.
     */
    public void executeWith(Params params) {
        this.executeDelayed(params, 0);
    }

    /**
     * Execute the task with given params and delaying time.
     *
     * @param params The given params.
     * @param delayedMills The delaying time (milliseconds).
     */
    public void executeDelayed(Params params, int delayedMills) {
        this.doExecute(params, delayedMills);
    }

    /**
     * Cancel a running task.
     */
    public final void cancel() {
        // Only runnables still waiting in the queue are removed. One already running still calls
        // onResult, which can check isCancelled.
        this.cancelled.set(true);
        this.cancelPending();
    }

    /**
     * Check task is cancelled.
     */
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    /**
     * Check if has pending tasks.
     *
     * @return True if has pending tasks, false otherwise.
     */
    public final boolean hasPendingTasks() {
        // Counts queued and running runnables; each one leaves the list after its onResult returns
        // or when removed from the queue.
        return this.pendingRunnables.size() > 0;
    }

    /**
     * Task result callback, dispatch method for implementator.
     *
     * @param result The given result.
     */
    @Override
    public void onResult(Params result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    /*
     * Execute async tasks on the worker pool.
     */
    private void doExecute(final Params params, final int delayedMills) {
        try {
            // Every execute clears the flag, so a cancel before a new execute does not carry over
            // to it.
            this.cancelled.set(false);

            Runnable local = new Runnable() {
                public void run() {
                    // The delay sleeps on a pool thread, holding a worker for its whole length.
                    if (delayedMills > 0) {
                        SystemClock.sleep(delayedMills);
                    }

                    onResult(params);
                    // Runs only after onResult returns; if onResult throws, the runnable stays
                    // listed.
                    removePending(this);
                }
            };

            // Listed before submission so cancelPending can see it even if a thread picks it up at
            // once.
            this.addPending(local);
            executor.execute(local);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Add pending runnable
     */
    private void addPending(Runnable r) {
        synchronized (this.pendingRunnables) {
            this.pendingRunnables.add(r);
        }
    }

    /*
     * Remove pending runnable.
     */
    private void removePending(Runnable r) {
        synchronized (this.pendingRunnables) {
            this.pendingRunnables.remove(r);
        }
    }

    /*
     * Cancel all pending runnables.
     */
    private void cancelPending() {
        synchronized (this.pendingRunnables) {
            // Iterates backwards so remove(i) does not shift entries not yet visited.
            // executor.remove succeeds only for runnables still queued.
            for (int i = this.pendingRunnables.size() - 1; i >= 0; i--) {
                try {
                    Runnable r = this.pendingRunnables.get(i);
                    if (executor.remove(r)) {
                        this.pendingRunnables.remove(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
