/*
 * Shows a topic's photos in a grid and lets the user open a photo's comments or join the topic.
 * Photos come from the "Photo" store 15 at a time, newest first, and each page continues from the
 * oldest photo already shown. setTopicList must run before this activity starts, because onCreate
 * reads the topic at once. getPhotos runs once on create and again whenever the grid's last cell
 * is tapped. Each call appends a page to photos, moves lastDate back and rebuilds the adapter.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewTipsItemGridImgAdapter;
import com.lorrodex.whysoul.bean.WSTopic;
import com.lorrodex.whysoul.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 话题详情页：话题的照片，最后一格“更多”加载更早的照片；可参与话题发照片
 */
public class WsViewTipDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Size of each page fetched by getPhotos.
	 */
	private static final int PAGE = 15;

	/**
	 * Static, so it is shared by every instance and outlives the activity; setTopicList fills it
	 * together with topic.
	 */
	private static WSTopic wsTopic;
	private static AVObject topic;

	private Context context;
	private GridView gridView;
	/**
	 * Holds every page loaded so far, oldest last; the adapter is always built over this same
	 * list.
	 */
	private List<AVObject> photos = new ArrayList<AVObject>();
	/**
	 * Cursor for paging: starts at now, and each page asks only for photos created strictly before
	 * it.
	 */
	private Date lastDate = new Date();

	public static void setTopicList(WSTopic item, AVObject topicObj) {
		wsTopic = item;
		topic = topicObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_tip_detail);
		context = this;

		((TextView) findViewById(R.id.head_title)).setText("#" + wsTopic.getTitle() + "#");
		((TextView) findViewById(R.id.tip_num)).setText(wsTopic.getCount() + "张图");
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.joinTopic).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.list);
		gridView.setAdapter(new WSViewTipsItemGridImgAdapter(context, photos, 0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell asks for the next, older page instead of opening a photo.
				if (position == parent.getAdapter().getCount() - 1) {
					getPhotos();
				} else if (position < photos.size()) {
					AVObject photo = photos.get(position);
					Intent intent = new Intent(context, WSViewPinLunAll.class);
					intent.putExtra("objectid", photo.getObjectId());
					// The photo object goes over statically while only its id travels in the
					// intent, so both are set before startActivity.
					WSViewPinLunAll.setPhoto(photo);
					startActivity(intent);
				}
			}
		});
		// Loads the first page, which is newer than the starting lastDate of now.
		getPhotos();
	}

	// 按时间倒序取话题的下一页照片
	public void getPhotos() {
		// Offline: no query is made, and photos and lastDate stay as they were.
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			return;
		}
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.whereEqualTo("topic", topic);
		query.whereEqualTo("deleted", false);
		query.whereLessThan("createdAt", lastDate);
		query.orderByDescending("createdAt");
		query.limit(PAGE);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				// An error and an empty page both end here with the same toast, so a failed load
				// reads as the end of the list.
				if (e != null || list.size() == 0) {
					Tools.showToast(context, "没有更多数据！");
					return;
				}
				// Taken before addAll, so it is true only for the first page that arrives.
				boolean first = photos.isEmpty();
				photos.addAll(list);
				// The page is in descending order, so its last item is the oldest. With 15 photos,
				// the next query starts below the 15th one's createdAt.
				lastDate = list.get(list.size() - 1).getCreatedAt();
				gridView.setAdapter(new WSViewTipsItemGridImgAdapter(context, photos, 0));
				// Only on the first page: when opened from "tupian", the grid scrolls to the
				// passed index, with 0 as the default.
				if (first && "tupian".equals(getIntent().getStringExtra("from"))) {
					gridView.setSelection(getIntent().getIntExtra("index", 0));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.joinTopic:
			// The topic is handed to WSViewCammer2 statically before the entry screen starts, so a
			// posted photo joins this topic.
			WSViewCammer2.setJoinTopic(topic);
			startActivity(new Intent(context, DemoEntryActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this page by name on resume; onPause reports the same name.
		Tools.Resume(this, "话题详情页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "话题详情页");
	}
}
