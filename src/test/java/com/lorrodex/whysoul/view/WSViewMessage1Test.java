/*
 * Robolectric tests for the message page WSViewMessage1 and the survey notice on WSViewSystemTips:
 * the system-message tab, the interactions (comments) tab, pull-up paging, the unread flag, and
 * rows that are reused for other items. Each test stores backend objects through the helpers
 * message, myPhoto and fan, then builds the page with open. open idles the paused main looper, so
 * work posted by the saves and queries runs before any assertion. pull fakes a finger drag on the
 * page's PullToRefreshScrollView and then advances the clock so the load can complete. The helpers
 * read AVUser.getCurrentUser(), so they depend on the @Before sign-up having made that account
 * current.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.Topic;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WSViewMessage1Test {

	/**
	 * Signing up makes this account the current user, and every stored message or photo is owned
	 * by it; idle(0) runs whatever the sign-up posted without moving the clock.
	 */
	@Before
	public void signUp() {
		AVUser user = new AVUser();
		user.setUsername("13800000001");
		user.setPassword("secret");
		user.signUpInBackground(e -> assertNull(e));
		idle(0);
	}

	/**
	 * Reaches the page from the tear3 tab of WSViewTips, the same way the app does, rather than
	 * launching it directly.
	 */
	@Test
	public void systemMessagesShowFromTheBottomBarAndOpenTheirTopic() {
		Photo cover = new Photo();
		cover.setImageFile(new AVFile("cover.jpg", new byte[] { 1 }));
		cover.saveInBackground();
		Topic topic = new Topic();
		topic.put("name", "猫");
		topic.put("coverPhoto", cover);
		topic.saveInBackground();
		// Saved before the topic message, yet the row at position 0 shows the topic text, so the
		// list is expected newest first.
		message("webPage", null, "活动开始了");
		message("Topic", topic, "新话题");

		WSViewTips tips = Robolectric.buildActivity(WSViewTips.class).setup().get();
		tips.findViewById(R.id.tear3).performClick();
		// Builds the page from the exact intent WSViewTips started, so it receives the same extras
		// it would in the app.
		WSViewMessage1 page = open(shadowOf(tips).getNextStartedActivity());
		ListView list = (ListView) page.findViewById(R.id.xitongListview);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新话题", ((TextView) row.findViewById(R.id.content)).getText().toString());
		assertEquals("1分钟前", ((TextView) row.findViewById(R.id.times)).getText().toString());

		// Clicking a message that carries a Topic in obj must start WsViewTipDetail.
		list.performItemClick(row, 0, 0);
		assertEquals(WsViewTipDetail.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void interactionsTabListsCommentsOnMyPhotos() {
		Photo photo = new Photo();
		photo.setImageFile(new AVFile("me.jpg", new byte[] { 1 }));
		photo.put("owner", AVUser.getCurrentUser());
		photo.saveInBackground();
		AVUser fan = new AVUser();
		fan.setUsername("13800000002");
		fan.setPassword("secret");
		fan.put("nickname", "小明");
		fan.signUpInBackground(e -> assertNull(e));
		AVObject comment = new AVObject("Comment");
		comment.put("photo", photo);
		comment.put("author", fan);
		comment.put("content", "好看");
		comment.saveInBackground();
		// Signing up the fan made the fan current; logging back in restores the photo owner, whose
		// photos' comments the tab lists.
		AVUser.logInInBackground("13800000001", "secret", (u, e) -> assertNull(e));
		idle(0);

		WSViewMessage1 page = open(null);
		// right_re switches to the interactions tab, and idle lets its query fill
		// pinglun_listview.
		page.findViewById(R.id.right_re).performClick();
		idle(0);
		ListView list = (ListView) page.findViewById(R.id.pinglun_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小明", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("好看", ((TextView) row.findViewById(R.id.content)).getText().toString());
		// The row's image starts an activity whose objectid extra is the commented photo's id.
		row.findViewById(R.id.img).performClick();
		assertEquals(photo.getObjectId(), shadowOf(page).getNextStartedActivity().getStringExtra("objectid"));
	}

	@Test
	public void pullingUpPagesByMessageIdUntilTheFirstMessage() {
		for (int i = 1; i <= 12; i++) {
			message("webPage", null, "消息" + i);
		}
		WSViewMessage1 page = open(null);
		ListView list = (ListView) page.findViewById(R.id.xitongListview);
		// Twelve messages exist, but the first load shows 10 of them.
		assertEquals(10, list.getAdapter().getCount());

		// fromY 400 to toY 100 is an upward drag, so pull first scrolls to the bottom and the
		// gesture asks for the next page; 10 + the 2 remaining gives 12.
		pull(page, 400, 100);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.noxitongre).getVisibility());

		// Nothing older is left, so this pull must only raise a toast and leave the count at 12.
		pull(page, 400, 100);
		assertEquals("没有更多数据!", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void unreadDotGoesOnceTheMessagesWereRead() {
		message("webPage", null, "活动开始了");
		WSViewMessage1 page = open(null);
		assertEquals(View.VISIBLE, page.findViewById(R.id.left_tip).getVisibility());
		// The first visit still shows the dot and stores "0" under SYSTEMMESSAGEFLAG in shared
		// preferences.
		assertEquals("0", Tools.readSpStr(Contants.SYSTEMMESSAGEFLAG, "", page));

		// A fresh activity reads the flag the first visit left, so the dot is gone and the flag
		// reads "1".
		page = open(null);
		assertEquals(View.GONE, page.findViewById(R.id.left_tip).getVisibility());
		assertEquals("1", Tools.readSpStr(Contants.SYSTEMMESSAGEFLAG, "", page));
	}

	@Test
	public void surveyNoticeStaysClosedOnceFollowed() {
		// head_re is the survey notice; it shows on the first build, and jumpHtml opens an
		// ACTION_VIEW intent.
		WSViewSystemTips tips = Robolectric.buildActivity(WSViewSystemTips.class).setup().get();
		assertEquals(View.VISIBLE, tips.findViewById(R.id.head_re).getVisibility());
		tips.findViewById(R.id.jumpHtml).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(tips).getNextStartedActivity().getAction());

		// A new instance must keep the notice hidden, so the choice outlives the activity.
		tips = Robolectric.buildActivity(WSViewSystemTips.class).setup().get();
		assertEquals(View.GONE, tips.findViewById(R.id.head_re).getVisibility());
	}

	@Test
	public void aFailedPullDownLetsTheNextOneLoad() {
		message("webPage", null, "活动开始了");
		WSViewMessage1 page = open(null);
		AVUser.logOut(); // the cloud call fails
		// A downward drag (toY greater than fromY) makes pull scroll to the top first, so this is
		// a pull-to-refresh, and it runs while no user is logged in.
		pull(page, 100, 400);
		AVUser.logInInBackground("13800000001", "secret", (u, e) -> assertNull(e));
		pull(page, 100, 400);
		// The second refresh must still load the one stored message, so the failed one may not
		// leave the page stuck.
		assertEquals(1, ((ListView) page.findViewById(R.id.xitongListview)).getAdapter().getCount());
	}

	@Test
	public void aTopicWithoutCoverShowsItsMessage() {
		Topic topic = new Topic();
		topic.put("name", "猫");
		// The topic has no coverPhoto, unlike the one in the first test.
		topic.saveInBackground();
		message("Topic", topic, "新话题");
		WSViewMessage1 page = open(null);
		assertEquals(1, ((ListView) page.findViewById(R.id.xitongListview)).getAdapter().getCount());
	}

	@Test
	public void aUserMessagesPhotoStaysOffTheRowReusedForTheNext() {
		// The trailing pair is read by message as the extra field photoUrl.
		message("webPage", null, "活动开始了", "photoUrl", "file:///web.jpg");
		message("_User", AVUser.getCurrentUser(), "新朋友");
		// Gives the current user a photo for the _User message's row to look up; the returned
		// photo is not needed.
		myPhoto();
		ListView list = (ListView) open(null).findViewById(R.id.xitongListview);
		// Row 0 is the _User message because it was saved last, and its photo arrives through a
		// later lookup.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list); // scrolled before the user's photo came
		idle(0);
		// Once that lookup finishes, the view rebound to the webPage message must still carry the
		// web photo's URL as its tag.
		assertEquals("file:///web.jpg", row.findViewById(R.id.zan_img).getTag());
	}

	@Test
	public void aMessageWithoutSenderShowsNoSenderOnAReusedRow() {
		AVUser.getCurrentUser().put("nickname", "小明");
		AVUser.getCurrentUser().saveInBackground();
		// Only this older message names a sender, whose nickname is set just above.
		message("webPage", null, "活动开始了", "sender", AVUser.getCurrentUser());
		message("webPage", null, "新版本");
		WSViewMessage1 page = open(null);
		ListView list = (ListView) page.findViewById(R.id.xitongListview);
		// The inner call binds the older, sender-bearing message at position 1; the outer call
		// rebinds that same view to the newer message, which has no sender.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.zan_name)).getText().toString());
		// With no sender, tapping the name may not open a profile.
		row.findViewById(R.id.zan_name).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aCommentWithoutAuthorStillShows() {
		AVObject comment = new AVObject("Comment");
		// The comment has a photo owned by the current user but no author field.
		comment.put("photo", myPhoto());
		comment.put("content", "好看");
		comment.saveInBackground();
		ListView list = commentsTab(open(null));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("好看", ((TextView) row.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void tappingTheImageOfACommentWithoutPhotoOpensNothing() {
		AVObject mine = new AVObject("Comment");
		mine.put("photo", myPhoto());
		mine.put("author", AVUser.getCurrentUser());
		mine.saveInBackground();
		AVObject reply = new AVObject("Comment");
		// The reply points to another comment through replyComment and has no photo of its own.
		reply.put("replyComment", mine);
		reply.put("author", fan());
		reply.saveInBackground();
		WSViewMessage1 page = open(null);
		ListView list = commentsTab(page);
		// Tapping the image on the first row must start no activity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void pullingUpCommentsAddsOnlyTheOlderOnes() throws InterruptedException {
		Photo photo = myPhoto();
		AVUser fan = fan();
		for (int i = 0; i < 12; i++) {
			Thread.sleep(2); // each in its own millisecond
			AVObject comment = new AVObject("Comment");
			comment.put("photo", photo);
			comment.put("author", fan);
			comment.saveInBackground();
		}
		WSViewMessage1 page = open(null);
		ListView list = commentsTab(page);
		assertEquals(10, list.getAdapter().getCount());
		// An upward pull after a first page of 10 must add only the 2 older comments; repeating a
		// page would push the count past 12.
		pull(page, 400, 100);
		assertEquals(12, list.getAdapter().getCount());
	}

	/**
	 * Stores a photo owned by the current user; the save is only queued, so the caller must idle,
	 * which open does.
	 */
	private static Photo myPhoto() {
		Photo photo = new Photo();
		photo.setImageFile(new AVFile("me.jpg", new byte[] { 1 }));
		photo.put("owner", AVUser.getCurrentUser());
		photo.saveInBackground();
		return photo;
	}

	/** Another user, signed up; 13800000001 is logged in again after. */
	private static AVUser fan() {
		AVUser fan = new AVUser();
		fan.setUsername("13800000002");
		fan.setPassword("secret");
		fan.signUpInBackground(e -> assertNull(e));
		// Sign-up switched the current user to the fan, so the first account logs in again.
		AVUser.logInInBackground("13800000001", "secret", (u, e) -> assertNull(e));
		idle(0);
		return fan;
	}

	/**
	 * Switches to the interactions tab and waits for it to load before returning its list.
	 */
	private static ListView commentsTab(WSViewMessage1 page) {
		page.findViewById(R.id.right_re).performClick();
		idle(0);
		return (ListView) page.findViewById(R.id.pinglun_listview);
	}

	private static void message(String type, AVObject obj, String text, Object... more) {
		AVObject m = new AVObject("SystemMessage");
		m.put("owner", AVUser.getCurrentUser());
		m.put("type", type);
		m.put("text", text);
		if (obj != null) {
			m.put("obj", obj);
		}
		for (int i = 0; i < more.length; i += 2) {
			m.put((String) more[i], more[i + 1]);
		}
		m.saveInBackground();
	}

	private static WSViewMessage1 open(Intent intent) {
		// setup() runs the activity up to resumed, and idle(0) then lets its posted queries
		// deliver before the page is returned.
		WSViewMessage1 page = Robolectric.buildActivity(WSViewMessage1.class, intent).setup().get();
		idle(0);
		return page;
	}

	/** A finger drags the page from fromY to toY (pulling up, from its end); the page then finishes loading. */
	private static void pull(WSViewMessage1 page, int fromY, int toY) {
		View v = page.findViewById(R.id.scrollview);
		ScrollView sv = ((PullToRefreshScrollView) v).getRefreshableView();
		// Scrolls to the end the drag pulls from: the bottom (the child's height) for an upward
		// drag, the top for a downward one.
		sv.scrollTo(0, toY < fromY ? sv.getChildAt(0).getHeight() : 0);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		// Ten moves at 10 ms steps, each one tenth of the way; for 400 to 100 the y values are
		// 370, 340 and so on, down to 100.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		// Lifts the finger 110 ms after touching down, after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, toY, 0));
		// 1.5 s of fake time lets the delayed work queued by the gesture and the load run.
		idle(1500);
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs the tasks that become due; 0 runs
		// only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
