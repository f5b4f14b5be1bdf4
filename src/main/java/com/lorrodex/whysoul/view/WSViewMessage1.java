package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVStatusQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.AVUtils;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.adapter.SystemMessageAdapter;
import com.lorrodex.whysoul.adapter.WSViewMessageListAdapter;
import com.lorrodex.whysoul.bean.SystemMessageData;
import com.lorrodex.whysoul.bean.WSTopic;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WSViewMessage1 extends BaseActivity implements View.OnClickListener {

	private Context context;
	
	// messageId of the last loaded system message; 1 means there is nothing older
	private int maxId=-1;
	private List<SystemMessageData> systemDatas=new ArrayList<SystemMessageData>();
	private ListView xitongListview;
	private SystemMessageAdapter systemadapter=null;
	
	private final int UPDATESYSTEMMESSAGELISTVIEW=10;
	private final int XIALA=11;
	private final int SHANGLA=12;
	private final int HIDELEFTHONGDIAN=13;
	private final int SETTOPLINE=14;
	private final int SCROLL=15;

	private RelativeLayout left_re;
	private RelativeLayout right_re;
	private RelativeLayout dongtai_re;
	private ImageView left_tip;
	private ImageView right_tip;
	private int select=1;
	private ListView hudongListview;
	private List<AVObject> hudongDatas=new ArrayList<AVObject>();
	private WSViewMessageListAdapter hudongadapter;
	private PullToRefreshScrollView scrollview;
	private ImageView pinglun_hongdian,hudong_hongdian;
	private RelativeLayout hudong_re;
	private boolean isLoading=false;
	private Date hudonglastDate;
	private RelativeLayout firstpageBtn=null;
	private RelativeLayout topicBtn=null;
	private RelativeLayout cameraBtn=null;
	private RelativeLayout messageBtn=null;
	private RelativeLayout UserBtn=null;
	private RelativeLayout noxitongre=null;
	private RelativeLayout xitong_re=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_lay);
		context=this;
		hudonglastDate=new Date();
		iniViews();
		iniDatas();
	}
	
	public void iniViews(){
		noxitongre=(RelativeLayout) this.findViewById(R.id.noxitongre);
		dongtai_re=(RelativeLayout) this.findViewById(R.id.dongtai_re);
		left_re=(RelativeLayout) this.findViewById(R.id.left_re);
		left_tip=(ImageView) this.findViewById(R.id.left_tip);
		right_re=(RelativeLayout) this.findViewById(R.id.right_re);
		right_tip=(ImageView)this.findViewById(R.id.right_tip);
		xitongListview=(ListView)this.findViewById(R.id.xitongListview);
		hudongListview=(ListView) this.findViewById(R.id.pinglun_listview);
		scrollview=(PullToRefreshScrollView)this.findViewById(R.id.scrollview);
		pinglun_hongdian=(ImageView) this.findViewById(R.id.pinglun_hongdian);
		hudong_hongdian=(ImageView)this.findViewById(R.id.hudong_hongdian);
		hudong_re=(RelativeLayout)this.findViewById(R.id.hudong_re);
		
		firstpageBtn=(RelativeLayout) findViewById(R.id.tear1);
		topicBtn=(RelativeLayout) findViewById(R.id.tear2);
		messageBtn=(RelativeLayout) findViewById(R.id.tear3);
		cameraBtn=(RelativeLayout) findViewById(R.id.mid_user);
		UserBtn=(RelativeLayout) findViewById(R.id.tear4);
		xitong_re=(RelativeLayout)findViewById(R.id.xitong_re);
		
		TextView txt_title=(TextView) findViewById(R.id.head_title);
		txt_title.setText("消息");
	}
	
	public void iniDatas(){
		systemadapter=new SystemMessageAdapter(context, systemDatas);
		xitongListview.setAdapter(systemadapter);
		xitongListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SystemMessageData sData=(SystemMessageData) view.getTag(R.id.tag_pl_all_head_img);
				if(sData!=null){
					String type=sData.type;
					if (type.equals("webPage")) {
						dealWebPage(sData);
					}else if (type.equals("_User")) {
						dealUser(sData);
					}else if (type.equals("Topic")) {
						dealTopic(sData);
					}else if (type.equals("Photo")) {
						dealPhoto(sData);
					}
				}
				
			}
			
		});
		firstpageBtn.setOnClickListener(this);
		topicBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		UserBtn.setOnClickListener(this);
		left_re.setOnClickListener(this);
		right_re.setOnClickListener(this);
		hudong_re.setOnClickListener(this);
		scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (Tools.isOutNetWork(context)) {
					Tools.showToast(context, "网络连接断开，请检查网络。");
					scrollview.onRefreshComplete();
				}else{
					if (isLoading) {
						Log.w("重复加载", "正在加载，不能重复加载。");
					}else {
						Log.w("重复加载", "开始加载。");
						isLoading=true;
						handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								if (select==1) {
									maxId=-1;
									systemDatas.clear();
									getXitongMessage(true,false);
								}else{
									hudonglastDate=new Date();
									hudongDatas.clear();
									getData(false);
								}
								
							}}, 500);
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (Tools.isOutNetWork(context)) {
					Tools.showToast(context, "网络连接断开，请检查网络。");
					scrollview.onRefreshComplete();
				}else{
					if (isLoading) {
						Log.w("重复加载", "正在加载，不能重复加载。");
					}else {
						Log.w("重复加载", "开始加载。");
						isLoading=true;
						handler.postDelayed(new Runnable(){

							@Override
							public void run() {
								if (select==1) {
									getXitongMessage(false,true);
								}else{
									getData(true);
								}
								
							}}, 0);
					}
				}
			}});
		initIndicator();
		showXitongHongdian();
		dongtaiHongdian();
		hudongListview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				Tools.writeSpStr(Contants.PINGLUNFLAG, "1", context);
				pinglun_hongdian.setVisibility(View.GONE);
				
				String hudongFlag=Tools.readSpStr(Contants.HUDONGFLAG, "0", context);
				if (hudongFlag.equals("1")) {
					right_tip.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		Tools.changeTear(4, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
	}
	
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATESYSTEMMESSAGELISTVIEW:
				systemadapter.notifyDataSetChanged();
				Tools.setListViewHeightBasedOnChildren(xitongListview);
				break;
			case XIALA:
				if(select==1){
					systemadapter.notifyDataSetChanged();
					if(xitongListview!=null){
						Tools.setListViewHeightBasedOnChildren(xitongListview);
					}
				}else{
					if(msg.arg1>0){
						if(msg.arg1>0){
							hudongadapter=new WSViewMessageListAdapter(context, hudongDatas);
							hudongListview.setAdapter(hudongadapter);
						}
						Tools.setListViewHeightBasedOnChildren(hudongListview);
					}
					ScrollView sv=scrollview.getRefreshableView();
					sv.smoothScrollTo(0, 0);
				}
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						isLoading=false;
						Log.w("重复加载", "加载完成，修改状态。");
					}}, 1000);
				scrollview.onRefreshComplete();
				break;
			case SHANGLA:
				if(select==1){
					if(msg.arg1>0){
						systemadapter.notifyDataSetChanged();
						Tools.setListViewHeightBasedOnChildren(xitongListview);
					}
				}else{
					if(msg.arg1>0){
						hudongadapter.notifyDataSetChanged();
						Tools.setListViewHeightBasedOnChildren(hudongListview);
					}
				}
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						isLoading=false;
						if(maxId>1){
							noxitongre.setVisibility(View.GONE);
						}else{
							noxitongre.setVisibility(View.VISIBLE);
						}
						noxitongre.invalidate();
						handler.sendEmptyMessageDelayed(SCROLL, 300);
						Log.w("重复加载", "加载完成，修改状态。");
					}}, 1000);
				scrollview.onRefreshComplete();
				break;
			case HIDELEFTHONGDIAN:
				left_tip.setVisibility(View.GONE);
				break;
			case SETTOPLINE:
				break;
			case SCROLL:
				if (maxId<=1) {
					scrollview.getRefreshableView().fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initIndicator() {
		ILoadingLayout startLabels = scrollview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));// 刷新时
		startLabels.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = scrollview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(R.string.xlistview_header_hint_normal));
		endLabels.setRefreshingLabel(getResources().getString(R.string.xlistview_header_hint_loading));
		endLabels.setReleaseLabel(getResources().getString(R.string.xlistview_header_hint_ready));
	}
	
	public void dealWebPage(SystemMessageData sData){
		String url=sData.url;
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(it);
	}
	
	public void dealUser(SystemMessageData sData){
		AVObject userObj=sData.obj;
		Intent intent=new Intent(context,WSViewUser_new.class);
		intent.putExtra("userId", userObj.getObjectId());
		context.startActivity(intent);
	}
	
	public void dealTopic(SystemMessageData sData){
		Intent intent=new Intent();
		intent.setClass(context, WsViewTipDetail.class);
		AVObject obj=sData.obj;
		WSTopic item1=new WSTopic();
		item1.setCount(obj.getInt("photosCount"));
		item1.setTitle(obj.getString("name"));
		WsViewTipDetail.setTopicList(item1,obj);
		context.startActivity(intent);
	}
	
	public void dealPhoto(SystemMessageData sData){
		
		final AVObject temp = AVObject.createWithoutData("Photo", sData.obj.getObjectId());
		temp.fetchInBackground("deleted",new GetCallback<AVObject>() {
			
			@Override
			public void done(AVObject avobject, AVException avexception) {
				if(avexception==null){
					boolean flag=avobject.getBoolean("deleted");
					if(flag){
						Tools.showToast(context, "该图片已经被删除!");
					}else{
						Intent intent = new Intent(context, WSViewPinLunAll.class);
						intent.putExtra("objectid",temp.getObjectId());
						intent.putExtra("index",0);
						intent.putExtra("from","anniu");
						WSViewPinLunAll.setPhoto(temp);
						context.startActivity(intent);
					}
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.tear1:
			Tools.changeTear(1, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			finish();
			break;
		case R.id.tear2:
			Tools.changeTear(2, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, WSViewTips.class);
			startActivity(intent);
			finish();
			
			break;
		case R.id.tear3:
			Tools.changeTear(4, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			break;
		case R.id.tear4:
			Tools.changeTear(5, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, WSViewUser_new.class);
			startActivity(intent);
			finish();
			break;
		case R.id.left_re:
			select=1;
			left_re.setBackgroundResource(R.drawable.message_select_left_bg);
			right_re.setBackgroundResource(R.drawable.right_unselect_bg);
			xitong_re.setVisibility(View.VISIBLE);
			dongtai_re.setVisibility(View.GONE);
			break;
		case R.id.right_re:
			select=2;
			dongtaiHongdian();
			left_re.setBackgroundResource(R.drawable.left_whilte);
			right_re.setBackgroundResource(R.drawable.right_yellow);
			xitong_re.setVisibility(View.GONE);
			dongtai_re.setVisibility(View.VISIBLE);
			if(hudongDatas.size()<=0){
				getData(false);
			}else{
				ScrollView sv=scrollview.getRefreshableView();
				sv.smoothScrollTo(0, 0);
			}
			break;
		case R.id.hudong_re:
			Tools.writeSpStr(Contants.HUDONGFLAG, "1", context);
			hudong_hongdian.setVisibility(View.GONE);
			String pinglunFlag=Tools.readSpStr(Contants.PINGLUNFLAG, "0", context);
			if (pinglunFlag.equals("1")) {
				right_tip.setVisibility(View.GONE);
			}
			intent.setClass(this, Hudong.class);
			startActivity(intent);
			break;
		case R.id.mid_user:
			Tools.changeTear(3, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
			intent.setClass(context, DemoEntryActivity.class);
			WSViewCammer2.setJoinTopic(null);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void getXitongMessage(final boolean isFirst,final boolean flag){
		Map<String,Object> params = new HashMap<String,Object>();
		if(maxId==1){
			Tools.showToast(context, "没有更多数据!");
			if (!flag) {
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
		}else{
			if(!isFirst){
				if(maxId>1){
					maxId=maxId-1;
					params.put("maxId", maxId);
				}
			}
			AVCloud.callFunctionInBackground("fetchSystemStatus", params, new FunctionCallback<Object>() {
				
				@Override
				public void done(Object obj, AVException e) {
					if(e==null&&obj!=null){
						ArrayList<Map<String,Object>> comments=(ArrayList<Map<String, Object>>) obj;
						for(int i=0;i<comments.size();i++){
							Map<String,Object> map=comments.get(i);
							SystemMessageData data=new SystemMessageData();
							if(map.containsKey("type")){
								data.type=String.valueOf(map.get("type"));
							}
							if(map.containsKey("url")){
								data.url=String.valueOf(map.get("url"));
							}
							if(map.containsKey("text")){
								data.text=String.valueOf(map.get("text"));
							}
							if(map.containsKey("messageId")){
								data.messageId=(Integer) map.get("messageId");
							}
							if(map.containsKey("photoUrl")){
								data.photoUrl=String.valueOf(map.get("photoUrl"));
							}
							if(map.containsKey("createdAt")){
								data.createdAt=String.valueOf(map.get("createdAt"));
							}
							AVObject tempobj=null;
							if(map.containsKey("sender")){
								tempobj=new AVObject();
								Map<String, Object> tempMap=(Map<String, Object>) map.get("sender");
								if(tempMap!=null){
									AVUtils.copyPropertiesFromMapToAVObject(tempMap, tempobj);
								}else{
									tempobj=null;
								}
							}
							data.sender=tempobj;
							
							
							tempobj=null;
							if(map.containsKey("obj")){
								tempobj=new AVObject();
								Map<String, Object> tempMap=(Map<String, Object>) map.get("obj");
								if(tempMap!=null){
									AVUtils.copyPropertiesFromMapToAVObject(tempMap, tempobj);
								}else{
									tempobj=null;
								}
							}
							data.obj=tempobj;
							if(i==comments.size()-1){
								if(map.containsKey("messageId")){
									maxId=(Integer) map.get("messageId");
								}
							}
							systemDatas.add(data);
						}
							
						if (comments.size() == 0) {
								Tools.showToast(context, "没有更多数据!");
								if (!flag) {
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
						} else {
							if (!flag) {
								Message msg = new Message();
								msg.what = XIALA;
								msg.arg1 = UPDATESYSTEMMESSAGELISTVIEW;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = SHANGLA;
								msg.arg1 = UPDATESYSTEMMESSAGELISTVIEW;
								handler.sendMessage(msg);
							}
						}
					}else{
						Message msg = new Message();
						msg.what = flag ? SHANGLA : XIALA;
						handler.sendMessage(msg);
					}
				}
			});
		}
		
	}
	
	public void getData(final boolean flag) {
		AVStatusQuery query = AVStatus.inboxQuery(AVUser.getCurrentUser(), "ReceiveComment");
		query.setLimit(10);
		query.setSinceId(0);
		
		query.include("comment");
		query.include("comment.score");
		query.include("comment.photo");
		query.include("comment.author");
		query.include("comment.replyComment");
		query.include("comment.replyComment.score");
		query.include("comment.replyComment.author");
		
		query.addDescendingOrder("createdAt");
		query.whereLessThan("createdAt", hudonglastDate);
		
		query.findInBackground(new FindCallback<AVStatus>() {

			@Override
			public void done(List<AVStatus> list, AVException e) {
				if (e == null) {
					// 返回结果正常
					if (list == null || list.size() == 0) {
						Tools.showToast(context, "没有更多数据！");

						if (!flag) {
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

					} else {
						Map<String, Object> map;
						AVObject aVobj;
						for (int i = 0; i < list.size(); i++) {
							map = list.get(i).getData();
							aVobj = (AVObject) map.get("comment");
							hudongDatas.add(aVobj);
						}
						hudonglastDate = list.get(list.size() - 1).getCreatedAt();
						
						if (!flag) {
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
					}
				} else {
					Tools.showToast(context, "加载失败");
					if (!flag) {
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 10;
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
	
	
	public void getSystemMessageCount(){
		Map<String,Object> params = new HashMap<String,Object>();
		AVCloud.callFunctionInBackground("countUnreadSystemStatus", params, new FunctionCallback<Object>() {
			
			@Override
			public void done(Object obj, AVException e) {
				if(e==null){
					int count=(Integer) obj;
					if (count > 0) {
						left_tip.setVisibility(View.VISIBLE);
					}else{
						left_tip.setVisibility(View.GONE);
					}
				}
				
			}
		});
	}
	
	public boolean isInSystemMessageList(int maxid,List<SystemMessageData> list){
		boolean flag=false;
		for(int i=0;i<list.size();i++){
			SystemMessageData data=list.get(i);
			if(maxid==data.messageId){
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	public void showXitongHongdian(){
		Map<String,Object> params = new HashMap<String,Object>();
		AVCloud.callFunctionInBackground("countUnreadSystemStatus", params, new FunctionCallback<Object>() {
			
			@Override
			public void done(Object obj, AVException e) {
				if(e==null){
					int count=(Integer) obj;
					if (count > 0) {
						left_tip.setVisibility(View.VISIBLE);
						Tools.writeSpStr(Contants.SYSTEMMESSAGEFLAG, "0", context);
						handler.sendEmptyMessageDelayed(HIDELEFTHONGDIAN, 2000);
					}else{
						Tools.writeSpStr(Contants.SYSTEMMESSAGEFLAG, "1", context);
						left_tip.setVisibility(View.GONE);
					}
				}
				getXitongMessage(true,false);
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "消息页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "消息页");
	}
	
	public void dongtaiHongdian(){
		String pinglunFlag=Tools.readSpStr(Contants.PINGLUNFLAG, "0", context);
		if (pinglunFlag.equals("0")) {
			pinglun_hongdian.setVisibility(View.VISIBLE);
		}else{
			pinglun_hongdian.setVisibility(View.GONE);
		}
		
		String hudongFlag=Tools.readSpStr(Contants.HUDONGFLAG, "0", context);
		if (hudongFlag.equals("0")) {
			hudong_hongdian.setVisibility(View.VISIBLE);
		}else{
			hudong_hongdian.setVisibility(View.GONE);
		}
		
		if (hudongFlag.equals("1")&&pinglunFlag.equals("1")) {
			right_tip.setVisibility(View.GONE);
		}else{
			right_tip.setVisibility(View.VISIBLE);
		}
	}
	
}
