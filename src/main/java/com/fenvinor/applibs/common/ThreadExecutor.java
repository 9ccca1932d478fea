/*
 * Lazily builds one shared holder of two thread pools, a single-thread executor and a fixed pool
 * of five threads, which callers reach through getInstance; both pools are created once, in the
 * private constructor.
 */
package com.fenvinor.applibs.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutor {
    private ExecutorService mSingleExecutor = null;
    private ExecutorService mExecutor = null;
    private ThreadExecutor(){
        mSingleExecutor = Executors.newSingleThreadExecutor();
        mExecutor = Executors.newFixedThreadPool(5);
    }
    public ExecutorService getSingleExecutor(){
        return mSingleExecutor;
    }
    public ExecutorService getExecutor(){
        return this.mExecutor;
    }
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ThreadExecutor getInstance(){
        if(mInstance == null)
            mInstance = new ThreadExecutor();
        return mInstance;
    }

    private static ThreadExecutor mInstance = null;
}
