/*
 * Home feed that loads undeleted Photo objects into an XListView, newest first, ten per page. The
 * createdAt of the last loaded photo is the cursor for the next page. Each appended photo starts
 * its own cloud call for comments, which updates that list item when it returns. The isLoading
 * flag is set before each query and cleared in its callback, so refresh and load-more never
 * overlap. Refresh resets the cursor to now and clears the list once results arrive.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewMainListItemAdapter;
import com.lorrodex.whysoul.bean.WSMainListItemBean;
import com.lorrodex.whysoul.interfaces.DelPhotoInterface;
import com.lorrodex.whysoul.interfaces.PingfenInterface;
import com.lorrodex.whysoul.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 首页：照片信息流（下拉刷新、加载更多），今日精选、最新图片、推荐达人的入口，底部导航栏
 */
public class FirstPage extends BaseActivity implements XListView.IXListViewListener, DelPhotoInterface, View.OnClickListener, PingfenInterface {

	private Context context = null;
	private XListView mListView = null;
	private WSViewMainListItemAdapter adapter = null;
	/**
	 * Backing list shared with the adapter, so every change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<WSMainListItemBean> datas = new ArrayList<WSMainListItemBean>();
	/**
	 * Paging cursor: each query asks only for photos created strictly before this time. It starts
	 * at now for the first page; if the tenth photo of a page was created at time T, the next page
	 * starts below T.
	 */
	private Date lastDate = new Date();
	/**
	 * True while a getPhotos query is in flight; onRefresh and onLoadMore ignore the gesture while
	 * it is set.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_page1);
		context = this;
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new WSViewMainListItemAdapter(context, datas, this, mListView);
		adapter.setDelPhotoInterface(this);
		mListView.setAdapter(adapter);
		int[] buttons = { R.id.tear2, R.id.tear3, R.id.tear4, R.id.mid_user, R.id.today_good_re, R.id.news_re, R.id.tuijian_rank };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
		// Set before the first load so that a pull gesture during it is ignored.
		isLoading = true;
		getPhotos(true);
	}

	/**
	 * 一页最新照片，刷新时从头取
	 */
	private void getPhotos(final boolean refresh) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.setLimit(10);
		// These includes fetch the related topic, owner and owner's avatar in the same query, so
		// list items can show them without extra calls.
		query.include("topic");
		query.include("owner");
		query.include("owner.avatar");
		query.whereEqualTo("deleted", false);
		query.whereLessThan("createdAt", lastDate);
		query.addDescendingOrder("createdAt");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> photos, AVException e) {
				// Clearing here, when results arrive rather than at the gesture, keeps the old
				// items on screen until the new page is ready.
				if (refresh) {
					datas.clear();
				}
				if (photos == null || photos.size() == 0) {
					Toast.makeText(context, "没有更多数据！", Toast.LENGTH_LONG).show();
				} else {
					// Results come newest first, so the last element holds the oldest time and
					// becomes the cursor for load-more.
					lastDate = photos.get(photos.size() - 1).getCreatedAt();
					for (AVObject photo : photos) {
						WSMainListItemBean item = new WSMainListItemBean();
						item.setObject(photo);
						item.setShareCounts(photo.getInt("sharesCount"));
						item.pinglunNum = photo.getInt("commentsCount");
						datas.add(item);
						// Starts the comment fetch for the item just appended; these fetches can
						// finish in any order.
						updateUi(datas.size() - 1);
					}
				}
				adapter.notifyDataSetChanged();
				// Cleared on both the empty and the non-empty path, so an empty page or a null
				// result does not block later gestures.
				isLoading = false;
				onLoad();
			}
		});
	}

	/**
	 * 重新取一张照片的评论（评论轮播）
	 */
	@Override
	public void updateUi(final int index) {
		// Skips an index that no longer exists, for example after a refresh has cleared the list
		// before this fetch runs.
		if (datas.size() <= index) {
			return;
		}
		final WSMainListItemBean item = datas.get(index);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("photoId", item.getObject().getObjectId());
		params.put("isFirst", true);
		params.put("createdAt", "");
		AVCloud.callFunctionInBackground("getCommentsIncludeReply", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object obj, AVException e) {
				if (e == null) {
					List<AVObject> comments = new ArrayList<AVObject>();
					// The cloud function returns plain maps; each is copied into a new AVObject so
					// the item holds the same type that queries return.
					for (Map<String, Object> map : (ArrayList<Map<String, Object>>) obj) {
						AVObject comment = new AVObject();
						AVUtils.copyPropertiesFromMapToAVObject(map, comment);
						comments.add(comment);
					}
					item.setPinglun(comments);
					// Overwrites the commentsCount value set in getPhotos with the number of
					// comments actually returned.
					item.pinglunNum = comments.size();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void updateMainUi(int index) {
		// Removes the item at index from the feed; index must be a current position in datas or
		// remove throws.
		datas.remove(index);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			// Even offline the indicators are stopped; otherwise the refresh header would keep
			// running.
			onLoad();
		} else if (!isLoading) {
			isLoading = true;
			// Resetting the cursor to now makes the query start again from the newest photos.
			lastDate = new Date();
			getPhotos(true);
		}
	}

	@Override
	public void onLoadMore() {
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		} else if (!isLoading) {
			isLoading = true;
			getPhotos(false);
		}
	}

	/**
	 * Called after every load attempt and on offline gestures to end both the header and footer
	 * indicators.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tear2:
			intent.setClass(context, WSViewTips.class);
			break;
		case R.id.tear3:
			intent.setClass(context, WSViewMessage1.class);
			break;
		case R.id.tear4:
			intent.setClass(context, WSViewUser_new.class);
			break;
		case R.id.mid_user:
			intent.setClass(context, DemoEntryActivity.class);
			// Clears any preselected topic, so a post started from the home page has none.
			WSViewCammer2.setJoinTopic(null);
			break;
		case R.id.today_good_re:
			intent.setClass(context, JingXuanPhotos.class);
			break;
		case R.id.news_re:
			intent.setClass(context, NewsPhotos.class);
			break;
		default:
			// Among the registered buttons only tuijian_rank reaches this branch.
			intent.setClass(context, Daren.class);
			break;
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 精选、最新页会换掉评分回调，回到首页时重新设为首页
		WSViewPinLunAll.setPinfenInterface(this);
		Tools.Resume(this, "首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "首页");
	}
}
