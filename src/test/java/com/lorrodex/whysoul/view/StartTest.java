/*
 * Checks where the launcher screen routes after its two-second delay, the open record it saves on
 * first run, the swipeable intro and the landing buttons, all under Robolectric. Routing depends
 * on the isFirstStart preference, on whether a user is logged in and on whether a network is
 * active. Each test sets these before building the activity.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Shared preferences are read and written through this application context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher screen and lets its two-second delay run; returns the screen it routed to. */
	private static Intent startAndWait(start screen) {
		// Waiting 2100 ms covers the two-second delay with some slack; a null result means no
		// screen was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Polls UserActive up to 100 times, 20 ms apart, until a row appears, and returns an empty
	 * list if none arrives within about two seconds.
	 */
	private static List<AVObject> opens() throws InterruptedException {
		List<AVObject> rows = new ArrayList<AVObject>();
		for (int tries = 0; tries < 100 && rows.isEmpty(); tries++) {
			Thread.sleep(20); // the app-open is saved from a worker thread
			new AVQuery<AVObject>("UserActive").findInBackground((list, e) -> rows.addAll(list));
			idle();
		}
		return rows;
	}

	@Test
	public void firstRunGoesToTheIntroAndRecordsTheOpenWithItsChannel() throws Exception {
		start screen = Robolectric.buildActivity(start.class).setup().get();
		Intent next = startAndWait(screen);

		assertEquals(SwitchActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		List<AVObject> opens = opens();
		// The record carries the action open and the channel qq, and the first-run flag is set to
		// 0.
		assertEquals("open", opens.get(0).getString("action"));
		assertEquals("qq", opens.get(0).getString("channel"));
		assertEquals("0", Tools.readSpStr("isFirstStart", "1", app));
	}

	@Test
	public void laterRunWithoutUserGoesToTheLanding() {
		// A first-start flag of 0 skips the intro.
		Tools.writeSpStr("isFirstStart", "0", app);
		start screen = Robolectric.buildActivity(start.class).setup().get();

		assertEquals(WSViewLogo.class.getName(), startAndWait(screen).getComponent().getClassName());
	}

	@Test
	public void loggedInUserGoesHome() {
		Tools.writeSpStr("isFirstStart", "0", app);
		AVUser user = new AVUser();
		user.setUsername("13800000009");
		user.setPassword("secret");
		// Sign-up makes this user current, which routes to home with a from extra of start.
		user.signUpInBackground(e -> assertNull(e));
		idle();
		start screen = Robolectric.buildActivity(start.class).setup().get();
		Intent next = startAndWait(screen);

		assertEquals(FirstPage.class.getName(), next.getComponent().getClassName());
		assertEquals("start", next.getStringExtra("from"));
	}

	@Test
	public void offlineShowsTheToastAndStays() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen shows a toast, starts nothing and leaves the
		// first-run flag at its default of 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		start screen = Robolectric.buildActivity(start.class).setup().get();

		assertNull(startAndWait(screen));
		assertEquals("网络连接断开，请检查网络。", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Tools.readSpStr("isFirstStart", "1", app));
	}

	private static void swipeLeft(View pager) {
		// Drags from x 300 to x 20 within 30 ms, then allows one second for the page to settle.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void introPagesByTouchAndItsButtonOpensTheLanding() {
		SwitchActivity intro = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		View pager = intro.findViewById(R.id.switchLayoutID);
		swipeLeft(pager);
		swipeLeft(pager);

		// Two swipes move the pager two page widths.
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		intro.findViewById(R.id.goBtn).performClick();
		assertEquals(WSViewLogo.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void swipingPastTheLastIntroPageLeaves() {
		SwitchActivity intro = Robolectric.buildActivity(SwitchActivity.class).setup().get();
		View pager = intro.findViewById(R.id.switchLayoutID);
		swipeLeft(pager);
		swipeLeft(pager);
		assertTrue(!intro.isFinishing());
		// A swipe past the last page finishes the intro.
		swipeLeft(pager);

		assertTrue(intro.isFinishing());
	}

	@Test
	public void landingOpensLogInAndSignUp() {
		Activity landing = Robolectric.buildActivity(WSViewLogo.class).setup().get();
		landing.findViewById(R.id.login).performClick();
		assertEquals(WSViewLogin.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		landing.findViewById(R.id.register).performClick();
		assertEquals(WSViewResgister.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
	}
}
