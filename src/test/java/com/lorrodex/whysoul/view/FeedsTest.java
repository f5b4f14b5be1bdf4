/*
 * Exercises the photo feeds under Robolectric with data saved through the cloud SDK: the home
 * page, today's picks, newest and the experts list. Helpers sign up users, save photos and
 * score-plus-comment pairs, and open home from the launcher. They read cards from each screen's
 * pull-to-refresh list, whose adapter wraps the cards between a header and a footer. Cards are
 * filled in AsyncTasks and images load on other threads, so tests poll with waitFor. Gestures are
 * MotionEvents dispatched to the activity: pulling down refreshes, and pulling up at the end loads
 * the next page.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (adapters fill cards in AsyncTasks, images load on threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms looper time plus 10 ms of real sleep, about 5 s of wall
		// time; the real sleep gives worker threads time to post their results.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(condition.getAsBoolean());
	}

	private static AVUser signUp(String phone, String nickname) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("secret");
		user.put("nickname", nickname);
		user.signUpInBackground(e -> assertEquals(null, e));
		idle();
		// Sign-up leaves the new user current, and that user becomes the owner of the photos saved
		// next.
		return AVUser.getCurrentUser();
	}

	private static AVObject photo(String title, int superOrder) throws InterruptedException {
		// A small solid bitmap encoded as PNG gives each photo a real image file.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3498DB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		AVObject photo = new AVObject("Photo");
		photo.put("imageFile", new AVFile(title + ".png", png.toByteArray()));
		photo.put("owner", AVUser.getCurrentUser());
		photo.put("title", title);
		photo.put("superOrder", superOrder);
		photo.saveInBackground();
		idle();
		Thread.sleep(2); // distinct createdAt, as the pages are cut by it
		return photo;
	}

	private static AVObject scoreAndComment(AVObject photo, int value, String content) {
		// Saves a Score and then a Comment pointing at it and at the photo, idling after each so
		// the comment refers to a saved score.
		AVObject score = new AVObject("Score");
		score.put("value", value);
		score.put("scorer", AVUser.getCurrentUser());
		score.put("photo", photo);
		score.saveInBackground();
		idle();
		AVObject comment = new AVObject("Comment");
		comment.put("photo", photo);
		comment.put("author", AVUser.getCurrentUser());
		comment.put("score", score);
		comment.put("content", content);
		comment.saveInBackground();
		idle();
		return comment;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The home, reached from the launcher as a logged-in user. */
	private static FirstPage home() {
		// Writes isFirstStart as 0 before the launcher runs; after 2 s of looper time the launcher
		// must have started home with from=start.
		Tools.writeSpStr("isFirstStart", "0", RuntimeEnvironment.getApplication());
		start launcher = Robolectric.buildActivity(start.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = next(launcher);
		assertEquals("start", intent.getStringExtra("from"));
		return open(FirstPage.class, intent);
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	private static int cards(Activity activity) {
		// An adapter count of 12, for example, means 10 cards.
		return list(activity).getAdapter().getCount() - 2; // less the header and the footer
	}

	/** The view of a card scrolled into sight, once its AsyncTask has filled it. */
	private static View card(Activity activity, int index, int id) throws InterruptedException {
		ListView list = list(activity);
		// Adapter position index+1 skips the header, and scrolling that position to the top makes
		// the list create its row.
		list.setSelectionFromTop(index + 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Child views are counted from the first visible position, so the child index is the
		// adapter position minus that position.
		View row = list.getChildAt(index + 1 - list.getFirstVisiblePosition());
		// A filled-in name shows that the row's AsyncTask has finished.
		waitFor(() -> ((TextView) row.findViewById(R.id.main_item_name)).getText().length() > 0);
		return row.findViewById(id);
	}

	private static String title(Activity activity, int index) throws InterruptedException {
		return ((TextView) card(activity, index, R.id.main_item_tips_content)).getText().toString();
	}

	/** A finger dragged over the list, through the activity as a person's touch goes. */
	static void drag(Activity activity, ListView list, float fromY, float toY) {
		int[] at = new int[2];
		// Touch coordinates are in window space, offset from the list's top-left corner, with x
		// kept 5 px inside its left edge.
		list.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		float x = at[0] + 5;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + fromY, 0));
		// Ten MOVE steps 10 ms apart step from fromY to toY, each followed by 20 ms of looper
		// time; for pullDown, from 10 to 250, the steps are 24 px apart.
		for (int i = 1; i <= 10; i++) {
			float y = at[1] + fromY + (toY - fromY) * i / 10;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// UP comes at 110 ms, after the last move at 100 ms.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, at[1] + toY, 0));
	}

	private static void pullDown(Activity activity) {
		drag(activity, list(activity), 10, 250);
	}

	private static void pullUp(Activity activity) {
		ListView list = list(activity);
		// Position count-2 is the last card, since the footer comes after it.
		list.setSelectionFromTop(list.getCount() - 2, -list.getHeight()); // flung to the end: the footer shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		drag(activity, list, 250, 10);
	}

	@Test
	public void homeShowsSavedPhotosPagesAndLeadsToTheOtherScreens() throws Exception {
		signUp("13800000001", "amy");
		for (int i = 0; i < 12; i++) {
			photo("p" + i, 0);
		}
		FirstPage home = home();
		// The first page holds 10 cards, newest first, so p11 leads, and loading more adds the
		// remaining 2.
		waitFor(() -> cards(home) == 10);
		assertEquals("p11", title(home, 0));
		pullUp(home);
		waitFor(() -> cards(home) == 12);

		// Each button pairs with the screen at the same index, and clicking it must start that
		// screen.
		int[] ids = { R.id.tear2, R.id.mid_user, R.id.tear3, R.id.tear4, R.id.today_good_re, R.id.news_re, R.id.tuijian_rank };
		Class<?>[] screens = { WSViewTips.class, DemoEntryActivity.class, WSViewMessage1.class, WSViewUser_new.class,
				JingXuanPhotos.class, NewsPhotos.class, Daren.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void todaysPicksAndNewestShowPhotosWithTheirCommentsLessDeletedOnes() throws Exception {
		signUp("13800000002", "bob");
		photo("plain", 0);
		// Only the photo saved with superOrder 2 must appear among the picks, while newest shows
		// both photos.
		AVObject pick = photo("pick", 2);
		scoreAndComment(pick, 8, "好看");
		AVObject deleted = scoreAndComment(pick, 3, "删了");
		// The second comment is marked deleted, so each feed's card may show only the first one in
		// its comment gallery.
		deleted.put("deleted", true);
		deleted.saveInBackground();
		idle();
		FirstPage home = home();
		home.findViewById(R.id.today_good_re).performClick();
		JingXuanPhotos picks = open(JingXuanPhotos.class, next(home));
		waitFor(() -> cards(picks) == 1);
		assertEquals("pick", title(picks, 0));
		home.findViewById(R.id.news_re).performClick();
		NewsPhotos newest = open(NewsPhotos.class, next(home));
		waitFor(() -> cards(newest) == 2);
		for (Activity feed : new Activity[] { picks, newest }) {
			TextView comment = (TextView) card(feed, 0, R.id.main_item_text);
			waitFor(() -> comment.getText().toString().equals("好看"));
			assertEquals(1, ((AdapterView<?>) card(feed, 0, R.id.gallery)).getCount());
		}
	}

	@Test
	public void newestPagesUntilNoMoreAndOpensThePhotoPage() throws Exception {
		signUp("13800000003", "cat");
		for (int i = 0; i < 11; i++) {
			photo("n" + i, 0);
		}
		NewsPhotos newest = open(NewsPhotos.class, new Intent(RuntimeEnvironment.getApplication(), NewsPhotos.class));
		waitFor(() -> cards(newest) == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // touches wait for the load to settle
		pullUp(newest);
		waitFor(() -> cards(newest) == 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pullUp(newest);
		// The second pull finds nothing: the no-more toast shows and the count stays at 11.
		waitFor(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, cards(newest));

		card(newest, 0, R.id.main_item_allpinglun).performClick();
		Intent page = next(newest);
		assertEquals(WSViewPinLunAll.class.getName(), page.getComponent().getClassName());
		// The comments button opens the comment page with from=pingyixia.
		assertEquals("pingyixia", page.getStringExtra("from"));
	}

	@Test
	public void expertsAreUsersWithThreePhotosAndATapOpensOne() throws Exception {
		signUp("13800000004", "dan");
		photo("d0", 0);
		photo("d1", 0);
		// The returned user, kept in dan, is the one nicknamed eve, whose id the tap must pass on.
		AVUser dan = signUp("13800000005", "eve");
		for (int i = 0; i < 3; i++) {
			photo("e" + i, 0);
		}
		FirstPage home = home();
		home.findViewById(R.id.tuijian_rank).performClick();
		Daren experts = open(Daren.class, next(home));
		// With two photos for one user and three for the other, only the one with three is listed.
		waitFor(() -> cards(experts) == 1);
		View row = list(experts).getChildAt(1);
		assertEquals("eve", ((TextView) row.findViewById(R.id.daren_name)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Adapter position 1 skips the header.
		list(experts).performItemClick(row, 1, 0);
		Intent user = next(experts);
		assertEquals(WSViewUser_new.class.getName(), user.getComponent().getClassName());
		assertEquals(dan.getObjectId(), user.getStringExtra("userId"));

		pullUp(experts); // the page after the last expert is empty
		waitFor(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, cards(experts));
	}

	@Test
	public void expertWhosePhotosCameAfterTheListOpenedIsShownOnLoadMore() throws Exception {
		signUp("13800000010", "jon");
		for (int i = 0; i < 3; i++) {
			photo("j" + i, 0);
		}
		Daren experts = open(Daren.class, new Intent(RuntimeEnvironment.getApplication(), Daren.class));
		// jon is listed once the screen opens, and kim's photos are saved only afterwards.
		waitFor(() -> cards(experts) == 1);
		signUp("13800000011", "kim");
		for (int i = 0; i < 3; i++) {
			photo("k" + i, 0); // newer than the list, so not among the expert's photos it asks for
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		pullUp(experts);
		// Loading more must still bring kim in as a second expert.
		waitFor(() -> cards(experts) == 2);
	}

	@Test
	public void refreshThatFindsNothingEmptiesPicksNewestAndExperts() throws Exception {
		signUp("13800000012", "lea");
		List<AVObject> photos = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			photos.add(photo("l" + i, 1));
		}
		Context app = RuntimeEnvironment.getApplication();
		Activity[] screens = { open(JingXuanPhotos.class, new Intent(app, JingXuanPhotos.class)),
				open(NewsPhotos.class, new Intent(app, NewsPhotos.class)), open(Daren.class, new Intent(app, Daren.class)) };
		for (Activity screen : screens) {
			// Each of the three screens must show cards before the photos are deleted.
			waitFor(() -> cards(screen) > 0);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Marks every photo deleted, so a pull-down refresh must empty each list.
		for (AVObject photo : photos) {
			photo.put("deleted", true);
			photo.saveInBackground();
		}
		idle();
		for (Activity screen : screens) {
			pullDown(screen);
			TextView hint = (TextView) screen.findViewById(R.id.xlistview_header_hint_textview);
			// The header hint returning to its normal text shows the refresh has finished.
			waitFor(() -> hint.getText().toString().equals(screen.getString(R.string.xlistview_header_hint_normal)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its rows again
			assertEquals(0, cards(screen));
			View last = list(screen).getChildAt(1); // the footer, not a card of a deleted photo
			assertTrue(last.findViewById(R.id.xlistview_footer_content) != null);
		}
	}

	@Test
	public void certificateOpensWithTheRenderedImageAndShares() throws Exception {
		signUp("13800000006", "fay");
		photo("unscored", 0);
		scoreAndComment(photo("scored", 0), 9, "");
		FirstPage home = home();
		waitFor(() -> cards(home) == 2);
		int[] centre = { 0xFF3498DB, 0xFF7F8C8D }; // the scored photo in its frame; the no-score certificate
		FaceScoreActivity cert = null;
		for (int i = 0; i < 2; i++) {
			ImageView img = (ImageView) card(home, i, R.id.main_item_content_img);
			waitFor(() -> img.getTag(R.id.tag_firstpage_datu_img) != null); // the photo is loaded
			card(home, i, R.id.main_item_certify).performClick();
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			cert = open(FaceScoreActivity.class, next(home));
			Bitmap shown = ((BitmapDrawable) ((ImageView) cert.findViewById(R.id.img_facescore)).getDrawable()).getBitmap();
			// The rendered certificate must be 390 px wide.
			assertEquals(390, shown.getWidth());
			int pixel = shown.getPixel(200, 315);
			// Shifts of 0, 8 and 16 check the blue, green and red bytes within 4 each, leaving
			// alpha unchecked; for 0xFF3498DB the green byte is 0x98.
			for (int shift = 0; shift < 24; shift += 8) {
				assertEquals(centre[i] >> shift & 0xFF, pixel >> shift & 0xFF, 4);
			}
		}
		cert.findViewById(R.id.share).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		// The share must show its toast and log text holding both the faceUrl and imgUrl extras of
		// the certificate's intent.
		sheet.findViewById(R.id.relay2).performClick();
		assertEquals("已分享到微信", ShadowToast.getTextOfLatestToast());
		String shared = ShadowLog.getLogsForTag("SocialShare").get(0).msg;
		assertTrue(shared.contains(cert.getIntent().getStringExtra("faceUrl")) && shared.contains(cert.getIntent().getStringExtra("imgUrl")));
	}

	@Test
	public void deletedPhotoStaysOutAndAnotherOnesIsReported() throws Exception {
		signUp("13800000007", "gus");
		photo("theirs", 0);
		signUp("13800000008", "hal");
		AVObject mine = photo("mine", 0);
		FirstPage home = home();
		waitFor(() -> cards(home) == 2);

		// Card 0 is hal's newer photo, so its menu offers delete; after the refresh the remaining
		// card is gus's, whose menu offers report instead.
		card(home, 0, R.id.main_item_more).performClick();
		TextView del = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.delBtn);
		assertEquals("删除", del.getText().toString());
		del.performClick();
		waitFor(() -> cards(home) == 1);
		List<AVObject> found = new ArrayList<>();
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.whereEqualTo("objectId", mine.getObjectId());
		query.findInBackground((list, e) -> found.addAll(list));
		idle();
		// Deleting marks the photo deleted rather than removing it, and the refresh below must
		// keep it out.
		assertTrue(found.get(0).getBoolean("deleted"));
		pullDown(home);
		TextView hint = (TextView) home.findViewById(R.id.xlistview_header_hint_textview);
		// The header shows its loading text right after the pull.
		assertEquals(home.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
		waitFor(() -> hint.getText().toString().equals(home.getString(R.string.xlistview_header_hint_normal)));
		TextView title = (TextView) card(home, 0, R.id.main_item_tips_content); // the row may still show the old card
		waitFor(() -> "theirs".equals(title.getText().toString()));
		assertEquals(1, cards(home));

		card(home, 0, R.id.main_item_more).performClick();
		TextView report = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.delBtn);
		assertEquals("举报", report.getText().toString());
		report.performClick();
		waitFor(() -> "举报成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refreshWhileOfflineStopsAtOnce() throws Exception {
		signUp("13800000009", "ivy");
		photo("x", 0);
		NewsPhotos newest = open(NewsPhotos.class, new Intent(RuntimeEnvironment.getApplication(), NewsPhotos.class));
		waitFor(() -> cards(newest) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ConnectivityManager cm = (ConnectivityManager) newest.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the pull must toast at once and leave the header hint normal.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullDown(newest);
		assertEquals("网络连接断开，请检查网络。", ShadowToast.getTextOfLatestToast());
		TextView hint = (TextView) newest.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals(newest.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
	}

	@Test
	public void aReusedCardKeepsItsPhotoWhenTheOldOneArrivesLate() throws Exception {
		signUp("13800000010", "jay");
		AVObject old = photo("old", 0);
		photo("new", 0);
		FirstPage home = home();
		waitFor(() -> cards(home) == 2);
		ImageView shown = (ImageView) card(home, 0, R.id.main_item_content_img);
		waitFor(() -> shown.getTag(R.id.tag_firstpage_datu_img) != null); // the new photo is in memory
		// Builds the thumbnail URL at the main image size from Contants, so the old photo can be
		// evicted and later spotted in the cache.
		String oldUrl = old.getAVFile("imageFile").getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
		ImageLoader loader = ImageLoader.getInstance();
		// Evicting the old photo forces a fresh load when its card is shown.
		MemoryCacheUtils.removeFromCache(oldUrl, loader.getMemoryCache());
		ListView list = list(home);
		// Position 2 is the older card, and a new row is made for it with no convert view.
		View row = list.getAdapter().getView(2, null, list);
		TextView title = (TextView) row.findViewById(R.id.main_item_tips_content);
		loader.pause(); // the old photo's load waits
		try {
			waitFor(() -> "old".equals(title.getText().toString()));
			list.getAdapter().getView(1, row, list); // scrolled on, the row is reused for the new photo
			waitFor(() -> "new".equals(title.getText().toString()));
		} finally {
			loader.resume();
		}
		// Once the old image lands in the cache, its display callback still has to run on the main
		// looper.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(oldUrl, loader.getMemoryCache()).isEmpty());
		for (int i = 0; i < 20; i++) { // its callback is posted right after
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		Bitmap newPhoto = MemoryCacheUtils.findCachedBitmapsForImageUri((String) shown.getTag(R.id.tag_firstpage_datu_img),
				loader.getMemoryCache()).get(0);
		ImageView img = (ImageView) row.findViewById(R.id.main_item_content_img);
		// The reused row must show the new photo's cached bitmap, so the late load of the old one
		// did not overwrite it.
		assertSame(newPhoto, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void tappingTheCommenterOfTheSecondCardOpensThatCommenter() throws Exception {
		AVUser kay = signUp("13800000011", "kay");
		// kay comments on kay's photo and lee on lee's, so card 1, the older photo, has kay as its
		// only commenter.
		scoreAndComment(photo("kays", 0), 6, "一");
		signUp("13800000012", "lee");
		scoreAndComment(photo("lees", 0), 7, "二");
		FirstPage home = home();
		waitFor(() -> cards(home) == 2);
		AdapterView<?> gallery = (AdapterView<?>) card(home, 1, R.id.gallery);
		waitFor(() -> gallery.getCount() == 1);
		// Tapping that commenter must open kay's user page.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Intent user = next(home);
		assertEquals(WSViewUser_new.class.getName(), user.getComponent().getClassName());
		assertEquals(kay.getObjectId(), user.getStringExtra("userId"));
	}

	@Test
	public void commentCarouselHoldsStillWhileTouched() throws Exception {
		signUp("13800000013", "max");
		AVObject photo = photo("two", 0);
		scoreAndComment(photo, 5, "一");
		scoreAndComment(photo, 6, "二");
		FirstPage home = home();
		AdapterView<?> gallery = (AdapterView<?>) card(home, 0, R.id.gallery);
		waitFor(() -> gallery.getCount() == 2);
		gallery.setSelection(0);
		long t = SystemClock.uptimeMillis();
		// A held finger must keep the carousel from turning during 3 s of real time.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) { // past a turn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertEquals(0, gallery.getSelectedItemPosition());
		// CANCEL lifts the finger, after which the carousel must move on to item 1.
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		waitFor(() -> gallery.getSelectedItemPosition() == 1); // let go, it turns again
	}
}
