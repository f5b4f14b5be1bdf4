/*
 * Checks that the step recorder logs an app activity's resume, a tap on one of its views and its
 * pause. Each step becomes a text line naming the activity. A tap line also names the view's id
 * and class. The tap goes through the activity's dispatchTouchEvent at the centre of a laid-out
 * button, as a finger would.
 */
package com.bugtags.library.issue.log;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.Button;

import com.bugtags.library.ReportServerTestBase;
import com.lorrodex.whysoul.view.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserStepRecorderTest extends ReportServerTestBase {
    @Test
    public void touchesOnTheAppsActivitiesAndTheirChangesAreRecorded() {
        // Clears steps left by earlier code in the same process.
        UserStepRecorder.reset();
        // Only created here, so the button is set as content before start, resume and visible lay
        // it out.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).create();
        BaseActivity activity = controller.get();
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        activity.setContentView(button);
        controller.start().resume().visible();

        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The button's centre in screen coordinates, where the down and up events land.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        controller.pause();

        String steps = UserStepRecorder.getStepsText();
        assertTrue(steps, steps.contains(" resume com.lorrodex.whysoul.view.BaseActivity\n"));
        // A tap line gives the activity, then "click", the id's entry name and the view's class in
        // brackets.
        assertTrue(steps, steps.contains(" tap com.lorrodex.whysoul.view.BaseActivity click button1 (android.widget.Button)\n"));
        assertTrue(steps, steps.contains(" pause com.lorrodex.whysoul.view.BaseActivity\n"));
    }
}
