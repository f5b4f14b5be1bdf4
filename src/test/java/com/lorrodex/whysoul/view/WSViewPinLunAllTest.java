/*
 * Robolectric tests for WSViewPinLunAll, the page for one photo's comments: scoring, commenting,
 * replying, liking, deleting and reporting, with the page opened from a home-feed card, from an
 * id-only intent, or through the static WSViewPinLunAll.setPhoto hand-over. setUp stores Alice's
 * photo in a topic, together with an 8-point score and her comment "hello". It then signs up Bob,
 * who stays the current user unless a test logs Alice in. openFromCard walks from the launcher
 * through FirstPage to the page, and the helpers row, content, longPress, stored and count read
 * the screen and the backend. Every test runs on a screen 900dp tall.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.Topic;
import com.lorrodex.whysoul.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class WSViewPinLunAllTest {
	/**
	 * photo and aliceComment are stored in setUp; home, page and list are set by openFromCard, or
	 * directly by the tests that call open.
	 */
	private AVObject photo, aliceComment;
	private FirstPage home;
	private WSViewPinLunAll page;
	private ListView list;

	private static void idle() {
		// Each call advances the main looper by 200 ms, so queued saves, fetches and queries
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Signs up with the given phone, and the nickname is stored in a second save. The sign-up
	 * callback ignores errors, and the new user becomes the current user.
	 */
	private static AVUser signUp(String phone, String nickname) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("secret");
		user.signUpInBackground(e -> {
		});
		idle();
		user.put("nickname", nickname); // and no avatar, which is optional
		user.saveInBackground();
		idle();
		return user;
	}

	@Before
	public void setUp() {
		AVUser alice = signUp("13800000021", "Alice");
		Topic topic = new Topic();
		topic.put("name", "cats");
		topic.saveInBackground();
		Photo p = new Photo();
		// A 40x40 bitmap in a single colour, encoded as PNG; a later test samples pixel (20, 20)
		// against the same colour channels.
		Bitmap cat = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cat.eraseColor(0xFFE67E22);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cat.compress(Bitmap.CompressFormat.PNG, 100, png);
		p.setImageFile(new AVFile("cat.png", png.toByteArray()));
		p.put("topic", topic);
		p.put("title", "my cat");
		p.put("owner", alice);
		p.saveInBackground();
		idle();
		// Alice's score of 8 is what the page shows as "8.0" with one rater, and it is the base of
		// the scoresSum check.
		AVObject score = new AVObject("Score");
		score.put("value", 8);
		score.put("scorer", alice);
		score.put("photo", p);
		score.saveInBackground();
		aliceComment = new AVObject("Comment");
		aliceComment.put("score", score);
		aliceComment.put("photo", p);
		aliceComment.put("author", alice);
		aliceComment.put("content", "hello");
		aliceComment.saveInBackground();
		// Bob signs up last, so he is the current user in every test that does not log Alice back
		// in.
		signUp("13800000022", "Bob");
		photo = p;
	}

	/** The home feed from the launcher; a tap on the button of its card with Alice's comment opens the page. */
	private void openFromCard(int button) throws InterruptedException {
		// Sets the launcher's isFirstStart preference to "0"; the test then treats the activity
		// the launcher starts as the home feed.
		Tools.writeSpStr("isFirstStart", "0", RuntimeEnvironment.getApplication());
		start launcher = Robolectric.buildActivity(start.class).setup().get();
		// Two seconds of fake time let the launcher start its next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home = Robolectric.buildActivity(FirstPage.class, shadowOf(launcher).getNextStartedActivity())
				.setup().get();
		ListView cards = home.findViewById(R.id.listview);
		// Polls until card child 1 shows Alice's comment and the chosen button has a listener, so
		// the click below reaches a card that has its data.
		FeedsTest.waitFor(() -> cards.getChildCount() > 1
				&& "hello".equals(((TextView) cards.getChildAt(1).findViewById(R.id.main_item_text)).getText().toString())
				&& cards.getChildAt(1).findViewById(button).hasOnClickListeners()); // set once the card's data is in
		cards.getChildAt(1).findViewById(button).performClick();
		// Opens the page from the intent that the card's button started.
		page = Robolectric.buildActivity(WSViewPinLunAll.class, shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		list = page.findViewById(R.id.pinglun_all_pinglun_list);
	}

	private View row(int position) {
		// Turns an adapter position into a child index, since getChildAt counts only the children
		// that are laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String content(int position) {
		return ((TextView) row(position).findViewById(R.id.all_pl_item_content)).getText().toString();
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Long-presses a comment and returns the copy/report-or-delete menu. */
	private Button longPress(int position) {
		// Calls the long-click listener directly, passing the position as both position and id,
		// then reads the popup's rightBtn. The tests expect it to say delete on one's own comment
		// and report on someone else's.
		list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, position);
		return popup().getContentView().findViewById(R.id.rightBtn);
	}

	private static AVObject stored(AVObject photo) {
		// A fresh object holding only the id, fetched after the wait, so assertions read the
		// stored fields rather than the local copy.
		AVObject copy = AVObject.createWithoutData("Photo", photo.getObjectId());
		copy.fetchInBackground("", (obj, e) -> {
		});
		idle();
		return copy;
	}

	/**
	 * Counts the stored rows of className whose key equals value, using a query that completes
	 * during the wait.
	 */
	private static int count(String className, String key, Object value) {
		AVQuery<AVObject> query = new AVQuery<AVObject>(className);
		query.whereEqualTo(key, value);
		List<AVObject> found = new ArrayList<>();
		query.findInBackground((l, e) -> found.addAll(l));
		idle();
		return found.size();
	}

	@Test
	public void scoreCommentReplyLikeAndDeleteOwnComment() throws InterruptedException {
		openFromCard(R.id.main_item_allpinglun); // "rate it"
		assertEquals("Alice", ((TextView) page.findViewById(R.id.pinglun_all_name)).getText().toString());
		assertEquals("#cats#", ((TextView) page.findViewById(R.id.pinglun_all_focus_tips)).getText().toString());
		assertEquals("my cat", ((TextView) page.findViewById(R.id.pinglun_all_tips_content)).getText().toString());
		assertEquals("8.0", ((TextView) page.findViewById(R.id.pinglun_all_scores)).getText().toString());
		assertEquals("共有1人评过分", ((TextView) page.findViewById(R.id.pinglun_all_pl)).getText().toString());
		assertEquals(1, list.getCount());
		assertEquals("hello", content(0));

		// "rate it" from the card opens the score chooser at once
		assertTrue(popup().isShowing());
		click(R.id.pingfen_fabu);
		assertEquals("请选择分数", ShadowToast.getTextOfLatestToast());
		// Picks the fen2 score; 8 from setUp plus this 9 gives the 17 checked below.
		popup().getContentView().findViewById(R.id.fen2).performClick(); // 9
		type(R.id.pinglun_edit, "nice");
		click(R.id.pingfen_fabu);
		assertEquals("评分成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		assertEquals("nice", content(0));
		assertEquals(17, stored(photo).getInt("scoresSum"));
		// Bob has scored now, so opening the chooser again is refused, and publishing without text
		// asks for a comment.
		click(R.id.selectFen);
		assertEquals("你已经评过分，不能再评分。", ShadowToast.getTextOfLatestToast());
		click(R.id.pingfen_fabu);
		assertEquals("请填写评论。", ShadowToast.getTextOfLatestToast());

		// reply to Alice's comment
		list.performItemClick(row(1), 1, 1);
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottomReport).getVisibility());
		assertEquals("想对Alice说点啥.", ((EditText) page.findViewById(R.id.huifu_edit)).getHint().toString());
		type(R.id.huifu_edit, "thanks");
		click(R.id.huifu_fabu);
		assertEquals("回复成功。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom).getVisibility());
		// Newest first: "thanks" at 0, "nice" at 1, Alice's "hello" at 2.
		assertEquals(3, list.getCount());
		assertEquals("thanks", content(0));
		assertEquals("回复 Alice:", ((TextView) row(0).findViewById(R.id.all_pl_item_huifu)).getText().toString());

		// like Alice's comment, once
		Button zan = row(2).findViewById(R.id.all_pl_item_zan);
		zan.performClick();
		idle();
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", zan.getText().toString());
		zan.performClick();
		idle();
		assertEquals("已点赞!", ShadowToast.getTextOfLatestToast());

		// delete one's own comment
		Button delete = longPress(1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		idle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		assertEquals("thanks", content(0));
		assertEquals("hello", content(1));
	}

	@Test
	public void othersCommentAndPhotoAreReportedNotDeleted() throws InterruptedException {
		// This card button opens the page with the reply bar aimed at Alice's comment.
		openFromCard(R.id.main_item_jupai_re); // reply to the comment the card shows
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottomReport).getVisibility());
		assertEquals("想对Alice说点啥。", ((EditText) page.findViewById(R.id.huifu_edit)).getHint().toString());
		click(R.id.huifu_fabu);
		assertEquals("请填写回复.", ShadowToast.getTextOfLatestToast());

		// Alice's comment belongs to another user, so the menu offers report. Reporting stores a
		// Report linked through reportedComment and leaves the list unchanged.
		Button report = longPress(0);
		assertEquals("举报", report.getText().toString());
		report.performClick();
		idle();
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("Report", "reportedComment", aliceComment));
		assertEquals(1, list.getCount());

		// Bob does not own the photo, so the more menu reports it, and the page stays open.
		click(R.id.all_pinglun_more);
		TextView menu = ShadowDialog.getLatestDialog().findViewById(R.id.delBtn);
		assertEquals("举报", menu.getText().toString());
		menu.performClick();
		idle();
		assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("Report", "reportedPhoto", photo));
		assertFalse(page.isFinishing());

		// The author name opens WSViewUser_new for the photo's owner.
		click(R.id.pinglun_all_name);
		Intent user = shadowOf(page).getNextStartedActivity();
		assertEquals(WSViewUser_new.class.getName(), user.getComponent().getClassName());
		assertEquals(photo.getAVObject("owner").getObjectId(), user.getStringExtra("userId"));

		// the score certificate, once the photo has loaded
		ImageView img = page.findViewById(R.id.pinglun_all_content_img);
		// Waits until the decoded image shows the colour drawn in setUp; a summed channel
		// difference below 8 allows for rounding in encoding and decoding.
		FeedsTest.waitFor(() -> {
			int px = ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(20, 20);
			return Math.abs(Color.red(px) - 0xE6) + Math.abs(Color.green(px) - 0x7E) + Math.abs(Color.blue(px) - 0x22) < 8;
		});
		click(R.id.all_pinglun_certify);
		// The activity may start only after background work, so the test polls for it instead of
		// reading it at once.
		FeedsTest.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(FaceScoreActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ownerDeletesPhotoFromItsCardAndTheFeedDropsIt() throws InterruptedException {
		// Logs in as Alice, so the photo's owner sees delete in the more menu.
		AVUser.logInInBackground("13800000021", "secret", (u, e) -> {
		});
		idle();
		openFromCard(R.id.main_item_content_img);
		click(R.id.all_pinglun_more);
		ShadowDialog.getLatestDialog().findViewById(R.id.delBtn).performClick();
		idle();

		assertTrue(page.isFinishing());
		ListView cards = home.findViewById(R.id.listview);
		// The feed's own adapter, found inside the header wrapper, must be left with no cards once
		// the photo is deleted.
		assertEquals(0, ((HeaderViewListAdapter) cards.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void ownerOpensFromPushDeletesLastCommentThenPhoto() {
		AVUser.logInInBackground("13800000021", "secret", (u, e) -> {
		});
		idle();
		// Clears any photo handed over earlier, so the page has only the objectid extra to go on.
		WSViewPinLunAll.setPhoto(null); // a push carries the id only
		page = Robolectric.buildActivity(WSViewPinLunAll.class,
				new Intent().putExtra("objectid", photo.getObjectId())).setup().get();
		idle();
		list = page.findViewById(R.id.pinglun_all_pinglun_list);
		assertEquals("my cat", ((TextView) page.findViewById(R.id.pinglun_all_tips_content)).getText().toString());

		// The only comment is Alice's own, so the first menu action deletes it; the list must
		// empty both its adapter and its child views.
		longPress(0).performClick();
		idle();
		assertTrue(ShadowToast.showedToast("删除成功!"));
		assertEquals(0, list.getCount());
		assertEquals(0, list.getChildCount());

		click(R.id.all_pinglun_more);
		TextView menu = ShadowDialog.getLatestDialog().findViewById(R.id.delBtn);
		assertEquals("删除", menu.getText().toString());
		menu.performClick();
		idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// The photo is kept in storage with deleted set to true, read back through a fresh fetch.
		assertTrue(stored(photo).getBoolean("deleted"));
	}

	/** Opens the page for the requested photo's id after setPhoto handed over the given one. */
	private static WSViewPinLunAll open(AVObject handed, AVObject requested) {
		// setPhoto is static, so the handed photo stays set across activity builds; these tests
		// check how the page weighs it against the intent's id.
		WSViewPinLunAll.setPhoto(handed);
		WSViewPinLunAll opened = Robolectric.buildActivity(WSViewPinLunAll.class,
				new Intent().putExtra("objectid", requested.getObjectId())).setup().get();
		idle();
		return opened;
	}

	private AVObject dog() {
		// A second Photo by the same owner, with no image file.
		AVObject dog = new Photo();
		dog.put("title", "my dog");
		dog.put("owner", photo.getAVObject("owner"));
		dog.saveInBackground();
		idle();
		return dog;
	}

	@Test
	public void commentWithoutAuthorIsListedAndReported() {
		AVObject anonymous = new AVObject("Comment");
		anonymous.put("photo", photo);
		anonymous.put("content", "anonymous");
		anonymous.saveInBackground();
		idle();
		page = open(null, photo);
		list = page.findViewById(R.id.pinglun_all_pinglun_list);
		// The comment without an author is listed next to Alice's, at position 0, with an empty
		// name.
		assertEquals(2, list.getCount());
		assertEquals("anonymous", content(0));
		assertEquals("", ((TextView) row(0).findViewById(R.id.all_pl_item_name)).getText().toString());
		// With no author, it is not Bob's own comment, so the menu offers report.
		assertEquals("举报", longPress(0).getText().toString());
	}

	@Test
	public void idOnlyLaunchShowsTheRequestedPhotoNotAnEarlierOne() {
		page = open(dog(), photo); // e.g. a push tapped after a card had opened the dog
		assertEquals("my cat", ((TextView) page.findViewById(R.id.pinglun_all_tips_content)).getText().toString());
	}

	@Test
	public void anOpenPageKeepsItsPhotoWhenAnotherPhotoPageOpens() {
		// The cat's page is built first, then a dog page is opened on top, which replaces the
		// static hand-over.
		page = open(photo, photo);
		AVObject dog = dog();
		open(dog, dog);
		click(R.id.all_pinglun_more); // back on the cat's page, report it
		ShadowDialog.getLatestDialog().findViewById(R.id.delBtn).performClick();
		idle();
		// The cat page's report must still target the cat, so the dog gets no report.
		assertEquals(1, count("Report", "reportedPhoto", photo));
		assertEquals(0, count("Report", "reportedPhoto", dog));
	}
}
