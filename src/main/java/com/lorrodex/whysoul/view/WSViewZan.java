/*
 * Shows the likes other users gave to comments written by the current user, newest first, 30 per
 * page. getZanData queries LikeComment rows whose comment matches the user's own comments and only
 * takes rows created before the lastDate cursor. It appends the results to datas, moves the cursor
 * and posts XIALA (refresh) or SHANGLA (load more) to handler, which updates the adapter and
 * closes the list's header or footer. onRefresh and onLoadMore share the isLoading flag, so only
 * one query runs at a time, and tapping a row opens every comment on the liked photo.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewZanListItemAdapter;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 我被赞
 */
public class WSViewZan extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private static final int REFLUSH = 11;
	private static final int LOADMORE = 12;
	WSViewZanListItemAdapter adapter = null;
	private static final int XIALA = 15;
	private static final int SHANGLA = 16;
	List<AVObject> datas = new ArrayList<AVObject>();
	private XListView listview;
	private Context context;
	/**
	 * Runs on the main thread; arg1 carries 10 when rows arrived and 0 when none did, so the
	 * adapter is touched only when datas changed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case XIALA:// 刷新

				if (msg.arg1 > 0) {
					adapter = new WSViewZanListItemAdapter(context, datas);
					listview.setAdapter(adapter);
				}
				// A refresh frees the flag at once, while load-more frees it later.
				isLoading = false;
				onLoad();
				break;
			case SHANGLA:// 加载

				if (msg.arg1 > 0) {
					adapter.notifyDataSetChanged();
				}
				// Keeps isLoading set for 3 s after a page arrives, so a second pull or scroll
				// during that time is ignored even though the footer stops at once.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 3000);
				onLoadMoreFinish();
				break;
			default:
				break;
			}
		}
	};
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_zan);
		context = this;
		lastDate = new Date();
		listview = (XListView) findViewById(R.id.zan_list);
		((TextView) findViewById(R.id.head_title)).setText("收到的赞");
		try {
			// Looks up setOverScrollMode through reflection to turn off the over-scroll effect;
			// any failure is only printed and the list still works.
			Method method = AbsListView.class.getDeclaredMethod("setOverScrollMode", int.class);
			method.setAccessible(true);
			method.invoke(listview, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		adapter = new WSViewZanListItemAdapter(context, datas);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		getZanData(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the XListView header, so data rows are shifted by one; for
				// example, tapping position 1 opens datas.get(0).
				if (position < 1 || position > datas.size()) {
					return; // the pull header or the load-more footer
				}
				Tools.eventTongji(context, "消息_收到的赞_查看所有评论");

				Intent intent = new Intent();
				intent.setClass(context, WSViewPinLunAll.class);
				// Relies on the query's include of "comment.photo", so the nested photo object is
				// already fetched here.
				intent.putExtra("objectid", datas.get(position - 1).getAVObject("comment").getAVObject("photo").getObjectId());
				WSViewPinLunAll.setPhoto(datas.get(position - 1).getAVObject("comment").getAVObject("photo"));
				context.startActivity(intent);
			}
		});
	}

	public void getZanData(final boolean flag) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("LikeComment");
		AVQuery<AVObject> inquery = new AVQuery<AVObject>("Comment");
		inquery.whereEqualTo("author", User.getCurrentUser());
		query.whereMatchesQuery("comment", inquery);
		query.include("user");
		query.include("comment.photo");
		// With the descending order and the lastDate filter, each call returns the next 30 older
		// rows.
		query.limit(30);
		query.whereEqualTo("deleted", false);
		query.addDescendingOrder("createdAt");
		query.whereLessThan("createdAt", lastDate);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> listData, AVException arg1) {
				if (listData != null && listData.size() > 0) {
					datas.addAll(listData);
					// The last row is the oldest of the page, so its createdAt becomes the cursor;
					// if it was created at 10:00, the next page asks only for rows before 10:00.
					lastDate = datas.get(datas.size() - 1).getCreatedAt();
					if (!flag) {// 刷新

						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					} else {// 加载

						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					}
				} else {
					// An empty result with no error means the end of the list; a failed query
					// shows the SDK's message instead.
					Toast.makeText(context, arg1 == null ? "没有更多数据！" : arg1.getMessage(), Toast.LENGTH_LONG).show();
					if (!flag) {// 刷新

						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else {// 加载

						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 0;
						handler.sendMessage(msg);

					}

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
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		} else {
			if (isLoading) {
				Log.w("重复加载", "正在加载，不能重复加载。");
			} else {
				Log.w("重复加载", "开始加载。");
				isLoading = true;
				// The reset waits 500 ms, then clears datas and the adapter before querying, so
				// old rows do not stay on screen.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Moving the cursor back to now makes the next query start again from the
						// newest like.
						lastDate = new Date();
						datas.clear();
						adapter.notifyDataSetChanged();
						getZanData(false);
					}
				}, 500);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoadMoreFinish();
		} else {
			if (isLoading) {
				Log.w("重复加载", "正在加载，不能重复加载。");
			} else {
				Log.w("重复加载", "开始加载。");
				isLoading = true;
				// A 0 ms delay still defers the query to a later turn of the main message loop.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getZanData(true);
					}
				}, 0);
			}
		}
	}

	/**
	 * Paging cursor shared by getZanData and onRefresh; it starts at onCreate time.
	 */
	Date lastDate;

	private void onLoad() {
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
	}

	private void onLoadMoreFinish() {
		listview.stopLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "消息页_收到的赞页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "消息页_收到的赞页");
	}
}
