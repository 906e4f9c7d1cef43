// Stands in for the Sophix SDK's launch-crash guard: an uncaught-exception handler that records a crash.
package com.taobao.sophix.manager;

class CrashGuard {

    private static volatile boolean prepared;
    private static volatile boolean crashed;

    static void prepare() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashed = true;
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        prepared = true;
    }

    static boolean isPrepared() {
        return prepared;
    }

    static boolean hasCrashed() {
        return crashed;
    }
}
