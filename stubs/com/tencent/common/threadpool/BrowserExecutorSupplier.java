// Stand-in for the host browser's thread pools: the main looper, and one shared background pool.
package com.tencent.common.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowserExecutorSupplier {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static Executor forMainThreadTasks() {
        return command -> new Handler(Looper.getMainLooper()).post(command);
    }

    public static Executor forBackgroundTasks() {
        return BACKGROUND;
    }
}
