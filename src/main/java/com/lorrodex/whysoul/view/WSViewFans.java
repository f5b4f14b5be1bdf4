/*
 * Lists the followers of one user, fetched in pages of 20 from the AVOSCloud "_Follower" class
 * with each "follower" user included, newest first. The user is the one stored by the static
 * setUserInfo before this screen opens, or the signed-in user when none was stored. Pull-down
 * refresh and pull-up load both go through getFansData. Its background callback posts an XIALA or
 * SHANGLA message to the handler, which updates the list and clears the isLoading guard. Paging is
 * keyed on lastDate: each query asks only for rows created before it, and each non-empty page
 * moves it to the oldest row received.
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewFanListItemAdapter;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class WSViewFans extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private Context context;
	private XListView mListView;
	private final static int REFLUSH = 11;
	private final static int LOADMORE = 12;
	private final static int XIALA = 14;
	private final static int SHANGLA = 15;
	WSViewFanListItemAdapter adapter = null;
	/**
	 * Static, so it must be set through setUserInfo before the activity starts; onDestroy sets it
	 * back to null so a later visit defaults to the signed-in user.
	 */
	private static AVUser userinfo = null;
	/**
	 * Set when a refresh or load-more is scheduled and cleared by the handler; while it is true,
	 * further pull gestures only log a warning.
	 */
	private boolean isLoading = false;
	List<AVObject> datas = new ArrayList<AVObject>();
	/**
	 * Paging cursor: the createdAt of the oldest row loaded so far, or the current time before the
	 * first page.
	 */
	Date lastDate;
	boolean isSelf = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_fans);
		context = this;
		
		lastDate = new Date();

		mListView = (XListView) findViewById(R.id.fans_list);
		
		// Disable over-scroll (OVER_SCROLL_NEVER) via reflection
		try {
			Method method  = AbsListView.class.getDeclaredMethod("setOverScrollMode",int.class);
			method.setAccessible(true);
			method.invoke(mListView, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("粉丝");

		adapter = new WSViewFanListItemAdapter(context, datas, 1);
		mListView.setAdapter(adapter);

		// isSelf only picks which page name onResume and onPause report.
		if (userinfo != null) {
			isSelf = false;
		} else {
			isSelf = true;
		}

		// First page: lastDate is now, so the query returns the 20 newest followers, and the reply
		// comes back as an XIALA message.
		getFansData(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Tools.eventTongji(context, "个人_粉丝列表_查看个人");
				Intent intent = new Intent();
				intent.setClass(context, WSViewUser_new.class);
				// Position 0 is the list's pull header, so data row i sits at position i+1; the
				// checks also skip the load-more footer and rows whose follower was not included.
				if (position > 0&&datas.size()>(position -1)&&datas.get(position - 1).getAVObject("follower") != null) {
					intent.putExtra("userId", datas.get(position - 1)
							.getAVObject("follower").getObjectId().toString());
					context.startActivity(intent);
				}
			}
		});
		
		TextView titleTV = (TextView) findViewById(R.id.head_title);
		String fromclass = getIntent().getStringExtra("from");
		// The caller's "from" extra decides the title; any other value keeps the one set earlier.
		if(fromclass.equals("WSViewMessage")){
			titleTV.setText("系统消息");
		}else if(fromclass.equals("WSViewUser_new")){
			titleTV.setText("粉丝");
		}
	}

	public static void setUserInfo(AVUser avuser) {
		userinfo = avuser;
		
	}
	
	@Override  
	protected void onDestroy(){  
		userinfo = null;
		 super.onDestroy();  
		
	} 
	
	/**
	 * isload false marks a refresh, answered with XIALA; true marks a load-more, answered with
	 * SHANGLA.
	 */
	public void getFansData(boolean isload){
		AVUser curUser ;
		if(userinfo != null){
			curUser = userinfo;
		}else{
			curUser = User.getCurrentUser();
		}
		AVQuery<AVObject> query = new AVQuery<AVObject>("_Follower");
		query.include("follower");
		query = query.whereEqualTo("user",curUser);
		query.limit(20);
		query.orderByDescending("createdAt");
		// Example: if the last page ended with a row created at 10:00, the next call asks for up
		// to 20 rows created strictly before 10:00.
		query.whereLessThan("createdAt", lastDate);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> results, AVException e) {
				// An empty result and a failure take the same path: a toast with the error text,
				// or a no-more-data text when e is null, then a message with arg1 0 so the handler
				// only stops the spinner.
				if (results != null && results.size() > 0) {
					datas.addAll(results);
					lastDate = datas.get(datas.size() - 1).getCreatedAt();
					if (!isload) {
						Message msg = new Message();
						msg.what = XIALA;
						// The handler only tests arg1 for being above zero, so 10 just means the
						// page had rows.
						msg.arg1 = 10;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					}
				} else {
					Toast.makeText(context, e == null ? "没有更多数据！" : e.getMessage(), Toast.LENGTH_LONG).show();
					if (!isload) {
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else {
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
		if (v.getId() == R.id.head_back) {
			finish();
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
				// After 500 ms the cursor is reset to now and the list emptied, so the reload
				// starts again from the newest followers.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						lastDate = new Date();
						datas.clear();
						adapter.notifyDataSetChanged();
						getFansData(false);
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
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getFansData(true);
					}
				}, 0);
			}
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}

	private void onLoadMoreFinish() {
		mListView.stopLoadMore();
	}

	/**
	 * Built on the main thread along with the activity, so messages sent from the query callback
	 * are handled here on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XIALA:
				// After a refresh with rows a new adapter is set over datas; with no rows the
				// existing adapter stays in place.
				if (msg.arg1 > 0) {
					adapter = new WSViewFanListItemAdapter(context, datas, 1);
					mListView.setAdapter(adapter);
				}
				isLoading = false;
				onLoad();
				break;
			case SHANGLA:
				if (msg.arg1 > 0) {
					adapter.notifyDataSetChanged();
				}
				// isLoading stays true for 3 seconds after a load-more reply, so pull-up gestures
				// in that window are ignored.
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

	@Override
	public void onResume() {
		super.onResume();
		if (isSelf) {
			Tools.Resume(this, "个人页_粉丝页自己");
		} else {
			Tools.Resume(this, "个人页_粉丝页别人");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isSelf) {
			Tools.Pause(this, "个人页_粉丝页自己");
		} else {
			Tools.Pause(this, "个人页_粉丝页别人");
		}
	}
}
