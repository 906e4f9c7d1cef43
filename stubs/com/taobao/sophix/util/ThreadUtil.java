// Stands in for the Sophix SDK's thread helper: one background thread runs the tasks in order.
package com.taobao.sophix.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtil {

    private static final Executor executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "sophix");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
