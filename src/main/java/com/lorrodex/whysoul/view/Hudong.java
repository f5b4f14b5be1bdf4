/*
 * Shows the current user's interactions, meaning likes received on their comments and users they
 * follow, as one list sorted newest first. getZanData and getFocusData run two background queries
 * at once. Each query pages by createdAt before its own cursor date, sets a finish flag and posts
 * a message to handler. handler merges the results only once both flags are set, then clears the
 * flags for the next round. Pull-to-refresh resets the cursors and empties the list; load-more
 * keeps them and appends. isLoading stops a new load from starting while one is running.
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewHudongListItemAdapter;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 互动信息界面（被赞，关注）
 */
public class Hudong extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Context context;
	WSViewHudongListItemAdapter adapter = null;
	private XListView listview;// 展示的列表组件
	/**
	 * Backs the adapter. dataHebing appends to it, and it is emptied only by a pull-to-refresh.
	 */
	private List<AVObject> totalDatas = new ArrayList<AVObject>();
	/**
	 * Holds just the latest batch of likes. It is cleared before each fetch so that dataHebing
	 * never appends the same rows twice.
	 */
	List<AVObject> zandatas = new ArrayList<AVObject>();
	/**
	 * Set by the like callback even when no rows or an error come back, so handler is never left
	 * waiting on it.
	 */
	boolean zanFinish = false;
	/**
	 * Paging cursor for likes: the next query asks for rows created strictly before it. It starts
	 * at the current time.
	 */
	Date zanlastDate;
	List<AVObject> guanzhudatas = new ArrayList<AVObject>();
	boolean guanzhuFinish = false;
	Date guanzhulastDate;
	/**
	 * XIALA marks results of the first load or a refresh. SHANGLA marks results of load-more.
	 */
	private static final int XIALA = 15;
	private static final int SHANGLA = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_hudong);
		context = this;
		zanlastDate = new Date();
		guanzhulastDate = new Date();
		listview = (XListView) findViewById(R.id.zan_list);
		// Uses reflection to switch off the list's overscroll effect. Any failure is printed and
		// ignored, so the screen still loads.
		try {
			Method method = AbsListView.class.getDeclaredMethod(
					"setOverScrollMode", int.class);
			method.setAccessible(true);
			method.invoke(listview, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		// 标题
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("互动信息");
		adapter = new WSViewHudongListItemAdapter(context, totalDatas);
		listview.setAdapter(adapter);
		// 上拉加载
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		// 获取数据首页
		getZanData(false);
		getFocusData(false);
		// 列表项点击：赞进入评论页，关注进入个人页
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's pull header takes position 0, so data rows are shifted by one. For
				// example, position 1 reads totalDatas.get(0).
				if (position < 1 || position > totalDatas.size()) {
					return; // the pull header or the load-more footer
				}
				// Only like records carry a comment pointer. Any other row is a follow record from
				// _Followee.
				if (totalDatas.get(position - 1).getAVObject("comment") != null) {
					Tools.eventTongji(context, "消息_收到的赞_查看所有评论");
					Intent intent = new Intent();
					intent.setClass(context, WSViewPinLunAll.class);
					intent.putExtra("objectid",
							totalDatas.get(position - 1)
									.getAVObject("comment")
									.getAVObject("photo").getObjectId());
					WSViewPinLunAll.setPhoto(totalDatas.get(position - 1)
							.getAVObject("comment").getAVObject("photo"));
					context.startActivity(intent);
				} else {
					Tools.eventTongji(context, "个人_关注列表_查看个人");
					Intent intent = new Intent();
					intent.setClass(context, WSViewUser_new.class);
					intent.putExtra("userId", totalDatas.get(position - 1)
							.getAVObject("followee").getObjectId().toString());
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获得自己收到的赞列表
	 */
	public void getZanData(final boolean flag) {
		// The inner query keeps only likes on comments whose author is the current user. The
		// include calls return the liker and the comment's photo in the same response.
		AVQuery<AVObject> likeAVQ = new AVQuery<AVObject>("LikeComment");
		AVQuery<AVObject> inner = new AVQuery<AVObject>("Comment");
		inner.whereEqualTo("author", User.getCurrentUser());
		likeAVQ.whereMatchesQuery("comment", inner);
		// 两个关联
		likeAVQ.include("user");
		likeAVQ.include("comment.photo");
		likeAVQ.limit(10);
		likeAVQ.whereEqualTo("deleted", false);
		likeAVQ.addDescendingOrder("createdAt");
		likeAVQ.whereLessThan("createdAt", zanlastDate);
		likeAVQ.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> listData, AVException arg1) {
				// With rows, the cursor moves to the oldest row's createdAt. For example, a batch
				// running from 12:10 down to 12:01 makes the next page ask for rows before 12:01.
				// With null or empty results, the cursor stays where it was.
				if (listData != null && listData.size() > 0) {
					zandatas.addAll(listData);
					zanlastDate = zandatas.get(zandatas.size() - 1)
							.getCreatedAt();
					zanFinish = true;
					if (flag == false) {
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					}
				} else {
					zanFinish = true;
					if (flag == false) {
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

	/**
	 * Handler中响应各个方法回应 更新UI界面
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XIALA:
				// isLoading is cleared only after both sources have answered, and a refresh can
				// start again only then.
				if (zanFinish && guanzhuFinish) {
					zanFinish = false;
					guanzhuFinish = false;// 设置初始化标志
					if (zandatas.size() == 0 && guanzhudatas.size() == 0) {
						Tools.showToast(context, "没有更多数据！");
					}
					dataHebing();
					isLoading = false;
				}
				// The adapter is rebuilt on every XIALA message, so the first message redraws the
				// list before any merge.
				adapter = new WSViewHudongListItemAdapter(context, totalDatas);
				listview.setAdapter(adapter);
				onLoad();
				break;
			case SHANGLA:
				if (zanFinish && guanzhuFinish) {
					zanFinish = false;
					guanzhuFinish = false;// 设置初始化标志
					dataHebing();
				}
				adapter.notifyDataSetChanged();
				// After load-more, the flag stays set for three more seconds, which spaces out
				// repeated load-more requests.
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
	// 是否正在加载的标志位
	private boolean isLoading = false;

	// 点击事件
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			finish();
		}
	}

	// 监听器接口 下拉刷新
	@Override
	public void onRefresh() {
		// Offline is checked first and closes the pull header. A pull made while isLoading is set
		// is only logged.
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		} else if (isLoading) {
			Log.w("重复加载", "正在加载，不能重复加载。");
		} else {
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			// After a 500 ms delay, it empties the merged list and resets both cursors to now, so
			// the newest page is fetched again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					totalDatas.clear();
					zanlastDate = new Date();
					zandatas.clear();
					getZanData(false);
					guanzhulastDate = new Date();// 上次加载最后日期
					guanzhudatas.clear();
					getFocusData(false);

				}
			}, 500);
		}
	}

	// 监听器接口 上拉加载
	@Override
	public void onLoadMore() {
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoadMoreFinish();
		} else if (isLoading) {
			Log.w("重复加载", "正在加载，不能重复加载。");
		} else {
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only the batch lists are cleared here. The cursors and totalDatas are kept,
					// so the next pages are appended below the rows already shown.
					zandatas.clear();
					getZanData(true);
					guanzhudatas.clear();
					getFocusData(true);
				}
			}, 0);
		}
	}

	/**
	 * 下拉刷新结束
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 上拉加载结束
	 */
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

	/**
	 * 获得自己关注的用户
	 */
	public void getFocusData(final boolean flag) {
		AVUser currentuser = User.getCurrentUser();
		AVQuery<AVObject> query = new AVQuery<AVObject>("_Followee");
		query.include("followee");
		query.include("followee.avatar");
		// Limits the results to follow records whose user is the current user. followee and its
		// avatar are fetched along with them.
		query = query.whereEqualTo("user", currentuser);
		query.limit(10);
		query.orderByDescending("createdAt");
		query.whereLessThan("createdAt", guanzhulastDate);
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> listData, AVException arg1) {
				if (listData != null && listData.size() > 0) {
					guanzhudatas.addAll(listData);
					guanzhulastDate = guanzhudatas.get(guanzhudatas.size() - 1)
							.getCreatedAt();
					guanzhuFinish = true;
					if (flag == false) {
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);
					}
				} else {
					guanzhuFinish = true;
					if (flag == false) {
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

	/**
	 * 按创建时间从新到旧对数据进行排序
	 */
	public void sort(List<AVObject> objlist) {
		// Bubble sort, newest first: a pair is swapped when the left item is older. For example,
		// [09:00, 10:00] gives -1 and becomes [10:00, 09:00]. Equal times are never swapped. Each
		// merge re-sorts the whole list.
		for (int i = 0; i < objlist.size(); i++) {
			for (int j = 0; j < objlist.size() - i - 1; j++) {
				AVObject obj = objlist.get(j);
				AVObject obj1 = objlist.get(j + 1);
				if (compare_date(obj.getCreatedAt(), obj1.getCreatedAt()) == -1) {
					objlist.set(j, obj1);
					objlist.set((j + 1), obj);
				}
			}
		}
	}

	/**
	 * 两个列表数据合并并进行排序
	 */
	public void dataHebing() {
		// Both batches are appended and then the whole list is sorted. This keeps likes and
		// follows in one order across pages.
		totalDatas.addAll(zandatas);
		totalDatas.addAll(guanzhudatas);
		sort(totalDatas);
		Tools.showLog("数组排序 size=" + totalDatas.size());
	}

	// 比较两个日期：dt1较晚返回1，dt1较早返回-1，相等返回0
	public static int compare_date(Date dt1, Date dt2) {
		// Returns 0 for equal times and also when comparing throws, so sort leaves that pair where
		// it is.
		int num = 0;
		try {
			if (dt1.getTime() > dt2.getTime()) {
				System.out.println("dt1 在dt2前");
				num = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				System.out.println("dt1在dt2后");
				num = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}
}
