/*
 * Lazily creates six executors under one lock and maps an integer to them. 0 and 1 go to two
 * separate six-thread pools, 3 and 4 to two separate three-thread pools, and 5 to a two-thread
 * pool. Any other value, including 2 and negatives, goes to one single-thread executor. A pool
 * that has been shut down is replaced the next time it is requested. shutdownPools shuts down the
 * two six-thread pools and the single-thread executor, while the three- and two-thread pools keep
 * running.
 */
package com.milavia.components.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

    private static ExecutorService pool6A, pool6B, singlePool, pool3A, pool3B, pool2;

    /**
     * One lock guards all six getters, so concurrent first calls create each pool only once.
     */
    private static Object poolLock = new Object();

    private static ExecutorService getPool6A() {
        synchronized (poolLock) {
            if (pool6A == null || pool6A.isShutdown())
                pool6A = Executors.newFixedThreadPool(6);
            return pool6A;
        }
    }

    private static ExecutorService getPool6B() {
        synchronized (poolLock) {
            if (pool6B == null || pool6B.isShutdown())
                pool6B = Executors.newFixedThreadPool(6);
            return pool6B;
        }
    }

    private static ExecutorService getSinglePool() {
        synchronized (poolLock) {
            if (singlePool == null || singlePool.isShutdown())
                singlePool = Executors.newSingleThreadExecutor();
            return singlePool;
        }
    }

    private static ExecutorService getPool3A() {
        synchronized (poolLock) {
            if (pool3A == null || pool3A.isShutdown())
                pool3A = Executors.newFixedThreadPool(3);
            return pool3A;
        }
    }

    private static ExecutorService getPool3B() {
        synchronized (poolLock) {
            if (pool3B == null || pool3B.isShutdown())
                pool3B = Executors.newFixedThreadPool(3);
            return pool3B;
        }
    }

    private static ExecutorService getPool2() {
        synchronized (poolLock) {
            if (pool2 == null || pool2.isShutdown())
                pool2 = Executors.newFixedThreadPool(2);
            return pool2;
        }
    }

    /**
     * For example, Logger passes 4 and gets pool3B, and CallDispatcher's GET passes 0 and gets
     * pool6B.
     */
    public static ExecutorService getPool(int retryCount) {
        if (retryCount == 0) return getPool6B();
        if (retryCount == 1) return getPool6A();
        if (retryCount == 3) return getPool3A();
        if (retryCount == 4) return getPool3B();
        if (retryCount == 5) return getPool2();
        return getSinglePool();
    }

    /**
     * Reads the fields without poolLock and acts only on pools already created; a later getPool
     * call recreates any pool it shut down.
     */
    public static void shutdownPools() {
        if (pool6B != null && !pool6B.isShutdown())
            pool6B.shutdown();
        if (pool6A != null && !pool6A.isShutdown())
            pool6A.shutdown();
        if (singlePool != null && !singlePool.isShutdown())
            singlePool.shutdown();
    }

}
