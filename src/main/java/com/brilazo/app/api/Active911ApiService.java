/*
 * Runs API requests off the main thread. Callers enqueue an Intent through enqueueWork,
 * JobIntentService delivers it to onHandleWork, and onHandleWork wraps it in an ApiCallTask and
 * submits it to a static fixed-size thread pool that every instance of this service shares. Each
 * task lowers its thread to background priority and hands the Intent to Active911Api's
 * processIntent, which decides what the request does. The pool is built on first use and then kept
 * for the rest of the process.
 */
package com.brilazo.app.api;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.brilazo.app.shared.Active911Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Active911ApiService extends JobIntentService {
    public static final int JOB_ID = 1;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static ThreadPoolExecutor mApiCallThreadPool;
    /**
     * Read once when the class loads and used as both the core and the maximum pool size, so one
     * worker runs per available processor.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    /**
     * Convenience method for enqueuing work into this service.
     */
    public static void enqueueWork(Intent work) {
        // Uses the application instance as the context, so callers need no Context of their own.
        // JOB_ID ties every enqueue to the same job.
        enqueueWork(Active911Application.getInstance(), Active911ApiService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        ApiCallTask task = new ApiCallTask(intent);
        // Returns as soon as the task is queued on the pool. JobIntentService therefore treats
        // this work item as finished while the API call may still be waiting or running.
        getThreadPool().execute(task);
    }

    /**
     * Creates the pool lazily and stores it in a static field, so later service instances reuse
     * the same executor.
     */
    private ThreadPoolExecutor getThreadPool() {
        if( mApiCallThreadPool == null) {
            BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
            // With an unbounded LinkedBlockingQueue the pool never grows past the core size, and
            // extra tasks wait in the queue. The one-second keep-alive does not apply here,
            // because core threads are not timed out by default.
            mApiCallThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, queue);
        }

        return mApiCallThreadPool;
    }

    public static class ApiCallTask implements Runnable {
        private Intent _mIntent;

        public ApiCallTask(Intent intent) {
            super();
            _mIntent = intent;
        }

        /**
         * Runs on a pool thread. The priority change holds for that thread's later tasks as well.
         */
        public void run() {
            // moves the current Thread into the background
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Respond accordingly to the request
            Active911Api.getInstance().processIntent(_mIntent);
        }

    }
}
