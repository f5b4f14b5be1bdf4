package com.lorrodex.whysoul.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void signUp(String phone) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword("secret");
		user.signUpInBackground(e -> assertNull(e));
		idle();
	}

	@Test
	public void postedPhotoComesBackWithItsFileAndTopic() throws Exception {
		signUp("13800000001");
		Topic topic = new Topic();
		topic.put("name", "cats");
		topic.saveInBackground();
		byte[] bytes = { 1, 2, 3 };
		Photo photo = new Photo();
		photo.setImageFile(new AVFile("cat.jpg", bytes));
		photo.put("topic", topic);
		photo.put("owner", User.getCurrentUser());
		photo.saveInBackground();
		idle();

		// the newest-photos query
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.setLimit(10);
		query.include("topic");
		query.include("owner");
		query.whereEqualTo("deleted", false);
		query.whereLessThan("createdAt", new Date(System.currentTimeMillis() + 1000));
		query.addDescendingOrder("createdAt");
		List<AVObject> found = new ArrayList<>();
		query.findInBackground((list, e) -> found.addAll(list));
		idle();

		Photo p = (Photo) found.get(0);
		assertArrayEquals(bytes, Files.readAllBytes(new File(URI.create(p.getImageFile().getUrl())).toPath()));
		Topic t = (Topic) p.getAVObject("topic");
		assertEquals(topic.getObjectId(), t.getObjectId());
		assertEquals(1, t.getInt("photosCount"));
	}

	@Test
	public void currentUserOutlivesRestartUntilLogOut() {
		signUp("13800000002");
		String id = User.getCurrentUser().getObjectId();
		AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "", "");
		assertEquals(id, User.getCurrentUser().getObjectId());
		User.logOut();
		assertNull(User.getCurrentUser());
	}
}
