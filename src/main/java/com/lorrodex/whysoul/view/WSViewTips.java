/*
 * Topic list. It loads every Topic newest first and adds a row per topic with its name and photo
 * count. For each topic it then runs a separate query for that topic's newest undeleted photos and
 * fills the row when the query returns. The adapter is notified after the rows are added and again
 * as each photo query completes, so rows appear before their pictures. The first, message and user
 * tabs close this screen; the camera button keeps it open.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewTipsListItemAdapter;
import com.lorrodex.whysoul.bean.WSTopic;
import com.lorrodex.whysoul.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题页：每个话题一行，带它最新的几张照片
 */
public class WSViewTips extends BaseActivity implements View.OnClickListener {
	/**
	 * Upper bound on the photos fetched for each topic row.
	 */
	private static final int PHOTOS_PER_TOPIC = 6;

	private Context context;
	private WSViewTipsListItemAdapter adapter;
	/**
	 * Rows shared with the adapter; getTopics appends, so each call adds rows after any already
	 * present.
	 */
	private List<WSTopic> topicList = new ArrayList<WSTopic>();
	private RelativeLayout firstpageBtn, topicBtn, cameraBtn, messageBtn, UserBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_tips);
		context = this;

		((TextView) findViewById(R.id.head_title)).setText("话题");
		adapter = new WSViewTipsListItemAdapter(context, topicList);
		((ListView) findViewById(R.id.tips_list)).setAdapter(adapter);

		firstpageBtn = (RelativeLayout) findViewById(R.id.tear1);
		topicBtn = (RelativeLayout) findViewById(R.id.tear2);
		cameraBtn = (RelativeLayout) findViewById(R.id.mid_tips);
		messageBtn = (RelativeLayout) findViewById(R.id.tear3);
		UserBtn = (RelativeLayout) findViewById(R.id.tear4);
		firstpageBtn.setOnClickListener(this);
		// topicBtn gets no listener, so tapping the current tab does nothing.
		cameraBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		UserBtn.setOnClickListener(this);
		Tools.changeTear(2, firstpageBtn, topicBtn, messageBtn, UserBtn, false);

		// When offline no query runs, and the list stays empty until the screen is opened again.
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
		} else {
			getTopics();
		}
	}

	public void getTopics() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Topic");
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e != null) {
					Tools.showToast(context, "话题加载失败");
					return;
				}
				// The adapter also keeps the raw topic objects, separately from the WSTopic rows.
				adapter.setTopics(list);
				for (AVObject topic : list) {
					WSTopic item = new WSTopic();
					item.setTitle(topic.getString("name"));
					item.setCount(topic.getInt("photosCount"));
					topicList.add(item);
					// One query per topic; the item reference ties each result to its row,
					// whichever query returns first.
					getTopicPhotos(topic, item);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void getTopicPhotos(AVObject topic, final WSTopic item) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.whereEqualTo("topic", topic);
		query.whereEqualTo("deleted", false);
		query.orderByDescending("createdAt");
		query.limit(PHOTOS_PER_TOPIC);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					// A failed photo query leaves that row without photos and shows no message.
					item.setTopicPhoto(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tear1:
			finish();
			break;
		case R.id.mid_tips:
			Tools.changeTear(3, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, DemoEntryActivity.class);
			// Clears any topic preselected elsewhere, so a post started here has none.
			WSViewCammer2.setJoinTopic(null);
			startActivity(intent);
			// Unlike the other tabs this one does not finish, so the camera entry's first tab
			// returns here.
			break;
		case R.id.tear3:
			Tools.changeTear(4, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, WSViewMessage1.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tear4:
			Tools.changeTear(5, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, WSViewUser_new.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "话题页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "话题页");
	}
}
