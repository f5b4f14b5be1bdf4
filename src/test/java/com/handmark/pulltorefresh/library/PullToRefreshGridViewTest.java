package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the widget needs none of the app's start-up
public class PullToRefreshGridViewTest {
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void pullsDownAndUpToRefreshAsTheUserPageDoes() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		final PullToRefreshGridView grid = new PullToRefreshGridView(activity, null);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				calls.append("down;");
			}

			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				calls.append("up;");
				grid.onRefreshComplete(); // the page stops at once when offline
			}
		});
		activity.setContentView(grid);
		controller.start().resume().visible();
		idle();

		drag(grid, 100, 400);
		drag(grid, 100, 400); // ignored while the first refresh runs
		assertEquals("down;", calls.toString());
		grid.onRefreshComplete();
		idle();
		drag(grid, 400, 100);
		assertEquals("down;up;", calls.toString());
	}

	private static void drag(PullToRefreshGridView grid, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
