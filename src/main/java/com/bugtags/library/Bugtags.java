package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;
    public static final int BTGInvocationEventShake = 1;
    public static final int BTGInvocationEventBubble = 2;

    private static Application application;

    public static void start(String appKey, Application app, int invokeEvent) {
        application = app;
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
