/*
 * Detects taps from raw touch events and reports the tapped view to one static listener, which
 * Bugtags.start sets to the user-step recorder. The down position is kept in static fields between
 * calls, so events must come in order from one stream. onTouchEvent records that position on down;
 * on up it checks the slop and then searches the window's view tree with findClickable.
 */
package com.bugtags.library.biz;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bugtags.library.utils.ViewTags;

/**
 * Turns the touches an activity passes in (Bugtags.onDispatchTouchEvent) into taps: a touch that
 * goes up where it went down is a click on the innermost clickable view under it (null if none).
 */
public class UiEvents {
    public interface UiEventListener {
        void onViewClicked(View v);
    }

    private static UiEventListener listener;
    private static float downX;
    private static float downY;

    public static void setListener(UiEventListener eventListener) {
        listener = eventListener;
    }

    public static void onTouchEvent(Activity activity, MotionEvent event) {
        // Without a listener, not even down positions are recorded.
        if (listener == null) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
            // Slop is in density-scaled pixels. With slop 16, a down at (100,200) and an up at
            // (110,190) count as a tap, and the search uses the down point.
            if (Math.abs(event.getRawX() - downX) <= slop && Math.abs(event.getRawY() - downY) <= slop) {
                listener.onViewClicked(findClickable(activity.getWindow().getDecorView(), (int) downX, (int) downY));
            }
        }
    }

    private static View findClickable(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A hidden view, a view whose tag ViewTags registers, or a point outside the view's screen
        // bounds rules out the whole subtree.
        if (view.getVisibility() != View.VISIBLE || ViewTags.isRegistered(view.getTag())
                || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last-first, so the topmost drawn child wins; the view itself is
            // returned only when no child matched and it is clickable.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = findClickable(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }
}
