/*
 * Entry point the host app calls: start wires the library up once, and onDispatchTouchEvent
 * forwards each touch. start builds default options and stores the application and config. It then
 * registers the issue dispatcher for activity lifecycle callbacks and links the user-step recorder
 * to both the dispatcher and the tap detector. Last, it starts the initializer with a new report
 * and records the invocation event.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.biz.SdkInitializer;
import com.bugtags.library.biz.ServerConfig;
import com.bugtags.library.biz.UiEvents;
import com.bugtags.library.issue.IssueReport;
import com.bugtags.library.issue.log.UserStepRecorder;
import com.bugtags.library.issue.relay.IssueDispatcher;

public class Bugtags {
    /**
     * Invocation event values that start takes; the floating-button service compares against the
     * bubble value.
     */
    public static final int BTGInvocationEventNone = 0;
    public static final int BTGInvocationEventShake = 1;
    public static final int BTGInvocationEventBubble = 2;

    /** Called once from the Application's onCreate, before any activity starts; all tracking is on. */
    public static void start(String appKey, Application app, int invokeEvent) {
        BugtagsOptions options = new BugtagsOptions();
        SdkConfig.setApplication(app);
        SdkConfig.init(appKey, app.getPackageName(), ServerConfig.Environment.PRODUCTION, options);
        app.registerActivityLifecycleCallbacks(IssueDispatcher.getInstance());
        IssueDispatcher.getInstance().register(UserStepRecorder.getInstance());
        UiEvents.setListener(UserStepRecorder.getInstance());
        SdkInitializer.getInstance().start(new IssueReport(app, invokeEvent, options));
        SdkConfig.setInvokeEvent(invokeEvent, true);
    }

    /** Called by the app's activities from dispatchTouchEvent, before super. */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
        UiEvents.onTouchEvent(activity, event);
    }
}
