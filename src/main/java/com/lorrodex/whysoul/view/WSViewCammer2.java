/*
 * Publish screen. It reads the whole picked image into memory from the launching intent's Uri and
 * shows a preview. The user then adds a title and picks a topic before saving a Photo. Topics load
 * once in the background; the picker receives only their names and returns a position into that
 * same list. Callers can preselect a topic through the static joinTopic. Saving uploads the bytes
 * as a file, together with the title, the current user and the optional topic.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布照片页：选中的照片、标题、话题，发布为一张 Photo
 */
public class WSViewCammer2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for SelectTopic; onActivityResult checks it before reading pos.
	 */
	private static final int SELECT_TOPIC = 1;

	// 从话题详情页“参与话题”进来时预选的话题
	private static AVObject joinTopic;

	private Context context;
	/**
	 * Full bytes of the picked image, used both for the preview and for the uploaded file.
	 */
	private byte[] imageBytes;
	private EditText titleEdit;
	private TextView topicName;
	/**
	 * Starts empty, so opening the picker before the query returns shows no topics.
	 */
	private List<AVObject> topics = new ArrayList<AVObject>();
	/**
	 * Currently chosen topic, or null. It is copied from joinTopic at start and replaced by picker
	 * results.
	 */
	private AVObject topic;

	public static void setJoinTopic(AVObject topic) {
		joinTopic = topic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_cammer2);
		context = this;

		try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Copies 8192-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			imageBytes = out.toByteArray();
		} catch (IOException e) {
			Tools.showToast(context, "读取照片失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cammerid)).setImageBitmap(
				BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
		titleEdit = (EditText) findViewById(R.id.editText1);
		topicName = (TextView) findViewById(R.id.tipc_name1);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.fabu).setOnClickListener(this);
		findViewById(R.id.select_re1).setOnClickListener(this);
		// joinTopic is read only here, so setting it later does not affect a screen that is
		// already open.
		topic = joinTopic;
		showTopic();

		AVQuery<AVObject> query = new AVQuery<AVObject>("Topic");
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					// Replaces the whole list; on failure the empty list stays and the picker
					// shows nothing.
					topics = list;
				}
			}
		});
	}

	private void showTopic() {
		topicName.setText(topic == null ? "选择话题" : "#" + topic.getString("name") + "#");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_re1:
			ArrayList<String> names = new ArrayList<String>();
			// Stays -1 when no topic is chosen or the chosen topic is not in the list. Example:
			// with topics A, B, C and B chosen, names.size() is 1 when B is reached, so
			// selectindex becomes 1.
			int selectindex = -1;
			for (AVObject t : topics) {
				// Compared by object id rather than by reference, since the chosen topic may be a
				// different instance of the same object.
				if (topic != null && t.getObjectId().equals(topic.getObjectId())) {
					selectindex = names.size();
				}
				names.add(t.getString("name"));
			}
			Intent intent = new Intent(context, SelectTopic.class);
			intent.putStringArrayListExtra("topiclist", names);
			intent.putExtra("selectindex", selectindex);
			startActivityForResult(intent, SELECT_TOPIC);
			break;
		case R.id.fabu:
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
			} else {
				fabu();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_TOPIC && resultCode == RESULT_OK) {
			int pos = data.getIntExtra("pos", -1);
			// pos indexes the same topics list the names were built from, so that list must not
			// change in between; -1 clears the topic.
			topic = pos == -1 ? null : topics.get(pos);
			showTopic();
		}
	}

	/** 上传照片：图片文件、标题、话题和发布者 */
	public void fabu() {
		Photo photo = new Photo();
		// The current millisecond time is the file name, so names vary between uploads.
		photo.setImageFile(new AVFile(System.currentTimeMillis() + ".jpg", imageBytes));
		photo.put("title", titleEdit.getText().toString());
		photo.put("owner", User.getCurrentUser());
		if (topic != null) {
			photo.put("topic", topic);
		}
		photo.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Tools.showToast(context, "发布成功");
					// Closes only on success; on failure the screen stays so the user can publish
					// again.
					finish();
				} else {
					Tools.showToast(context, "发布失败：" + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "发布页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "发布页");
	}
}
