/*
 * Shows the "_Follower" records that point at a user, newest first, below a dismissible survey
 * banner, with pull-to-refresh and load-more. getFansData queries in pages of up to 50 records
 * older than the lastDate cursor and appends them to datas. It then posts XIALA (refresh) or
 * SHANGLA (load more) to the handler, with arg1 set to 10 when rows arrived and 0 otherwise.
 * isLoading is set by onRefresh and onLoadMore and cleared by the handler, so a second load cannot
 * start while one runs. The target user is the static userinfo set through setUserInfo, or else
 * the current user.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.WSViewSystemTipsItemAdapter;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.maxwin.view.XListView;

public class WSViewSystemTips extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private Context context;
	private XListView mListView;
	WSViewSystemTipsItemAdapter adapter = null;
	/**
	 * True from the start of a refresh or load-more until the handler finishes it; while it is
	 * true, new pull requests are only logged.
	 */
	private boolean isLoading = false;
	
	// 内存中的注册用户信息
	private static AVUser userinfo = null;
	
	List<AVObject> datas = new ArrayList<AVObject>();
	/**
	 * Paging cursor: each query asks for records created strictly before this time, and the cursor
	 * then moves to the oldest record received.
	 */
	Date lastDate;
	
	RelativeLayout head_re ;
	ImageView head_img;
	TextView name;
	TextView content;
	TextView htmlText;
	ImageView closeBtn;
	
	private static final int REFLUSH = 11;
	private static final int LOADMORE = 12;
	
	private static final int XIALA = 14;
	private static final int SHANGLA = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_fans);
		context = this;
		
		lastDate = new Date();
		
		mListView = (XListView)findViewById(R.id.fans_list);
		
		// Turns off the list's overscroll effect by calling setOverScrollMode through reflection;
		// any failure is printed and the list keeps its default.
		try {
	        // 解决 XListView at ListView  setOverScrollMode
	        Method m = AbsListView.class.getDeclaredMethod("setOverScrollMode", int.class);
	        m.setAccessible(true);
	        m.invoke(mListView, View.OVER_SCROLL_NEVER);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		Button backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(this);

		adapter = new WSViewSystemTipsItemAdapter(context, datas);
		mListView.setAdapter(adapter);
		
		
		head_re = (RelativeLayout)findViewById(R.id.head_re);
		
		head_img = (ImageView)findViewById(R.id.head_img);
		
		name = (TextView)findViewById(R.id.name);
		content = (TextView)findViewById(R.id.tips);
		htmlText = (TextView)findViewById(R.id.jumpHtml);
		closeBtn = (ImageView)findViewById(R.id.closeBtn);
		
	
		head_re.setVisibility(View.VISIBLE);
		// Once "close" is stored under this key the banner stays hidden, and both the link and the
		// close button write it, so tapping either removes the banner for good.
		String  result = Tools.readSpStr("system_hongdian_st", "show",context);
		if(result!=null&&result.equals("close")){
			head_re.setVisibility(View.GONE);
		}else{
			head_re.setVisibility(View.VISIBLE);
		}
		head_img.setImageResource(R.drawable.system_first_icon);
		name.setText("小鬼通知助手");
		content.setText("恭喜您被小鬼菌选中，获得“什么鬼APP“有奖调研的参与资格；填写问卷、吐槽几句，就有机会获得神秘奖品，还有可能成为APP第一批达人哦~");
		
		htmlText.getPaint().setStrokeWidth(30);
		htmlText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		htmlText.getPaint().setAntiAlias(true);//抗锯齿
		htmlText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.writeSpStr("system_hongdian_st", "close",context);
				Tools.eventTongji(context, "系统消息_跳转活动页面");
				Uri uri = Uri.parse("http://form.mikecrm.com/f.php?t=hMzWqa");
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				head_re.setVisibility(View.GONE);
				head_re.invalidate();
				Tools.writeSpStr("system_hongdian_st", "close",context);
			}
		});
		
		// First page load; with flag false the result goes through XIALA, which replaces the
		// adapter.
		getFansData(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Tools.eventTongji(context,"消息_系统消息_查看个人");
				
				Intent intent= new Intent();
				intent.setClass(context, WSViewUser_new.class);
				// position counts the XListView header row, so one is subtracted; the tapped
				// record's included "follower" object supplies the user id to open.
				intent.putExtra("userId", datas.get(position-1).getAVObject("follower").getObjectId());
				context.startActivity(intent);
			}
		});
		
		TextView titleTV = (TextView) findViewById(R.id.title);
		
		getIntent().getStringExtra("from");
		
		titleTV.setText("系统消息");
	}

	/**
	 * Must be called before the activity starts in order to show another user's records; onDestroy
	 * resets it, so later screens fall back to the current user.
	 */
	public static void setUserInfo(AVUser user) {
		userinfo = user;
	}
	
	@Override
	protected void onDestroy(){
		userinfo = null;
		super.onDestroy();
	}
	
	public void getFansData(boolean flag) {
		AVUser tempUser;
		if(userinfo != null){
			tempUser = userinfo;
		}else{
			tempUser = User.getCurrentUser();
		}
		
		// 查询关注者数据
		AVQuery<AVObject> followerQuery = new AVQuery<AVObject>("_Follower");
		followerQuery.include("follower");
		// Matches records whose "user" is the target, fetches "follower" inline, sorts newest
		// first and returns at most 50 per request.
		followerQuery = followerQuery.whereEqualTo("user", tempUser);
		followerQuery.limit(50);
		followerQuery.orderByDescending("createdAt");
		followerQuery.whereLessThan("createdAt", lastDate);
		
		followerQuery.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> list, AVException e) {
						// 查询到数据或出错处理（e为null时没出错）
						if (list != null && list.size()>0) {
							datas.addAll(list);
							// The page is sorted descending, so the last element is the oldest; if
							// a page ends at a record created at T, the next load fetches only
							// records created before T.
							lastDate = datas.get(datas.size()-1).getCreatedAt();
							
							if(!flag){
								Message msg = new Message();
								msg.what = XIALA;
								msg.arg1  = 10;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = SHANGLA;
								msg.arg1  = 10;
								handler.sendMessage(msg);
							}
							
							
						} else {
							// An empty list with no error means the end of the data, while a
							// non-null e means the request failed; in both cases arg1 0 tells the
							// handler nothing changed.
							Toast.makeText(context, e == null ? "没有更多数据！" : "加载失败",Toast.LENGTH_LONG).show();
							
							
							if(!flag){
								Message msg = new Message();
								msg.what = XIALA;
								msg.arg1  = 0;
								handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = SHANGLA;
								msg.arg1  = 0;
								handler.sendMessage(msg);
							}
						}
					}
				});
	}
	
	/**
	 * Created on the activity's thread, so the list and adapter updates requested by the query
	 * callback run there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case XIALA:
				if(msg.arg1>0){
					// After a refresh the adapter is rebuilt over datas instead of being notified.
					adapter = new WSViewSystemTipsItemAdapter(context, datas);
					mListView.setAdapter(adapter);
				}
				isLoading = false;
				onLoad();
				break;
			
			case SHANGLA:
				if(msg.arg1>0){
					adapter.notifyDataSetChanged();
				}
				
				// After a load-more, isLoading is cleared only 3000 ms later, so another load-more
				// within three seconds is just logged.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoading = false;
						Log.w("重复加载","加载完成，修改状态。");
					}
				}, 3000);
				
				onLoadMoreFinish();
				break;
			}
			}
		};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// 返回按钮
			this.finish();
		}
	}

	@Override
	public void onRefresh() {
		// With no network the spinner is stopped at once and isLoading is left unchanged.
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoad();
		}else{
			if(isLoading){
				Log.w("重复加载","正在加载，不能重复加载。");
			}else{
				Log.w("重复加载","开始加载。");
				isLoading = true;
				// After 500 ms the cursor is reset to now and the list is emptied before the first
				// page is fetched again.
				handler.postDelayed(new Runnable(){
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
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			onLoadMoreFinish();
		}else{
			if(isLoading){
				Log.w("重复加载","正在加载，不能重复加载。");
			}else{
				Log.w("重复加载","开始加载。");
				isLoading = true;
				// Posted with no delay, so the fetch starts on a later turn of the message loop;
				// flag true sends the result to SHANGLA, which appends.
				handler.postDelayed(new Runnable(){
					public void run() {
						getFansData(true);
					}
				}, 0);
			}
		}
	}
	
	/**
	 * Ends the pull-down animation and labels the last refresh time.
	 */
	private void onLoad() {
		// XListView停止刷新动作
		mListView.stopRefresh();
		// 设置刷新时间为“刚刚”
		mListView.setRefreshTime("刚刚");
	}
	
	private void onLoadMoreFinish(){
		mListView.stopLoadMore();
	}
	
	@Override  
	public void onResume() {  
	    super.onResume();  
	    // Tools.Resume and Tools.Pause receive the same page name.
	    Tools.Resume(WSViewSystemTips.this, "消息页_系统消息页");
	}  
	  
	@Override  
	public void onPause() {  
	    super.onPause();  
		Tools.Pause(WSViewSystemTips.this, "消息页_系统消息页");
	}

}
