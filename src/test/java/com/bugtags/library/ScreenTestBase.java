package com.bugtags.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorrodex.whysoul.view.start;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * Runs the library's screens as a person does: the app from its launcher, the floating button's
 * windows, taps. The test plays the system's part: it hands the service the starts the library
 * asks for and creates the activities it starts.
 */
public abstract class ScreenTestBase extends ReportServerTestBase {
    private ServiceController<BugtagsService> service;
    private int startId;

    /** The app's launcher screen over the floating button's service, as after WSApp's start. */
    protected ActivityController<start> startApp() {
        service = Robolectric.buildService(BugtagsService.class).create();
        idle();
        ActivityController<start> app = Robolectric.buildActivity(start.class).setup();
        idle();
        return app;
    }

    /** Runs the main looper, handing the service each start asked for. */
    protected void idle() {
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app()).getNextStartedService()) == null) {
                return;
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    protected void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** The service again, as the system recreates it. */
    protected void restartService() {
        service = Robolectric.buildService(BugtagsService.class).create();
    }

    /** Creates the activity of the last start of cls asked for. */
    protected <T extends android.app.Activity> ActivityController<T> launched(Class<T> cls) {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
                idle();
                return controller;
            }
        }
        fail("no start of " + cls.getName());
        return null;
    }

    /** The floating button's window views, newest last. */
    protected static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The newest window holding a view of that id (the button: fabButton). */
    protected static View window(int id) {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        fail("no window with " + id);
        return null;
    }

    /** The newest menu window of the button. */
    protected static ViewGroup menu() {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getClass().getSimpleName().equals("ActionMenu")) {
                return (ViewGroup) views.get(i);
            }
        }
        fail("no menu window");
        return null;
    }

    /** A finger put down at one point of the view and lifted at another (the same for a tap). */
    protected static void drag(View view, int fromX, int fromY, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        if (fromX != toX || fromY != toY) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    protected static void tap(View view, int x, int y) {
        drag(view, x, y, x, y);
    }

    /** Opens the button's menu and taps its item. */
    protected void tapMenuItem(int index) {
        tap(window(com.lorrodex.whysoul.R.id.fabButton), 10, 10);
        idle();
        menu().getChildAt(index).performClick();
        idle();
    }
}
