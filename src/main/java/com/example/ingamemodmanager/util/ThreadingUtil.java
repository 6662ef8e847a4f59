/*
 * Gives the program one fixed-size executor and CompletableFuture helpers that run work on it. The
 * pool is built when the class is first initialized, with the processor count clamped to 2 through
 * 6 threads. A shutdown hook stops it taking new tasks when the JVM exits.
 */
package com.example.ingamemodmanager.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Shared daemon thread pool for background I/O tasks.
 */
public final class ThreadingUtil {
    /**
     * Numbers the threads the factory makes, so their names end in -io-1, -io-2 and so on.
     */
    private static final AtomicInteger THREAD_COUNTER = new AtomicInteger(1);

    /**
     * For example, 1 processor gives 2 threads, 4 gives 4 and 16 gives 6.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newFixedThreadPool(
        Math.max(2, Math.min(6, Runtime.getRuntime().availableProcessors())),
        new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ingame_mod_manager-io-" + THREAD_COUNTER.getAndIncrement());
                // Daemon threads do not keep the JVM alive, so running tasks can be cut off at
                // exit.
                thread.setDaemon(true);
                return thread;
            }
        }
    );

    static {
        // shutdown lets queued tasks finish but refuses new ones, so later supplyAsync or runAsync
        // calls throw RejectedExecutionException.
        Runtime.getRuntime().addShutdownHook(new Thread(IO_EXECUTOR::shutdown, "ingame_mod_manager-shutdown"));
    }

    private ThreadingUtil() {
    }

    public static ExecutorService ioExecutor() {
        return IO_EXECUTOR;
    }

    /**
     * An exception from the supplier completes the returned future exceptionally instead of
     * reaching the caller.
     */
    public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier) {
        return CompletableFuture.supplyAsync(supplier, IO_EXECUTOR);
    }

    public static CompletableFuture<Void> runAsync(Runnable runnable) {
        return CompletableFuture.runAsync(runnable, IO_EXECUTOR);
    }
}
