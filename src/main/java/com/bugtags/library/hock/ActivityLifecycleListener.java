package com.bugtags.library.hock;

import android.app.Activity;

/** Activity events as IssueDispatcher passes them on; a listener overrides the ones it needs. */
public interface ActivityLifecycleListener {
    default void onActivityCreated(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }
}
