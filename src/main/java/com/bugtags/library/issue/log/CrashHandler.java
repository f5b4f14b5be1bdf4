package com.bugtags.library.issue.log;

import com.bugtags.library.issue.relay.IssueDispatcher;

/**
 * The default uncaught-exception handler: the crash is stored as an issue, then the handler that
 * was in place before takes over (on Android it ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final IssueDispatcher dispatcher;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(IssueDispatcher dispatcher, Thread.UncaughtExceptionHandler previous) {
        this.dispatcher = dispatcher;
        this.previous = previous;
    }

    public static void install(IssueDispatcher dispatcher) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dispatcher, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            dispatcher.dispatchCrash(e);
        } catch (Throwable ignored) {
            // the crash itself must still reach the previous handler
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
