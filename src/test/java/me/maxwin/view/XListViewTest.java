package me.maxwin.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrodex.whysoul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the widget needs none of the app's start-up
public class XListViewTest {
	private final StringBuilder calls = new StringBuilder();

	@Test
	public void pullsRefreshAndLoadMoreAsTheFeedScreensUseThem() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity activity = controller.get();
		final XListView list = new XListView(activity, null);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.append("refresh;");
			}

			public void onLoadMore() {
				calls.append("more;");
				list.stopLoadMore(); // the screens stop at once when offline
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		controller.start().resume().visible();
		idle();
		assertEquals("a", list.getItemAtPosition(1)); // the header is position 0

		drag(list, 10, 50); // not past the header's height
		assertEquals("", calls.toString());
		drag(list, 10, 200);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals(activity.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		list.stopRefresh();
		assertEquals(activity.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
		drag(list, 200, 10);
		assertEquals("refresh;more;", calls.toString());
	}

	private static void drag(XListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
			idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}
}
