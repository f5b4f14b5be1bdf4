/*
 * Registers each screen in a static map keyed by its toString() when it sets its content view, and
 * removes it on destroy. All registered screens can be finished at once. Every touch event is
 * forwarded to Bugtags before normal dispatch.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class BaseActivity extends Activity {
	public static Map<String, Activity> allAppActivities = new HashMap<String, Activity>();
	
	static{
		allAppActivities.clear();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this int-layout overload registers the activity, so subclasses using another
		// setContentView overload never enter the map.
		addView(this);
	}
	
	public static void addView(Activity fActivity) {
		allAppActivities.put(fActivity.toString(), fActivity);
	}

	@Override
	protected void onDestroy() {
		allAppActivities.remove(toString());
		super.onDestroy();
	}

	// 关闭所有Activity
	public static void destroyAllView() {
		// Only finish() is called here. Entries leave the map later, in each activity's onDestroy,
		// so this iteration does not modify the map itself.
		Activity closeActivity;
		Iterator<Entry<String, Activity>> iter = allAppActivities.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Activity> entry = iter
					.next();
			closeActivity = entry.getValue();
			if (closeActivity != null) {
				closeActivity.finish();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Bugtags.onDispatchTouchEvent(this, event);
	    return super.dispatchTouchEvent(event);
	}
	
}
