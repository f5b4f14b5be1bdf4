/*
 * Drives the library's floating button over the app's launcher screen. It drags the button, lets
 * it snap to the left edge and recreates the service to check that the place is kept. A tap then
 * opens the two-item menu beside it. A second test hides everything through setVisible(false) on a
 * menu built straight on a service.
 */
package com.bugtags.library.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.ScreenTestBase;
import com.lorrodex.whysoul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest extends ScreenTestBase {
    private static WindowManager.LayoutParams place(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    @Test
    public void buttonIsShownDraggedSnapsToTheNearestEdgeKeepsItsPlaceAndOpensItsMenu() {
        startApp();
        View button = window(R.id.fabButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button starts on the right half of the screen.
        int rightX = place(button).x;
        int screenWidth = app().getResources().getDisplayMetrics().widthPixels;
        assertTrue(rightX > screenWidth / 2);

        // dragged 200 px left and 150 px down: it follows the finger, then springs to the left edge
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        // While the finger moves, x follows it: 300 to 100 moves the window 200 px left.
        assertEquals(rightX - 200, place(button).x);
        assertEquals(150, place(button).y);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 250, 0));
        // Runs 600 ms of posted work so the snap animation ends before the place is read.
        idleFor(600);
        // At the left edge the button sits partly off screen by btg_fab_action_offset, so its x is
        // negative.
        int leftX = -app().getResources().getDimensionPixelOffset(R.dimen.btg_fab_action_offset);
        assertEquals(leftX, place(button).x);
        assertEquals(150, place(button).y);

        // the service made again puts the button where it was left
        restartService();
        // The recreated service reads the place where the button was left, not its starting place.
        assertEquals(leftX, place(window(R.id.fabButton)).x);
        assertEquals(150, place(window(R.id.fabButton)).y);

        // a tap opens the menu beside it: report and account
        View menu = menu();
        // The menu window exists already but stays hidden until the button is tapped.
        assertEquals(View.GONE, menu.getVisibility());
        tap(window(R.id.fabButton), 10, 10);
        idle();
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertEquals(2, menu().getChildCount());
        assertEquals(leftX, place(menu()).x);
    }

    @Test
    public void setVisibleFalseHidesTheButtonAndTheMenu() {
        // Built without the app or a launcher screen, so only the views that setVisible changes
        // are checked.
        FloatingActionMenu fab = new FloatingActionMenu(Robolectric.buildService(BugtagsService.class).create().get());
        fab.setVisible(false);
        assertEquals(View.GONE, fab.actionView.getVisibility());
        assertEquals(View.GONE, fab.background.getVisibility());
        assertEquals(View.GONE, fab.menu.getVisibility());
    }
}
