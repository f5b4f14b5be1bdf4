/*
 * Robolectric tests for the topic screens and for posting a photo. The topic list WSViewTips is
 * reached from the message page, then the topic detail and the photo page. The posting flow runs
 * from DemoEntryActivity through an image pick to WSViewCammer2 and SelectTopic, and ends with a
 * check of where the new photo shows. open chains the screens: it reads the activity the previous
 * screen started, asserts its class, and builds it from that intent. @Before signs up a user and
 * stores the one topic every test uses.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WSViewTipsTest {
	private Topic topic;

	@Before
	public void signUpWithATopic() {
		AVUser user = new AVUser();
		user.setUsername("13800000001");
		user.setPassword("secret");
		user.signUpInBackground(e -> assertNull(e));
		topic = new Topic();
		topic.put("name", "猫");
		topic.saveInBackground();
		idle();
	}

	@Test
	public void topicsListTheirPhotosAndOpenTheTopicPage() {
		for (int i = 0; i < 2; i++) {
			Photo photo = new Photo();
			photo.setImageFile(new AVFile(i + ".jpg", new byte[] { 1 }));
			photo.put("owner", AVUser.getCurrentUser());
			photo.put("topic", topic);
			photo.saveInBackground();
		}
		// tear2 on the message page starts WSViewTips, which open checks and builds.
		WSViewMessage1 messages = Robolectric.buildActivity(WSViewMessage1.class).setup().get();
		messages.findViewById(R.id.tear2).performClick();
		WSViewTips tips = (WSViewTips) open(messages, WSViewTips.class);
		ListView list = (ListView) tips.findViewById(R.id.tips_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("#猫#", text(row, R.id.tipc_name));
		assertEquals("2张图", text(row, R.id.all));
		LinearLayout gallery = (LinearLayout) row.findViewById(R.id.gallery);
		// The gallery holds the two stored photos plus a "more" entry.
		assertEquals(3, gallery.getChildCount()); // two photos and "more"

		gallery.getChildAt(1).performClick(); // a photo opens the topic page at it
		Intent atPhoto = shadowOf(tips).getNextStartedActivity();
		assertEquals("tupian", atPhoto.getStringExtra("from"));
		// Gallery child 1 gives index 1 in the started intent, with from set to "tupian".
		assertEquals(1, atPhoto.getIntExtra("index", -1));

		row.findViewById(R.id.tipc_name).performClick();
		WsViewTipDetail detail = (WsViewTipDetail) open(tips, WsViewTipDetail.class);
		assertEquals("#猫#", text(detail, R.id.head_title));
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.list);
		// The detail grid's adapter reports three entries; its first item is an AVObject, whose id
		// the photo page must receive.
		assertEquals(3, grid.getAdapter().getCount());
		AVObject first = (AVObject) grid.getAdapter().getItem(0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent photoPage = shadowOf(detail).getNextStartedActivity();
		assertEquals(WSViewPinLunAll.class.getName(), photoPage.getComponent().getClassName());
		assertEquals(first.getObjectId(), photoPage.getStringExtra("objectid"));

		// Joining the topic must start DemoEntryActivity, which open asserts.
		detail.findViewById(R.id.joinTopic).performClick();
		open(detail, DemoEntryActivity.class);
	}

	@Test
	public void postedPhotoShowsInNewestAndInItsTopic() throws Exception {
		WSViewTips tips = Robolectric.buildActivity(WSViewTips.class).setup().get();
		tips.findViewById(R.id.mid_tips).performClick();
		DemoEntryActivity camera = (DemoEntryActivity) open(tips, DemoEntryActivity.class);
		camera.findViewById(R.id.fabuBtn).performClick();
		// The publish button asks for an image through an ACTION_GET_CONTENT request for a result.
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Three known bytes written to the cache serve as the picked image, returned as a file
		// Uri, so the upload can be compared byte for byte.
		File image = new File(camera.getCacheDir(), "cat.jpg");
		byte[] bytes = { 7, 8, 9 };
		Files.write(image.toPath(), bytes);
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

		WSViewCammer2 post = (WSViewCammer2) open(camera, WSViewCammer2.class);
		((EditText) post.findViewById(R.id.editText1)).setText("我的猫");
		post.findViewById(R.id.select_re1).performClick();
		ShadowActivity.IntentForResult select = shadowOf(post).getNextStartedActivityForResult();
		// SelectTopic is built from the exact request intent; its first topic is tapped and back
		// is pressed, and its result code and data are then handed to the post screen.
		SelectTopic selectTopic = Robolectric.buildActivity(SelectTopic.class, select.intent).setup().get();
		ListView topics = (ListView) selectTopic.findViewById(R.id.select_topic_tipc_list);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.text1).performClick();
		selectTopic.findViewById(R.id.select_topic_back).performClick();
		shadowOf(post).receiveResult(select.intent, shadowOf(selectTopic).getResultCode(),
				shadowOf(selectTopic).getResultIntent());
		assertEquals("#猫#", text(post, R.id.tipc_name1));

		post.findViewById(R.id.fabu).performClick();
		idle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isFinishing());

		// newest, as the newest-photos page asks
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.setLimit(10);
		query.include("owner");
		query.whereEqualTo("deleted", false);
		query.whereLessThan("createdAt", new Date(System.currentTimeMillis() + 1000));
		query.addDescendingOrder("createdAt");
		List<AVObject> newest = new ArrayList<>();
		query.findInBackground((found, e) -> newest.addAll(found));
		idle();
		Photo photo = (Photo) newest.get(0);
		assertEquals("我的猫", photo.getString("title"));
		assertEquals(AVUser.getCurrentUser().getObjectId(), photo.getAVObject("owner").getObjectId());
		// The stored image's URL is a file URI here, so its bytes can be read back and matched.
		assertArrayEquals(bytes, Files.readAllBytes(new File(URI.create(photo.getImageFile().getUrl())).toPath()));

		// A fresh topic list must show the new photo first in the topic's detail grid.
		tips = Robolectric.buildActivity(WSViewTips.class).setup().get();
		idle();
		ListView list = (ListView) tips.findViewById(R.id.tips_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tipc_name).performClick();
		WsViewTipDetail detail = (WsViewTipDetail) open(tips, WsViewTipDetail.class);
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.list);
		assertEquals(photo.getObjectId(), ((AVObject) grid.getAdapter().getItem(0)).getObjectId());
	}

	/** Builds the screen the last one started, checking which it is. */
	private static Activity open(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity also removes the intent from the queue, so each call moves on to
		// the next started screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		return a;
	}

	private static String text(Object in, int id) {
		// Looks the view up in an Activity or under a View; any other argument fails with a
		// ClassCastException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void idle() {
		// Advances the main looper by 100 ms, so queued saves and queries complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
