/*
 * Drives the profile, fans, following, likes and interactions screens under Robolectric, after
 * creating users, photos, scores, comments and likes through the AVOS cloud API. Every helper that
 * touches the cloud or the UI ends by idling the main looper, so callbacks have run before the
 * next assertion; the tests rely on that order. The setup signs up Bob and then Ann, so each test
 * starts logged in as Ann unless it calls logIn. Screens are reached as a user would reach them:
 * one activity is opened and the intent it starts is followed. List rows are read through the
 * adapter, with the pull header at position 0.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** The user page, fans, following, likes and interactions, on users and rows made through the cloud replacement. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
	/**
	 * Phone numbers used as usernames; each account gets the same password that logIn sends.
	 */
	private static final String ANN = "13800000001", BOB = "13800000002", CAT = "13800000003";
	/**
	 * Object ids captured in users(), used to follow a user or to compare against a profile's
	 * userId extra.
	 */
	private String bobId, annId;

	/**
	 * Runs every queued main-looper task, which is where cloud callbacks and view updates land;
	 * helpers call it after each action so that asserts see settled state.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sign-up leaves the new user as the current user, so the last signUp call decides who is
	 * logged in.
	 */
	private static void signUp(String phone, String nickname) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("secret");
		user.put("nickname", nickname);
		user.put("introduction", "hi from " + nickname);
		user.signUpInBackground(e -> assertNull(e));
		idle();
	}

	private static void logIn(String phone) {
		AVUser.logInInBackground(phone, "secret", (u, e) -> assertNull(e));
		idle();
	}

	private static AVUser me() {
		return AVUser.getCurrentUser();
	}

	/**
	 * The follower is whoever me() returns at call time, so the caller must log in as the right
	 * user first.
	 */
	private static void follow(String userId) {
		me().followInBackground(userId, (o, e) -> assertNull(e));
		idle();
	}

	/** The current user scores the photo 8. */
	private static void scoreAsMe(Photo photo) {
		AVObject score = new AVObject("Score");
		score.put("value", 8);
		score.put("scorer", me());
		score.put("photo", photo);
		save(score);
	}

	/**
	 * Idles after the save so that the object id is set when the caller reads it; returns the same
	 * object for chaining.
	 */
	private static AVObject save(AVObject o) {
		o.saveInBackground();
		idle();
		return o;
	}

	/**
	 * Creates a photo owned by the current user with a three-byte image file; the posted count and
	 * the posted and scored grids are built from these rows.
	 */
	private static Photo post() {
		Photo photo = new Photo();
		photo.put("imageFile", new AVFile("me.jpg", new byte[] { 1, 2, 3 }));
		photo.put("owner", me());
		return (Photo) save(photo);
	}

	/**
	 * Runs create, start and resume, then idles so the loads started during setup have finished
	 * before the caller reads views.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Takes the intent the source activity last started, checks that it targets the expected
	 * class, and opens that class with it so its extras reach the new screen.
	 */
	private static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** The "me" tab of the bottom bar, here the messages screen's. */
	private static WSViewUser_new myPage() {
		// Opens the messages screen, taps its fourth bottom tab and follows the intent to the
		// current user's own profile.
		WSViewMessage1 messages = open(WSViewMessage1.class, null);
		click(messages, R.id.tear4);
		return openNext(messages, WSViewUser_new.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The list row at an XListView position (0 is the pull header), bound and with its async state settled. */
	private static View row(ListView list, int position) {
		// Passes no convertView, so a fresh row is built each time and the caller owns it; the
		// idle lets its text and image loads complete.
		View row = list.getAdapter().getView(position, null, list);
		idle();
		return row;
	}

	/**
	 * Drags from y 10 to y 250, then advances the clock one second so the refresh and its header
	 * animation finish.
	 */
	private static void pullDown(Activity activity, ListView list) throws InterruptedException {
		Thread.sleep(2); // the refresh lists follows made before its own time
		FeedsTest.drag(activity, list, 10, 250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void pullUp(Activity activity, ListView list) {
		list.setSelectionFromTop(list.getCount() - 2, -list.getHeight()); // flung to the end: the footer shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Drags upward from y 250 to y 10 while the footer is on screen, which asks the list for
		// its next page.
		FeedsTest.drag(activity, list, 250, 10);
		idle();
	}

	/**
	 * Gives the current user an 8x8 solid red PNG avatar; red() later tells whether a row shows
	 * that image.
	 */
	private static void redAvatar() {
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		me().put("avatar", new AVFile("red.png", png.toByteArray()));
		save(me());
	}

	private static boolean red(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// Any drawable that is not a BitmapDrawable counts as pixel 0, so red() returns false;
		// otherwise pixel (1,1) must be strongly red with little green. For example, Color.RED
		// gives red 255 and green 0.
		int px = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
		return Color.red(px) > 200 && Color.green(px) < 60;
	}

	/** A comment of the logged-in user's on a photo of theirs. */
	private static AVObject myComment() {
		AVObject comment = new AVObject("Comment");
		comment.put("photo", post());
		comment.put("author", me());
		return save(comment);
	}

	/**
	 * Returns the saved like so that a test can later mark it deleted.
	 */
	private static AVObject like(AVObject comment) throws InterruptedException {
		Thread.sleep(2); // the likes page by their times
		AVObject like = new AVObject("LikeComment");
		like.put("user", me());
		like.put("comment", comment);
		return save(like);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only data rows: the adapter count minus two, for the pull header and the load-more
	 * footer. For example, an adapter count of 32 gives 30 rows.
	 */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getCount() - 2;
	}

	@Before
	public void users() {
		signUp(BOB, "Bob");
		bobId = me().getObjectId();
		signUp(ANN, "Ann");
		annId = me().getObjectId();
	}

	@Test
	public void pointsHelpOpensFromOwnPageWithTheServersText() {
		WSViewUser_new page = myPage();
		click(page, R.id.imgHelp);
		Dialog help = ShadowDialog.getLatestDialog();
		// The dialog's text is filled asynchronously, so the looper is idled before the text is
		// read; the exit button must then dismiss the dialog.
		idle();

		assertTrue(((TextView) help.findViewById(R.id.jifen_context)).getText().toString().startsWith("魅力值"));
		help.findViewById(R.id.jifen_exit_btn).performClick();
		assertTrue(!help.isShowing());
	}

	@Test
	public void ownPageShowsCountsAfterAPostAScoreAndAFollowAndARedDotOnANewMessage() {
		// Bob posts one photo; Ann posts one, follows Bob and scores Bob's photo. Her page should
		// then count one post, one followee, no fans and one scored photo.
		logIn(BOB);
		Photo bobs = post();
		logIn(ANN);
		post();
		follow(bobId);
		scoreAsMe(bobs);
		// The three unread flags are written before the page opens; the tips dot below stays gone
		// until the message broadcast arrives.
		for (String flag : new String[] { Contants.PINGLUNFLAG, Contants.HUDONGFLAG, Contants.SYSTEMMESSAGEFLAG }) {
			Tools.writeSpStr(flag, "1", RuntimeEnvironment.getApplication());
		}
		WSViewUser_new page = myPage();

		assertEquals("Ann", text(page, R.id.head_title));
		assertEquals("hi from Ann", text(page, R.id.userdetailTV));
		assertEquals("1\n发过", text(page, R.id.user_fabu_btn));
		assertEquals("1\n关注", text(page, R.id.user_guanzhu_btn));
		assertEquals("0\n粉丝", text(page, R.id.user_fans_btn));
		assertEquals("1\n评过", text(page, R.id.user_pingguo_btn));
		GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The grid starts on the posted tab with Ann's one photo; tapping the scored tab swaps in
		// Bob's photo.
		assertEquals(1, grid.getCount());
		click(page, R.id.user_pingguo_btn);
		assertEquals(bobs.getObjectId(), ((AVObject) grid.getItemAtPosition(0)).getObjectId());
		// own page: edit and bottom bar, no follow button
		assertEquals(View.VISIBLE, page.findViewById(R.id.EditBtn).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.guanzhuBtn).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.user_bottom_re).getVisibility());

		assertEquals(View.GONE, page.findViewById(R.id.tips).getVisibility());
		// Idling lets the page's receiver handle the new-message broadcast and show the dot.
		page.sendBroadcast(new Intent(Contants.MESSAGE_GUANGBO));
		idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tips).getVisibility());

		// The third bottom tab leads back to the messages screen.
		click(page, R.id.tear3);
		assertEquals(WSViewMessage1.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** Bob follows Ann; Ann's fans list, opened from her page, shows him. */
	private WSViewFans fansOfAnn() {
		// Bob follows Ann, and Ann then logs back in so that the fans list shown is hers.
		logIn(BOB);
		follow(annId);
		logIn(ANN);
		WSViewUser_new page = myPage();
		click(page, R.id.user_fans_btn);
		return openNext(page, WSViewFans.class);
	}

	@Test
	public void othersPageFollowThenUnfollowRemovesFromBothLists() {
		WSViewFans fans = fansOfAnn();
		ListView list = fans.findViewById(R.id.fans_list);
		// Row 1 is the first follower, Bob, because position 0 is the pull header.
		list.performItemClick(row(list, 1), 1, 1);
		WSViewUser_new bob = openNext(fans, WSViewUser_new.class);
		assertEquals("Bob", text(bob, R.id.head_title));
		assertEquals(View.INVISIBLE, bob.findViewById(R.id.EditBtn).getVisibility());
		assertEquals(View.GONE, bob.findViewById(R.id.user_bottom_re).getVisibility());
		assertEquals("点击关注", text(bob, R.id.guanzhuBtn));

		// Ann follows Bob from his page, so his fans list shows her; unfollowing must then empty
		// both his fans list and her following list.
		click(bob, R.id.guanzhuBtn);
		assertEquals("已关注", text(bob, R.id.guanzhuBtn));
		click(bob, R.id.user_fans_btn);
		assertEquals("Ann", rowText(row(openNext(bob, WSViewFans.class).findViewById(R.id.fans_list), 1), R.id.name));

		click(bob, R.id.guanzhuBtn);
		assertEquals("点击关注", text(bob, R.id.guanzhuBtn));
		click(bob, R.id.user_fans_btn);
		assertEquals(0, rows(openNext(bob, WSViewFans.class).findViewById(R.id.fans_list)));
		WSViewUser_new mine = myPage();
		click(mine, R.id.user_guanzhu_btn);
		assertEquals(0, rows(openNext(mine, WSViewFocusPeople.class).findViewById(R.id.guanzhu_list)));
	}

	@Test
	public void fansListShowsANewFollowerWhoIsFollowedBackFromTheList() throws InterruptedException {
		WSViewFans fans = fansOfAnn();
		assertEquals("粉丝", text(fans, R.id.head_title));
		ListView list = fans.findViewById(R.id.fans_list);
		// A first pull-down, then Cat follows Ann and Ann logs back in. The second pull-down must
		// also refresh, listing Cat above Bob with the newest follow first.
		pullDown(fans, list);
		signUp(CAT, "Cat");
		follow(annId);
		logIn(ANN);
		pullDown(fans, list); // a second pull-down refreshes too
		assertEquals(2, rows(list));
		assertEquals("Cat", rowText(row(list, 1), R.id.name));
		View bob = row(list, 2);
		assertEquals("Bob", rowText(bob, R.id.name));
		assertEquals("hi from Bob", rowText(bob, R.id.des));
		assertEquals("关注", rowText(bob, R.id.focus));
		// The row's follow button follows back in place; Bob then appears on Ann's following list
		// marked as followed.
		bob.findViewById(R.id.focus).performClick();
		idle();
		assertEquals("已关注", rowText(bob, R.id.focus));

		WSViewUser_new page = myPage();
		click(page, R.id.user_guanzhu_btn);
		View followee = row(openNext(page, WSViewFocusPeople.class).findViewById(R.id.guanzhu_list), 1);
		assertEquals("Bob", rowText(followee, R.id.name));
		assertEquals("已关注", rowText(followee, R.id.focus));
	}

	@Test
	public void likesAndInteractionsListTheLikesOnMyCommentsAndWhomIFollow() {
		// Ann comments on her own photo and follows Bob, and Bob likes the comment. Ann's page
		// should count one like, and her interactions list should hold both the like and the
		// follow.
		Photo photo = post();
		AVObject comment = new AVObject("Comment");
		comment.put("photo", photo);
		comment.put("author", me());
		comment.put("content", "nice");
		save(comment);
		follow(bobId);
		logIn(BOB);
		AVObject like = new AVObject("LikeComment");
		like.put("user", me());
		like.put("comment", comment);
		save(like);
		logIn(ANN);

		WSViewUser_new page = myPage();
		assertEquals("1", text(page, R.id.zanTV));
		click(page, R.id.zanTV);
		WSViewZan zan = openNext(page, WSViewZan.class);
		ListView likes = zan.findViewById(R.id.zan_list);
		assertEquals(1, rows(likes));
		View liker = row(likes, 1);
		assertEquals("Bob", rowText(liker, R.id.zan_name));
		// Tapping a like opens the liked photo, passing its id in the objectid extra.
		likes.performItemClick(liker, 1, 1);
		assertEquals(photo.getObjectId(), shadowOf(zan).getNextStartedActivity().getStringExtra("objectid"));

		WSViewMessage1 messages = open(WSViewMessage1.class, null);
		click(messages, R.id.hudong_re);
		Hudong hudong = openNext(messages, Hudong.class);
		ListView all = hudong.findViewById(R.id.zan_list);
		assertEquals(2, rows(all));
		// The like was made after the follow, so it is row 1; the follow row shows Bob's
		// introduction.
		View newest = row(all, 1), older = row(all, 2);
		assertEquals("给你的评论一个大大的赞", rowText(newest, R.id.content));
		assertEquals("hi from Bob", rowText(older, R.id.content));
		assertEquals("已关注", rowText(older, R.id.focus));
		// Tapping the follow row opens Bob's profile by userId.
		all.performItemClick(older, 2, 2);
		assertEquals(bobId, shadowOf(hudong).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void unknownUsersPageOpensEmpty() {
		// An id that matches no user leaves the title empty.
		WSViewUser_new page = open(WSViewUser_new.class, new Intent().putExtra("userId", "gone"));
		assertEquals("", text(page, R.id.head_title));
	}

	@Test
	public void followTappedBeforeTheUserHasLoadedDoesNothing() {
		// Only create runs, so Bob's profile fetch has not been delivered when follow is tapped.
		// The tap is ignored, and click's idle then lets the fetch fill in the title.
		WSViewUser_new page = Robolectric.buildActivity(WSViewUser_new.class, new Intent().putExtra("userId", bobId))
				.create().get();
		click(page, R.id.guanzhuBtn); // Bob's row is still on its way
		assertEquals("Bob", text(page, R.id.head_title));
		assertEquals("点击关注", text(page, R.id.guanzhuBtn));
	}

	@Test
	public void backFromProfileEditTheScoredTabKeepsItsPhotosAlone() throws InterruptedException {
		// Ann's post is older than Bob's. After the edit screen returns canceled, the scored tab
		// must still show only Bob's photo and not her posted one.
		post();
		Thread.sleep(2); // older than Bob's
		logIn(BOB);
		Photo bobs = post();
		logIn(ANN);
		scoreAsMe(bobs);
		WSViewUser_new page = myPage();
		click(page, R.id.user_pingguo_btn);
		click(page, R.id.EditBtn);
		// Feeds the edit screen's start intent back as a canceled result, as pressing back would.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		idle();
		GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertEquals(1, grid.getCount());
		assertEquals(bobs.getObjectId(), ((AVObject) grid.getItemAtPosition(0)).getObjectId());
	}

	@Test
	public void fansListHeaderTapOpensNothing() {
		// Position 0 is the pull header, so tapping it must start nothing.
		WSViewFans fans = fansOfAnn();
		((ListView) fans.findViewById(R.id.fans_list)).performItemClick(null, 0, 0);
		assertNull(shadowOf(fans).getNextStartedActivity());
	}

	@Test
	public void followingListHeaderAndFooterTapsOpenNothing() {
		follow(bobId);
		WSViewUser_new page = myPage();
		click(page, R.id.user_guanzhu_btn);
		WSViewFocusPeople following = openNext(page, WSViewFocusPeople.class);
		ListView list = following.findViewById(R.id.guanzhu_list);
		// With one followee, position 0 is the header and position 2 is the footer.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		assertNull(shadowOf(following).getNextStartedActivity());
	}

	@Test
	public void fansRowOfAFollowerWithoutAvatarDropsTheRecycledRowsAvatar() throws InterruptedException {
		// Cat, who has no avatar, follows Ann first; Bob then sets a red avatar and follows Ann in
		// fansOfAnn. Bob's row is therefore 1 and Cat's is 2.
		signUp(CAT, "Cat");
		follow(annId);
		Thread.sleep(2); // Bob's follow is the newer: row 1
		logIn(BOB);
		redAvatar();
		ListView list = fansOfAnn().findViewById(R.id.fans_list);
		View row = row(list, 1);
		FeedsTest.waitFor(() -> red(row, R.id.head));
		// Rebinding Bob's view to Cat's position must clear the red avatar rather than leave it
		// showing.
		list.getAdapter().getView(2, row, list);
		idle();
		assertEquals("Cat", rowText(row, R.id.name));
		assertFalse(red(row, R.id.head));
	}

	@Test
	public void interactionsFollowRowOnARecycledLikeRowShowsAndOpensTheFollowee() throws InterruptedException {
		// Ann follows Bob and comments; Cat, with a red avatar, likes the comment. The like is
		// therefore row 1 and the follow is row 2.
		follow(bobId);
		AVObject comment = myComment();
		signUp(CAT, "Cat");
		redAvatar();
		like(comment);
		logIn(ANN);
		WSViewMessage1 messages = open(WSViewMessage1.class, null);
		click(messages, R.id.hudong_re);
		Hudong hudong = openNext(messages, Hudong.class);
		ListView all = hudong.findViewById(R.id.zan_list);
		View row = row(all, 1);
		FeedsTest.waitFor(() -> red(row, R.id.zan_head));
		// Reusing the like row for the follow row must drop Cat's avatar, and the row's name must
		// then open Bob's profile.
		all.getAdapter().getView(2, row, all);
		idle();
		assertFalse(red(row, R.id.zan_head));
		row.findViewById(R.id.zan_name).performClick();
		assertEquals(bobId, shadowOf(hudong).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void likesPullDownAfterTheOnlyLikeIsWithdrawnShowsNone() throws InterruptedException {
		AVObject comment = myComment();
		logIn(BOB);
		AVObject like = like(comment);
		logIn(ANN);
		WSViewZan zan = open(WSViewZan.class, null);
		ListView likes = zan.findViewById(R.id.zan_list);
		assertEquals(1, rows(likes));
		// Marking the like deleted withdraws it, so the pull-down must drop the row.
		like.put("deleted", true);
		save(like);
		pullDown(zan, likes);
		assertEquals(0, rows(likes));
	}

	@Test
	public void likesPullUpShowsTheOlderLikes() throws InterruptedException {
		// With thirty-one liked comments, the first load shows 30 and the pull-up fetches the
		// remaining one.
		AVObject[] comments = new AVObject[31];
		for (int i = 0; i < comments.length; i++) {
			comments[i] = myComment();
		}
		logIn(BOB);
		for (AVObject comment : comments) {
			like(comment);
		}
		logIn(ANN);
		WSViewZan zan = open(WSViewZan.class, null);
		ListView likes = zan.findViewById(R.id.zan_list);
		assertEquals(30, rows(likes));
		pullUp(zan, likes);
		assertEquals(31, rows(likes));
	}
}
