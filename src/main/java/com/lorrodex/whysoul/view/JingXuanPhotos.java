/*
 * Shows a pull-to-refresh list of selected photos, fetched in pages from the cloud function
 * getSelectedPhotos and then filled in one photo at a time with its full Photo record and its
 * comments. getJingxuanData fetches a page and hands it to getPinglunData. getPinglunData walks
 * the page by the shared index field and appends a WSMainListItemBean to datas for each photo,
 * posting XIALA or SHANGLA to the handler after the third photo and after the last. The handler
 * builds or refreshes the adapter, stops the list's header or footer, and later clears isLoading,
 * which gates new loads and swallows touches. The delete and rating callbacks edit datas in place
 * and post PINGLUNFINISH to redraw the list.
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

/**
 * 精选图片
 */
public class JingXuanPhotos extends BaseActivity implements XListView.IXListViewListener,DelPhotoInterface,View.OnClickListener,PingfenInterface
{
	private XListView mListView = null;
	private Context context = null;
	/**
	 * Current page only: replaced on every getSelectedPhotos reply, while datas keeps growing
	 * across load-more pages.
	 */
	private List<AVObject> avobjectList=new ArrayList<AVObject>();//精选返回的数据对象
	
	/**
	 * Reset to 0 for each page and equal to avobjectList.size() once the page is done, which is
	 * how the handler knows the walk has finished.
	 */
	private int index= 0;//listview专用对象，标记请求前n条看是否已全部填充到listview
	
	/**
	 * Message codes for handler: XIALA ends a pull-to-refresh, SHANGLA ends a load-more,
	 * PINGLUNFINISH only redraws, LIST2SELECT scrolls to a row.
	 */
	private final int XIALA=1;
	private final int SHANGLA=2;
	private final int PINGLUNFINISH=3;
	private final int LIST2SELECT=4;

	/**
	 * Cleared only by the handler's delayed runnables; while true, onRefresh and onLoadMore refuse
	 * to start and dispatchTouchEvent drops every touch.
	 */
	private boolean isLoading = false;//是否正在加载
	/**
	 * Paging cursor sent to the cloud function: null on the first load, empty after a
	 * pull-to-refresh, otherwise the objectId of the last photo of the previous page.
	 */
	private String photoId;//首页图片编号，从此图片开始查找精选图
	private WSViewMainListItemAdapter adapter = null;
	private List<WSMainListItemBean> datas = new ArrayList<WSMainListItemBean>();
	private String fromClass = "";
	/**
	 * Created without a Looper on the activity's thread, so messages sent from the cloud callbacks
	 * are handled on the UI thread, where the list and adapter are touched.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case XIALA:
				// arg1 is the number of photos processed so far in this page; 0 means nothing new
				// arrived.
				if(msg.arg1>0)
				{
					// The early message of a refresh carries at most 3, so the adapter is rebuilt
					// over datas with its static update indices reset; the later message for the
					// rest of the page only notifies. Example: a page of 5 sends arg1=3 (new
					// adapter), then arg1=5 (notify); a page of 2 sends only arg1=2.
					if (msg.arg1 <= 3)
					{
						// 下拉刷新,修改下标
						WSViewMainListItemAdapter.updateIndex=0;
						WSViewMainListItemAdapter.updateIndex_last=1;
						adapter = new WSViewMainListItemAdapter(context,
								datas, JingXuanPhotos.this, mListView);
						adapter.setDelPhotoInterface(JingXuanPhotos.this);
						mListView.setAdapter(adapter);
					} else
					{
						// 下拉刷新，通知视图视图更新
						adapter.notifyDataSetChanged();
					}
				}
				// The release waits a further 3 s, so touches and new loads stay blocked a little
				// past the end of the page; onLoad still closes the header at once.
				if (index == avobjectList.size())// 前3张先显示时评论还没取完，取完才能再加载
				handler.postDelayed(new Runnable() {
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 3000);
				onLoad();
				break;
				
			case SHANGLA:
				// SHANGLA never creates the adapter; it is null until a refresh page has reached
				// the list.
				if ((adapter != null) && (msg.arg1 > 0)) {
					adapter.notifyDataSetChanged();
				}
				// Same end-of-page check as XIALA but with a 1 s delay, then the footer is
				// stopped.
				if (index == avobjectList.size())
				handler.postDelayed(new Runnable() {
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 1000);
				onLoadMoreFinish();
				break;
				
			case PINGLUNFINISH:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
				
			case LIST2SELECT:
				// This local index shadows the field; it is the target row taken from msg.obj.
				final int index=(Integer) msg.obj;
				mListView.post(new Runnable() {
		            @Override
		            public void run() {
		            	mListView.requestFocus();
		                mListView.setSelection(index);
		                mListView.setSelected(true);
		            }
		        });
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingxuan_photos);
		context = this;
		mListView = (XListView) findViewById(R.id.listview);
		

		try 
	    {
	        // setOverScrollMode is looked up and invoked through reflection; if that fails, the
	        // exception is only printed and the list keeps its default over-scroll behaviour.
	        Method method = AbsListView.class.getDeclaredMethod("setOverScrollMode", int.class);
	        method.setAccessible(true);
	        method.invoke(mListView, View.OVER_SCROLL_NEVER);
	    }
	    catch (Exception e) 
	    {
		    e.printStackTrace();
	    }
		// XListView刷新的参数
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		
		// Marked busy before the first fetch, so a pull gesture can't start a second one and
		// touches are ignored until the first page has been walked.
		isLoading = true;
		getJingxuanData(false);//从第一张图片查询  精选图      否是加载更多
		
		WSViewPinLunAll.setPinfenInterface(this);
		
		// The caller's row is sent shifted by one as a LIST2SELECT message 3 s later; with no
		// extra, index defaults to 0 and position 1 is selected.
		int index=getIntent().getIntExtra("index", 0);
		Message msg=new Message();
		msg.what=LIST2SELECT;
		msg.obj=index+1;
		handler.sendMessageDelayed(msg, 3000);
		
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText("今日精选");
		
		user_back = (Button)findViewById(R.id.head_back);
		user_back.setVisibility(View.VISIBLE);
		
		user_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				JingXuanPhotos.this.finish();
			}
		});
	}
	private Button user_back;

	

	/**
	 * 获取精选图片
	 * 
	 */
	private void getJingxuanData(final boolean isLoadmore)
	{
		Map<String, Object>params = new HashMap<String, Object>();
		params.put("photoId", photoId);
		AVCloud.callFunctionInBackground("getSelectedPhotos", params, new FunctionCallback<Object>()
		{
			public void done(Object object, AVException e)
			{
				if(e==null)
				{
					// The reply is cast to a list of maps, one per photo, and each map is copied
					// into a fresh AVObject.
					ArrayList<Map<String , Object>> photos = (ArrayList<Map<String , Object>>)object;
					
					List<AVObject> postList=new ArrayList<AVObject>();
					for(int i=0;i<photos.size();i++){
						AVObject photo = new AVObject();
						AVUtils.copyPropertiesFromMapToAVObject(photos.get(i), photo);
						postList.add(photo);
					}
					// A non-empty page replaces avobjectList, moves the cursor to its last photo
					// and restarts the walk at index 0.
					if (postList != null && postList.size() > 0)
					{
						// 当有数据的时候就刷新
						avobjectList.clear();
						avobjectList.addAll(postList);
						
						photoId=avobjectList.get(avobjectList.size()-1).getObjectId();
						index=0;
						//获取详细信息（平论）
						getPinglunData(isLoadmore);
					} else
					{
						// An empty page still sends XIALA or SHANGLA with arg1 0, so the header or
						// footer closes; isLoading is then released only if index already equals
						// the old list size.
						Toast.makeText(context, "没有更多数据！", Toast.LENGTH_LONG).show();
						if(!isLoadmore)
						{
							Message msg=new Message();
							msg.what=XIALA;
							msg.arg1=0;
							handler.sendMessage(msg);
						}
						else
						{
							Message msg=new Message();
							msg.what=SHANGLA;
							msg.arg1=0;
							handler.sendMessage(msg);
						}
					}

				}
				else
				{
					// 出错也要结束这次加载，否则isLoading一直为true
					Message msg=new Message();
					msg.what=isLoadmore ? SHANGLA : XIALA;
					msg.arg1=0;
					handler.sendMessage(msg);
				}
			}
		});
		
	}
	
	private void getPinglunData(final boolean isLoadmore)
	{
		// Handles one photo per call; the next call is made from inside the comment callback, so
		// photos are filled in order and datas follows the page order.
		final AVObject tempobjects=avobjectList.get(index);
		if(tempobjects.isDataAvailable()==false)
		{
			// The first query reloads the Photo by objectId with its image file, owner and owner
			// avatar included.
			AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
			query.include("imageFile");
			query.include("owner");
			query.include("owner.avatar");
			query.limit(1);
			query.whereEqualTo("objectId", tempobjects.getObjectId());
			
			query.findInBackground(new FindCallback<AVObject>()
			{
				public void done(List<AVObject> objects, AVException e)
				{
					if (e == null && objects.size() > 0)
					{	
						final AVObject photo=objects.get(0);
						// The second query loads every comment on that photo not flagged deleted,
						// with score, author, the replied-to comment and that comment's score and
						// author included.
						AVQuery<AVObject> query = new AVQuery<AVObject>("Comment");  
						query.include("score");
						query.include("author");
						query.include("author.avatar");
						query.include("replyComment");
						query.include("replyComment.score");
						query.include("replyComment.author");
						query.include("replyComment.author.avatar");
						query.whereEqualTo("photo", photo);
						query.whereNotEqualTo("deleted", true);
						query.findInBackground(new FindCallback<AVObject>() {
						    @Override
						    public void done(List<AVObject> pinglunobjects, AVException e) {
						    	// A failed comment query gives null here: the photo is left out of
						    	// datas, but index still advances and the walk goes on.
						    	if(pinglunobjects!=null)
						    	{
						    		WSMainListItemBean data=new WSMainListItemBean();
									data.setObject(photo);	
									data.setPinglun(pinglunobjects);
									
									data.setGridIndex(0);
									
									//分享数量
									data.setShareCounts(photo.getInt("sharesCount"));
									
									data.pinglunNum = photo.getInt("commentsCount");
									
									datas.add(data);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
						    	}
								index++;
								
								// Reports to the handler at most twice per page: after the third
								// photo, so the first rows show early, and after the last; on a
								// page of 3 or fewer the two coincide.
								if(index==3||index==avobjectList.size())
								{
									//全部刷新到listview
									if(!isLoadmore)//刷新第一页
									{
										Message msg=new Message();
										msg.what=XIALA;
										msg.arg1=index;
										handler.sendMessage(msg);
									}
									else//刷新第一页后的
									{
										Message msg=new Message();
										msg.what=SHANGLA;
										msg.arg1=index;
										handler.sendMessage(msg);
									}
								}
								if(index<avobjectList.size())
								{
									getPinglunData(isLoadmore);
								}
								
						    }
						});
					}	
					else
					{
						// 这张图取不到（出错或已删除）：跳过它，接着取下一张
						avobjectList.remove(index);
						if(index<avobjectList.size())
						{
							getPinglunData(isLoadmore);
						}
						else
						{
							Message msg=new Message();
							msg.what=isLoadmore ? SHANGLA : XIALA;
							msg.arg1=index;
							handler.sendMessage(msg);
						}
					}
				}
			});	
		}
	}
	
	// 下拉刷新
	@Override
	public void onRefresh()
	{
		// Refused when offline, with the header closed at once, or while a load runs; otherwise,
		// after 500 ms, datas is emptied, the cursor is set to empty and page one is fetched.
		if(Tools.isOutNetWork(context)==true)
		{
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		}
		else if (isLoading) {
			Log.w("重复加载", "正在加载，不能重复加载。");
		} else {
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			
			handler.postDelayed(new Runnable() {
				public void run() {
					datas.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					photoId="";
					getJingxuanData(false);//从第一张图片查询  精选图      否是加载更多
				}
			}, 500);
		}
	}

	// 加载更多
	@Override
	public void onLoadMore()
	{
		// Same guards as onRefresh; load-more keeps datas and continues from the cursor left by
		// the previous page.
		if(Tools.isOutNetWork(context)==true)
		{
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoadMoreFinish();
		}
		else if (isLoading) {
			Log.w("重复加载", "正在加载，不能重复加载。");
		} else {
			Log.w("重复加载", "开始加载。");
			isLoading = true;
			
			handler.postDelayed(new Runnable() {
				public void run() {
					getJingxuanData(true);//从上次最后一张图片继续查询精选图
				}
			}, 0);
		}
	} 

	// 停止刷新
	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}

	private void onLoadMoreFinish()
	{
		mListView.stopLoadMore();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While isLoading is true every touch is consumed, so rows can't be tapped or scrolled
		// while datas and the adapter are changing.
		if(isLoading){
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "今日精选");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "今日精选");
	}

	@Override
	public void updateMainUi(int index) {
		fromClass="";
		deletePhotoUi(index);
	}

	/**
	 * 删除图片
	 */
	public void deletePhotoUi(int index) {
		// index must be a valid position in datas; the removal is redrawn through PINGLUNFINISH.
		if (datas != null && datas.size() > 0) {
			datas.remove(index);
			handler.sendEmptyMessage(PINGLUNFINISH);			
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void updateUi(int index) 
	{
		ping1xiaUpdateUi(index);
	}
	
	/**
	 * 跟新评论
	 * @param index
	 */
	public void ping1xiaUpdateUi(final int index)
	{
		Date lastDate=new Date();
		int seconds=lastDate.getSeconds();
		seconds+=10;
		lastDate.setSeconds(seconds);
		
		// Positions past the end of datas are ignored; the comments are refetched through
		// getCommentsIncludeReply as a first page, with isFirst true and an empty createdAt.
		if (datas.size() > index) 
		{
			final AVObject tempobjects = datas.get(index).getObject();
			
			Map<String, Object>params = new HashMap<String, Object>();
			params.put("photoId", tempobjects.getObjectId());
			params.put("isFirst", true);
			params.put("createdAt", "");	
			AVCloud.callFunctionInBackground("getCommentsIncludeReply", params, new FunctionCallback<Object>()
			{
				public void done(Object object, AVException e)
				{
					if(e==null)
					{
						ArrayList<Map<String , Object>> comments = (ArrayList<Map<String , Object>>)object;
						if(comments!=null&&comments.size()>0)
						{
							List<AVObject> postList=new ArrayList<AVObject>();
							for(int i=0;i<comments.size();i++) {
								AVObject comment = new AVObject();
								AVUtils.copyPropertiesFromMapToAVObject(comments.get(i), comment);
								postList.add(comment);
							}
							// datas is checked again because it can shrink through a delete while
							// the call is in flight; an empty or failed reply leaves the item
							// unchanged. The share count comes from the photo object already held,
							// not from this reply.
							if (datas.size() > 0&&datas.size() > index) {
								datas.get(index).setPinglun(postList);	
								datas.get(index).setShareCounts(tempobjects.getInt("sharesCount"));
							}
		
							handler.sendEmptyMessage(PINGLUNFINISH);
						}
					}
				}
			});
			
		}
	}
	
}
