/*
 * Shows a pull-to-refresh list of recommended users. The cloud function "getExperts" returns a
 * batch of users. getDatas then walks that batch one user at a time, querying each user's three
 * newest photos and building one DarenData row per user. The next user is requested only after the
 * previous query returns. Finishing or failing a batch posts XIALA for a refresh or SHANGLA for a
 * load-more to the handler, which stops the list animation and later clears isLoading. While
 * isLoading is true, touches are swallowed and new requests are ignored.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewDarenItemAdapter;
import com.lorrodex.whysoul.adapter.WSViewMainListItemAdapter;
import com.lorrodex.whysoul.bean.DarenData;
import com.lorrodex.whysoul.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/*
 * 推荐达人列表页面
 */
public class Daren extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * These are the rows behind the adapter; a refresh clears them, while load-more appends to
	 * them.
	 */
	private List<DarenData> datas = new ArrayList<DarenData>();
	private XListView mListView;
	private WSViewDarenItemAdapter adpter;
	private Context context;
	private Button user_back;
    /**
     * Photos must be older than this time. It is reset to now on create and on each refresh.
     */
    private Date lastDate;
    
    /**
     * Holds the current getExperts batch, replaced on each successful call; index is the next
     * entry getDatas will fetch.
     */
    private List<AVObject> experts = new ArrayList<AVObject>();
    /**
     * Cursor holding the objectId of the last user in the latest batch, sent on load-more. With a
     * batch of 5, it is users.get(4)'s id.
     */
    private String objectId = "";
    private int index = 0;
    
    private final int UPDATEVIEWS = 1;
	private final int XIALA = 2;
	private final int SHANGLA = 3;
	/**
	 * Set before every getUsers call and cleared only by delayed runnables in the handler. It also
	 * blocks all touches through dispatchTouchEvent.
	 */
	private boolean isLoading = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daren);
        context = this;
        lastDate = new Date();
		iniViews();
		setDatas();
		// The first load bypasses onRefresh, so the guard is raised here directly.
		isLoading = true;
		getUsers(false);
	}
    
	public void iniViews() {
		((TextView)findViewById(R.id.head_title)).setText("推荐达人");
		mListView = (XListView) findViewById(R.id.listview);
		user_back = (Button) findViewById(R.id.head_back);
    	user_back.setVisibility(View.VISIBLE);
    	
        try {
            // Any failure of this reflective call only prints a stack trace, and the list keeps
            // its default overscroll behaviour.
            Method method = AbsListView.class.getDeclaredMethod("setOverScrollMode", Integer.TYPE);
            method.setAccessible(true);
            method.invoke(mListView, View.OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        
        user_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void setDatas(){
		adpter = new WSViewDarenItemAdapter(context, datas);
		mListView.setAdapter(adpter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				
				if(Tools.isOutNetWork(context)){
					Tools.showToast(context, "网络连接断开，请检查网络。");
				}else{
					Tools.eventTongji(context, "帖子_查看用户");
					
					Intent intent = new Intent(context, WSViewUser_new.class);
					// Rows map to datas at position-1; for example, position 1 opens datas.get(0).
					// Position 0 starts the user screen without a userId extra.
					if(position > 0){
						intent.putExtra("userId", datas.get(position-1).userid);
					}				
					context.startActivity(intent);
				}
			}
		});
	}
	
    public void getUsers(final boolean loadMore){
		Map<String,Object> params = new HashMap<String,Object>();
		// A refresh sends empty params, while load-more passes the last cursor.
		if(loadMore){
			params.put("objectId",objectId);
		}
		AVCloud.callFunctionInBackground(
				"getExperts", 
				params,  
				new FunctionCallback<Object>(){
					 @Override
					 public void done(Object obj,
					  AVException e) {
						// The result is treated as a list of maps. An error, a null result or an
						// empty list all take the "no more data" path.
						if(e == null && obj != null && ((List<?>) obj).size() > 0){
							experts.clear();
							ArrayList<Map<String,Object>> users = (ArrayList<Map<String,Object>>)obj;
							for(int i = 0;i<users.size();i++){
								AVObject user = new AVObject();
								AVUtils.copyPropertiesFromMapToAVObject(users.get(i),user);
								if(i == users.size()-1){
									objectId = users.get(i).get("objectId").toString();
								}
								experts.add(user);
							}
							// The index is reset so getDatas starts at the first user of the new
							// batch.
							index = 0;
							getDatas(loadMore);
						}else{
							Toast.makeText(context, "没有更多数据！", Toast.LENGTH_LONG).show();
							if(!loadMore){
								// arg1 0 tells the handler that no rows were added.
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
	
	public void getDatas(final boolean loadMore){
		final AVObject user = experts.get(index);
		if(user != null){
			// The photo query, and with it the next step of the chain, runs only when the user's
			// data is not yet available.
			if(!user.isDataAvailable()){
				// Creates a _User pointer with the same id, used as the owner constraint and as
				// the row's userid.
				final AVObject owner = AVObject.createWithoutData("_User", user

		.getObjectId());
				if(owner != null){
					AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
					// At most three photos are fetched, matching the three thumbnail slots below.
					query.setLimit(3);
					query.include("imageFile");
					query.whereEqualTo("deleted", false);
					query.whereEqualTo("owner", owner);
					// Because lastDate is fixed at refresh time, photos created after that moment
					// are excluded.
					query.whereLessThan("createdAt", lastDate);
					query.addDescendingOrder("createdAt");

					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> postList,
								AVException e) {
							if(e == null && postList != null){
								DarenData data = new DarenData();
								AVFile file = user.getAVFile("avatar");
								if(file != null){
									data.headUrl = file.getThumbnailUrl(false, 60, 60);
								}
								data.meili = String.valueOf(user.getInt("scoresSum"));
								data.name = user.getString("nickname");
								data.content = user.getString("introduction");
								data.userid = owner.getObjectId();
								// A slot is filled only if that many photos came back. For
								// example, with 2 photos, imgurl3 stays unset.
								AVFile img1File = postList.size() > 0 ? postList.get(0).getAVFile("imageFile") : null;
								if(img1File != null){
									data.imgurl1 = img1File.getThumbnailUrl(false, 106, 110);
								}
								AVFile img2File = postList.size() > 1 ? postList.get(1).getAVFile("imageFile") : null;
								if(img2File != null){
									data.imgurl2 = img2File.getThumbnailUrl(false, 106, 110);
								}
								AVFile img3File = postList.size() > 2 ? postList.get(2).getAVFile("imageFile") : null;
								if(img3File != null){
									data.imgurl3 = img3File.getThumbnailUrl(false, 106, 110);
								}
								datas.add(data);
								adpter.notifyDataSetChanged();
								index++;
								// With a batch of 10, the tenth successful callback brings index
								// to 10 and ends the batch. arg1 10 marks that rows were added.
								if(index == experts.size()){
									if(!loadMore){
										Message msg = new Message();
										msg.what = XIALA;
										msg.arg1 = 10;
										handler.sendMessage(msg);
									}else{
										Message msg = new Message();
										msg.what = SHANGLA;
										msg.arg1 = 10;
										handler.sendMessage(msg);
									}
								}else{
									// Chaining through callbacks keeps the photo queries strictly
									// sequential.
									getDatas(loadMore);
								}
							}else{
								// A failed query ends the whole batch, and users after this one
								// are not fetched.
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
			}
		}
	}
    
	/** 
	 *停止刷新，添加对象后调用此方法 
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.setRefreshTime("刚刚");
	}
	
	/** 
	 *加载完成，添加对象后调用此方法 
	 */
	private void onLoadMoreFinish() {
			mListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		}else{
			if(isLoading)
			{
				Log.w("重复加载", "正在加载，不能重复加载。");
			}
			else{
				Log.w("重复加载", "开始加载。");
				isLoading = true;
				
				// The list is cleared and reloaded after a 500 ms delay, with lastDate reset to
				// now.
				handler.postDelayed(new Runnable(){
					public void run() {
						datas.clear();
						adpter.notifyDataSetChanged();
						lastDate = new Date();
						getUsers(false);
					}
				}, 500);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoadMoreFinish();
		}else{
			if(isLoading)
			{
				Log.w("重复加载", "正在加载，不能重复加载。");
			}
			else{
				Log.w("重复加载", "开始加载。");
				isLoading = true;
				// A zero delay still defers getUsers to a later pass of the main loop.
				handler.postDelayed(new Runnable(){
					public void run() {
						getUsers(true);
					}
				}, 0);
			}
		}
	}
	
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPDATEVIEWS:
				adpter.notifyDataSetChanged();
				break;
			case XIALA:
				if(msg.arg1 > 0)
				{
					// arg1 of exactly 3 rebuilds the adapter and resets the static update indices
					// of WSViewMainListItemAdapter; other positive values only notify.
					if(msg.arg1 == 3)
					{
						WSViewMainListItemAdapter.updateIndex = 0;
						WSViewMainListItemAdapter.updateIndex_last = 1;
						
						adpter = new WSViewDarenItemAdapter(context, datas);
						mListView.setAdapter(adpter);
					}
					else{
						adpter.notifyDataSetChanged();
					}
				}
				
				// isLoading is cleared 3 s after a refresh finishes, or 1 s after load-more.
				// Touches and new requests stay blocked during that gap.
				handler.postDelayed(new Runnable(){  
		            public void run() {
		            	isLoading = false;
		            	Log.w("重复加载", "加载完成，修改状态。");
		            }  
		        }, 3000);
				onLoad();
				break;
			case SHANGLA:
				if(msg.arg1 > 0)
					adpter.notifyDataSetChanged();
				handler.postDelayed(new Runnable(){  
		            public void run() {
		            	isLoading = false;
		            	Log.w("重复加载", "加载完成，修改状态。");
		            }  
		        }, 1000);
				onLoadMoreFinish();
				break;
			}

		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true consumes the event, so nothing on screen responds while a load is in
		// progress.
		if(isLoading)
			return true;
	    return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Tools.Resume and Tools.Pause bracket this screen's visible time under the same page
		// name.
		Tools.Resume(this, "推荐达人页");
	}
	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "推荐达人页");
	}
}
