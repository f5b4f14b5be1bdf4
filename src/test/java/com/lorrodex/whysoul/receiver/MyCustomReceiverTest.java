/*
 * Tests the push receiver's notifications under Robolectric. The first test signs up two users and
 * has the second follow the first. It then logs in as the first and checks notification 10086's
 * text and the broadcast with Contants.MESSAGE_GUANGBO. It also checks that the notification's
 * intent opens the tips screen, whose fan list leads to the follower's user page. The second test
 * sends a push broadcast whose data carries only an alert and expects the same notification id,
 * with that text and an intent to start.
 */
package com.lorrodex.whysoul.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.PushService;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.view.WSViewSystemTips;
import com.lorrodex.whysoul.view.WSViewUser_new;
import com.lorrodex.whysoul.view.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCustomReceiverTest {

	@Test
	public void followerPushNotifiesAndOpensTheNewFollowers() {
		Application app = RuntimeEnvironment.getApplication();
		// Each sign-up leaves the new user as the current one, so after these two calls the fan is
		// logged in and gets the nickname below.
		String me = signUp("13800000001");
		String fan = signUp("13800000002");
		AVUser.getCurrentUser().put("nickname", "小明");
		AVUser.getCurrentUser().saveInBackground();
		// The fan follows me, and the push is expected once me logs in again below.
		AVUser.getCurrentUser().followInBackground(me, (o, e) -> assertNull(e));
		PushService.setDefaultPushCallback(app, start.class);
		AVUser.logInInBackground("13800000001", "secret", (u, e) -> assertNull(e)); // the push arrives now
		idle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10086);
		assertEquals("小明关注了你", shadowOf(n).getContentText().toString());
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> Contants.MESSAGE_GUANGBO.equals(i.getAction())));

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		WSViewSystemTips tips = Robolectric.buildActivity(WSViewSystemTips.class, open).setup().get();
		idle();
		ListView list = (ListView) tips.findViewById(R.id.fans_list);
		// The list has a header, so the single follower sits at adapter position 1 while the
		// wrapped adapter counts just one row.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小明", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Clicking that row must open the user page with the fan's object id as userId.
		list.performItemClick(row, 1, 1);
		Intent user = shadowOf(tips).getNextStartedActivity();
		assertEquals(WSViewUser_new.class.getName(), user.getComponent().getClassName());
		assertEquals(fan, user.getStringExtra("userId"));
	}

	@Test
	public void aPushOfNoKnownTypeStillNotifies() {
		Application app = RuntimeEnvironment.getApplication();
		// The extra is JSON with only an alert field, which still has to yield a notification
		// whose intent opens start.
		app.sendBroadcast(new Intent("com.lorrodex.whysoul.push").setPackage(app.getPackageName())
				.putExtra("com.avos.avoscloud.Data", "{\"alert\":\"新版本上线了\"}"));
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10086);
		assertEquals("新版本上线了", shadowOf(n).getContentText().toString());
		assertEquals(start.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static String signUp(String phone) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("secret");
		// The callback must report no error, and idling lets it run before the object id is read.
		user.signUpInBackground(e -> assertNull(e));
		idle();
		return user.getObjectId();
	}

	private static void idle() {
		// 100 ms of simulated main-looper time lets posted callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
