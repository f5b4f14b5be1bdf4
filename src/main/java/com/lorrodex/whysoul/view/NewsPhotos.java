/*
 * Lists the newest photos, ten per page, with pull-to-refresh and load-more. getNewsData fetches a
 * page of photos older than lastDate, then getPinglunData fetches each photo's comments one after
 * another and appends a list item per photo. After the third photo and after the last, it posts to
 * handler, which builds or refreshes the adapter and stops the refresh header or load-more footer.
 * isLoading is set before each load and cleared by handler only after every photo's comments are
 * in; while it is set, refresh and load-more requests are ignored and all touches are swallowed.
 * Comment and deletion updates from other screens arrive through updateUi and updateMainUi.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class NewsPhotos extends BaseActivity implements XListView.IXListViewListener ,DelPhotoInterface, View.OnClickListener,PingfenInterface{

	private XListView mListView = null;
	private Context context = null;
	private List<AVObject> avobjectList = new ArrayList<AVObject>();
	private int index = 0;
    private final int XIALA = 1;
    private final int SHANGLA = 2;
    private final int PINGLUNFINISH = 3;
    private final int  LIST2SELECT=4;
    private boolean isLoading = false;
    private WSViewMainListItemAdapter adapter = null;
    private List<WSMainListItemBean> datas = new ArrayList<WSMainListItemBean>();
    /**
     * createdAt of the oldest photo loaded so far. Each query asks only for older photos, and a
     * refresh resets this to now.
     */
    Date lastDate;
    private String fromClass ="";
    private Button user_back;
    public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XIALA:
				if(msg.arg1 > 0){
					// arg1 is the number of photos processed when the message was sent. A value of
					// 3 means the first three rows of a new page are ready, so the adapter and its
					// static update indexes are rebuilt. A smaller page only builds an adapter if
					// none exists yet; otherwise the list is just notified.
					if(msg.arg1 == 3 || adapter == null){
						WSViewMainListItemAdapter.updateIndex = 0;
						WSViewMainListItemAdapter.updateIndex_last = 1;
						adapter = new WSViewMainListItemAdapter(context, datas, NewsPhotos.this, mListView);
						adapter.setDelPhotoInterface(NewsPhotos.this);
						mListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}
				// Example: with ten photos, messages arrive with arg1 3 and 10. The field index is
				// read here rather than arg1, so the release of isLoading waits until all ten
				// photos have been counted.
				if(index == avobjectList.size())//前3张先显示时评论还没取完，取完才能再加载
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 3000);
				onLoad();
				break;
			case SHANGLA:
				if(adapter != null && msg.arg1 > 0){
					adapter.notifyDataSetChanged();
				}
				// Load-more releases isLoading after one second rather than three. An arg1 of 0
				// (empty page) only stops the footer.
				if(index == avobjectList.size())
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 1000);
				onLoadMoreFinish();
				break;
			case PINGLUNFINISH:
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			case LIST2SELECT:
				// This local index shadows the field and holds the row to scroll to. It is posted
				// to the list so it runs after pending layout.
				final int index = (Integer) msg.obj;
				mListView.post(new Runnable() {
					
					@Override
					public void run() {
						mListView.requestFocus();
						mListView.setSelection(index);
						mListView.setSelected(true);
					}
				});
				break;
			default:
				break;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_photos);
		lastDate = new Date();
		context = this;
		mListView = (XListView)findViewById(R.id.listview);
		// setOverScrollMode is invoked reflectively. Any failure is printed and ignored, which
		// leaves the default over-scroll.
		try {
			Method method = AbsListView.class.getDeclaredMethod(
					"setOverScrollMode", int.class);
			method.setAccessible(true);
			method.invoke(mListView, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		// Marked as loading before the first fetch, so touches and pull gestures stay blocked
		// until the first page is complete.
		isLoading = true;
		getNewsData(false);
		WSViewPinLunAll.setPinfenInterface(this);
		// The caller's row index is sent one higher because setSelection counts list rows
		// including any header row. It is delayed a fixed three seconds to give the first page
		// time to arrive.
		int index = getIntent().getIntExtra("index", 0);
		Message msg = new Message();
        msg.what = LIST2SELECT;
        msg.obj = index+1;
		handler.sendMessageDelayed(msg,3000);
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText("最新图片");
		user_back = (Button)findViewById(R.id.head_back);
		user_back.setVisibility(View.VISIBLE);
		user_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getNewsData(final boolean loadMore) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		query.setLimit(10);
		query.include("topic");
		query.include("owner");
		query.include("owner.avatar");
		query.whereEqualTo("deleted", false);
		// Descending createdAt combined with a strict less-than on lastDate makes each page
		// continue after the previous one.
		query.whereLessThan("createdAt", lastDate);
		query.addDescendingOrder("createdAt");
		if(loadMore)
			query.whereEqualTo("superOrder", 0);
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> postList, AVException arg1) {
				if(postList != null && postList.size() > 0){
					avobjectList.clear();
					avobjectList.addAll(postList);
					// Results come newest first, so the last element holds the oldest createdAt
					// and becomes the cursor for the next page.
					lastDate = avobjectList.get(avobjectList.size()-1).getCreatedAt();
					index = 0;
					getPinglunData(loadMore);
				}else{
					Toast.makeText(context, "没有更多数据！", Toast.LENGTH_LONG).show();
					if(!loadMore){
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}else{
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
	 * Fetches comments only for avobjectList[index], then calls itself from the callback for the
	 * next index. As a result, one comment query runs at a time and rows are appended in photo
	 * order.
	 */
	private void getPinglunData(final boolean loadMore) {
		final AVObject tempobject = avobjectList.get(index);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Comment");
		query.include("score");
		query.include("author");
		query.include("author.avatar");
		query.include("replyComment");
		query.include("replyComment.score");	
		query.include("replyComment.author");
		query.include("replyComment.author.avatar");
		query.whereEqualTo("photo", tempobject);
		query.whereNotEqualTo("deleted", true);
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> comments, AVException arg1) {
				// A null result adds no row for that photo, but index still advances, so the chain
				// goes on.
				if(comments != null ){
					WSMainListItemBean item = new WSMainListItemBean();
					item.setObject(tempobject);
					item.setPinglun(comments);
					item.setGridIndex(0);
					item.setShareCounts(tempobject.getInt("sharesCount"));
					item.pinglunNum = tempobject.getInt("commentsCount");
					datas.add(item);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
				index ++;
				// Messages go out at the third photo, so the first rows appear early, and again at
				// the last; with exactly three photos both conditions meet in one message.
				if(index == 3 || index == avobjectList.size()){
					if(!loadMore){
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = index;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = index;
						handler.sendMessage(msg);
					}
				}
				if(index < avobjectList.size()){
					getPinglunData(loadMore);
				}
			}
		});
	}
	

	@Override
	public void onRefresh() {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context,
					"网络连接断开，请检查网络。");
			onLoad();
			return;
		}
		if(isLoading){
			Log.w("重复加载", "正在加载，不能重复加载。");
		}else{
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Clearing datas and resetting lastDate before the fetch makes the refresh
					// start again from the newest photo.
					datas.clear();
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					lastDate = new Date();
					getNewsData(false);
				}
			}, 500);

		}
	}

	@Override
	public void onLoadMore() {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context,
					"网络连接断开，请检查网络。");
			onLoadMoreFinish();
			return;
		}
		if(isLoading){
			Log.w("重复加载", "正在加载，不能重复加载。");
		}else{
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getNewsData(true);
				}
			}, 0);
		}
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}
	private void onLoadMoreFinish(){
		mListView.stopLoadMore();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Every touch, including one on the on-screen back button, is swallowed while loading. Key
		// events are not.
		if(isLoading){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this,"最新图片页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this,"最新图片页");
	}
	@Override
	public void updateMainUi(int index) {
		fromClass = "";
		deletePhotoUi(index);
	}
	/**
	 * Removes the row at index and refreshes the list through PINGLUNFINISH. Nothing happens when
	 * datas is empty.
	 */
	public void deletePhotoUi(final int index) {
		if(datas != null && datas.size() > 0){
			datas.remove(index);
			handler.sendEmptyMessage(PINGLUNFINISH);
		}
	}
	@Override
	public void onClick(View v) { 
		
	}
	public void ping1xiaUpdateUi(final int index) {
		Date lastDate = new Date();
		int seconds = lastDate.getSeconds();
		seconds = seconds + 10;
		lastDate.setSeconds(seconds);
		if (datas.size() > index) {
			final AVObject tempobjects = datas.get(index).getObject();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("photoId", tempobjects.getObjectId());
			params.put("isFirst", true);
			params.put("createdAt", "");
			// Reloads one row's comments through the cloud function and converts each returned map
			// to an AVObject. The bounds check is repeated in the callback because datas may have
			// shrunk in the meantime. Only a non-empty result updates the row, replacing its
			// comments and adding one to its comment count.
			AVCloud.callFunctionInBackground("getCommentsIncludeReply", params, new FunctionCallback<Object>() {
				
				@Override
				public void done(Object obj, AVException e) {
					if(e == null){
						ArrayList<Map<String,Object>> comments = (ArrayList<Map<String,Object>>) obj;
						if(comments != null && comments.size() > 0){
							List<AVObject>postList = new ArrayList<AVObject>();
							for (int i = 0; i < comments.size(); i++) {
								AVObject comment = new AVObject();
								AVUtils.copyPropertiesFromMapToAVObject(comments.get(i),comment);
								postList.add(comment);
							}
							if (datas.size() > 0 && datas.size() > index) {
								datas.get(index).setPinglun(postList);
								datas.get(index).setShareCounts(tempobjects.getInt("sharesCount"));
								datas.get(index).pinglunNum++;
							}
							handler.sendEmptyMessage(PINGLUNFINISH);
						}
					}
				}
			});
		}
	}
	@Override
	public void updateUi(int index) {
		ping1xiaUpdateUi(index);
	}
}
