/*
 * Binds a ListView of photo posts, where each row shows the owner's avatar and name, the photo,
 * its topic and caption, the average score, counts, and a sliding gallery of comment avatars whose
 * selection decides the comment text shown. getView inflates or reuses a row, then gives an
 * ItemData to SetDataAsyncTask, which builds display values in dealDataByAsyncTask on a background
 * thread and applies them in setUIdata on the UI thread. One Timer posts scrollRunnable through
 * handler every 2.5 seconds to step the gallery of the row at updateIndex, and the touch listeners
 * pause it through mAutoScroll. Clicks route through onClick by view id, using tags set during
 * binding, and delete or report goes through DelListener to cloud functions.
 */
package com.lorrodex.whysoul.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.HeadData;
import com.lorrodex.whysoul.bean.TieziData;
import com.lorrodex.whysoul.bean.UpdateHeadViews;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.bean.WSGridScrollBean;
import com.lorrodex.whysoul.bean.WSMainListItemBean;
import com.lorrodex.whysoul.bean.WSTopic;
import com.lorrodex.whysoul.bean.tieziImg;
import com.lorrodex.whysoul.com.MyGallery;
import com.lorrodex.whysoul.com.WSViewScrollView;
import com.lorrodex.whysoul.interfaces.DelPhotoInterface;
import com.lorrodex.whysoul.picture.FaceScore;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.MyAlertDialog_Del;
import com.lorrodex.whysoul.view.MyAlertDialog_Share;
import com.lorrodex.whysoul.view.WSViewPinLunAll;
import com.lorrodex.whysoul.view.WSViewUser_new;
import com.lorrodex.whysoul.view.WsViewTipDetail;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the row adapter, the shared click listener for every row control, and a touch listener
 * that pauses gallery auto-scroll.
 */
public class WSViewMainListItemAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener{

	/**
	 * Multiplied by the grid index to get the scroll offset in the WS_UPDATE_GRID message.
	 */
	private int itemWidth;
	private Context context;
	/**
	 * Holds the caller's list by reference rather than a copy, so changes made by the caller and
	 * writes made here are seen by both.
	 */
	private List<WSMainListItemBean> list = new ArrayList<WSMainListItemBean>();
	private List<UpdateHeadViews> updateHead = new ArrayList<UpdateHeadViews>();
	/**
	 * handler switches on WS_UPDATE_GRID, WS_UPDATE_DATA, INIXIAOREN and SCROLL, and ignores any
	 * other code.
	 */
	public static final int WS_UPDATE_GRID = 1;
	public static final int WS_UPDATE_DATA = 2;
	public static final int SCROLL = 3;
	public static final int INIDATA = 4;
	public static final int INIXIAOREN = 5;
	public static final int PINGYIXIA = 1106;
	/**
	 * Static, so every adapter instance shares it; scrolling and onTouch use it to pick the single
	 * row whose gallery they act on.
	 */
	public static int updateIndex = 0;
	public static int updateIndex_last = 1;

	public Thread thread;
	/**
	 * Caches decoded photos keyed by thumbnail URL, filled when a load completes; the certificate
	 * click looks photos up here with the same URL.
	 */
	private Map<String, Bitmap> imgMaps = new HashMap<String, Bitmap>();
	/**
	 * Set to 2 when a grid cell is chosen in onItemClick and back to 0 after the WS_UPDATE_GRID
	 * scroll runs.
	 */
	private int gridViewStatus = 0;
	public WSViewScrollView HSV;
	public AssetManager assetManager;
	TextView dianzan;
	/**
	 * Shared scratch index written by dealDataByAsyncTask and getSelfDianzan; it holds whichever
	 * row wrote last.
	 */
	int currentSelect = 0;
	private boolean isFirstIn;

	private MyAlertDialog_Del del_dialog =null;
	/**
	 * Set by the more button before its dialog opens, then read by DelListener to choose between
	 * deleting and reporting.
	 */
	private boolean isDelPhoto =true;

	Date preTimes = new Date();

	private View.OnClickListener shareOnClickListener = null;
	public MyAlertDialog_Share dialog_share =null;
	private boolean isScrolling = false;
	int mStart = 0, mEnd = 0;

	public List<tieziImg> URLS = new ArrayList<tieziImg>();

	/**
	 * 小人刷新的定时器
	 */
	public Timer xiaorentimer =null;

	/**
	 * Bound to the Looper of the thread that builds the adapter, so the Timer thread can route
	 * gallery changes back to that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WS_UPDATE_GRID: {
				WSGridScrollBean item = (WSGridScrollBean) msg.obj;
				WSViewScrollView hs = (WSViewScrollView) item.getHs();
				int gIndex = item.getIndex();
				// Scrolls horizontally to one cell's left edge; with itemWidth 100 and index 3 the
				// target x is 300.
				hs.smoothScrollTo(itemWidth * gIndex, 0);
				gridViewStatus = 0;
				break;
			}
			case WS_UPDATE_DATA: {
				notifyDataSetChanged();
				break;
			}
			case INIXIAOREN:{
				WSViewHeadItemAdapter adapter =(WSViewHeadItemAdapter) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			}

			case SCROLL: {
				MyGallery view = (MyGallery) msg.obj;
				if(view !=null)
				{
					// Animates the gallery to the avatar index chosen by scrolling.
					view.setSelection(msg.arg1,true);
				}
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Cleared while a finger is down or moving on a gallery and set again on other touch actions;
	 * scrolling does nothing while it is false.
	 */
	private boolean mAutoScroll = true;
	private Runnable scrollRunnable=new Runnable() {

		@Override
		public void run() {
				scrolling();
		}
	};

	/**
	 * getChildAt counts only the views currently laid out, not adapter positions, so an off-screen
	 * position gets null and no animation runs.
	 */
	public void imageViewOutAniamtion(final MyGallery view,final int position){

		RelativeLayout img = (RelativeLayout) view.getChildAt(position);
		if(img !=null  ){

			img.startAnimation(AnimationUtils.loadAnimation(context,R.anim.home_res_gallery_out));

		}

	}

	/**
	 * A null list leaves the adapter on its own empty list; the listview argument is not used
	 * here.
	 */
	public WSViewMainListItemAdapter(Context context, List<WSMainListItemBean> list,View.OnClickListener click,ListView listview) {
		this.context = context;
		if (list!=null) {
			this.list = list;
		}else{
			this.list.clear();
		}
		this.isFirstIn = true;

		shareOnClickListener = click;
	}


	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty; a position past the end throws.
		return list.size() > 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 把byte数据转成Bitmap
	 * */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Uses the ViewHolder pattern: a new row stores its looked-up views in its tag, and a
		// recycled row gets them back from the tag.
		ViewHolder holder;
		if (convertView == null) {
			try{
				// Inflated with no parent; if inflation fails, the still-null convertView is
				// returned.
				convertView = LayoutInflater.from(context).inflate(R.layout.wsview_firstpage_item, null);
			}catch(InflateException e){
				return convertView;
			}
			holder = new ViewHolder();

			holder.head = (ImageView) convertView.findViewById(R.id.main_item_user_head);
			holder.name = (TextView) convertView.findViewById(R.id.main_item_name);
			holder.focusTips = (TextView) convertView
					.findViewById(R.id.main_item_focus_tips);
			holder.tipsContent = (TextView) convertView
					.findViewById(R.id.main_item_tips_content);
			holder.contentImg = (ImageView) convertView
					.findViewById(R.id.main_item_content_img);

			holder.allpinglunTV = (TextView) convertView.findViewById(R.id.main_item_allpinglun);


			holder.certify = (Button) convertView
					.findViewById(R.id.main_item_certify);
			holder.gallery = (MyGallery) convertView
					.findViewById(R.id.gallery);

			holder.focus = (ImageView) convertView.findViewById(R.id.main_item_focus);
			holder.more = (ImageView) convertView.findViewById(R.id.main_item_more);

			holder.score = (ImageView) convertView.findViewById(R.id.main_item_score);
			holder.conmment = (TextView) convertView.findViewById(R.id.main_item_text);
			holder.pingjun_pinfen = (TextView) convertView
					.findViewById(R.id.main_item_pingjun_pinfen);
			holder.pingfen_re = (RelativeLayout) convertView
					.findViewById(R.id.main_item_pingfen_re);
			holder.icon = (ImageView) convertView.findViewById(R.id.main_item_icon);
			holder.jupai_re = (RelativeLayout) convertView.findViewById(R.id.main_item_jupai_re);


			holder.fen_biaoqing = (ImageView) convertView.findViewById(R.id.main_item_fen_biaoqing);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WSMainListItemBean item = null;
		if (list.size() > position) {
			item = list.get(position);

		}
		if (item != null) {
			// Records which bean this row now shows, so async callbacks can compare it with their
			// own bean and drop results for a row that was reused.
			holder.item = item;

			ItemData data = new ItemData();
			data.item = item;
			data.holder = holder;
			data.position = position;
			// A new task runs for every bind, so fast scrolling can queue several tasks for the
			// same recycled holder.
			SetDataAsyncTask task = new SetDataAsyncTask(position);
			task.execute(data); 

			List<AVObject> pinglunArray = item.getPinglun();
			// Builds the avatar list for the gallery with only the first comment marked selected;
			// the background task builds a matching list again.
			List<HeadData> headDatas = new ArrayList<HeadData>();
			for (int i = 0 ; i < pinglunArray.size() ; i++){
				HeadData headData = new HeadData();
				headData.setPinglun(item.getPinglun().get(i));
				if(  i ==0){
					headData.setSelect(true);
				}else{
					headData.setSelect(false);
				}

				headDatas.add(headData);
			}
			// With no comments the row shows the placeholder face and an invitation text in place
			// of a comment.
			if (item.getPinglun().size() ==0) {
				holder.score.setVisibility(View.INVISIBLE);
				holder.fen_biaoqing.setImageResource(R.drawable.meifen_biaoqing);
				holder.conmment.setText("快来取我的第一次吧");
			}

			// Runs on the UI thread at once, so the gallery gets its adapter before the background
			// task finishes.
			iniHeadViews(item,holder,headDatas);

		}

		return convertView;

	}


	/**
	 * Carries one row's holder, bean, position and computed display values between the background
	 * step and the UI step.
	 */
	class ItemData{
		public ViewHolder holder;
		public TieziData tiezidata;
		public int position;
		public WSMainListItemBean item;
	}

	/**
	 * Runs inside doInBackground; it returns a new ItemData holding TieziData values that
	 * setUIdata later puts into the views.
	 */
	public ItemData dealDataByAsyncTask(ItemData param) {
		if (param == null) {
			return null;
		}
		ItemData data = new ItemData();
		WSMainListItemBean item = param.item;
		data.holder = param.holder;
		data.position = param.position;
		data.item = param.item;
		TieziData tiezidata = new TieziData();
		if (item != null) {

			currentSelect  =item.getGridIndex();
			AVObject photo =item.getObject();
			AVFile file = null;
			AVFile headFile = null;
			AVObject owner = null;
			AVObject topic = null;
			String  name = "";

			String uid = "";
			if(photo !=null)
			{
				file = photo.getAVFile("imageFile");
				owner = photo.getAVObject("owner");
				topic = photo.getAVObject("topic");
				if (owner != null) {
					headFile =  owner.getAVFile("avatar");
					uid = owner.getObjectId();
					name = owner.getString("nickname");
					tiezidata.setNameStr(name);
				}

				// Average score from the stored sum and count; a sum of 17 over 2 ratings gives
				// 8.5, shown as "8.5分" in yellow.
				int total = photo.getInt("scoresSum");
				int num =  photo.getInt("scoresCount");
				float pingjun = (float) (total/(num*1.0));

				Bitmap loadBitmap = null;
				// A zero count is handled first, so the division above never reaches the text; the
				// row then gets the empty average string and the no-score image.
				if(num == 0){

					loadBitmap = Tools.readBitMap(context, R.drawable.no_pingjun_pinfen);
					tiezidata.setAvaFenStr("");	//设置平均分
					tiezidata.setAvaFenImage(loadBitmap);	//设置平均分图片

				}else{
					// An average of exactly 10 and any average at or below 0 get fixed words in
					// red instead of a number.
					if (pingjun == 10) {
						tiezidata.setAvaFenStr("满分");	//设置平均分
						tiezidata.setRed(true);

					}else if (pingjun <=0) {
						tiezidata.setAvaFenStr("负分");	//设置平均分
						tiezidata.setRed(true);
					}else{
						DecimalFormat df = new DecimalFormat("#.0");
						// The float goes through a String into a double and is formatted to one
						// decimal, so 8.333333 becomes "8.3".
						String strs = df.format(Double.parseDouble(String.valueOf(pingjun))); 
						tiezidata.setAvaFenStr(strs+"分");	//设置平均分
						tiezidata.setRed(false);
					}

					loadBitmap = Tools.readBitMap(context, R.drawable.pingjun_pinfen);
					tiezidata.setAvaFenImage(loadBitmap);	//设置平均分图片
				}

				if (topic == null) {
					tiezidata.setTopicVis(false);

				}else {
					tiezidata.setTopicVis(true);
					tiezidata.setTopicName(topic.getString("name"));
				}
				String zichao =photo.getString("title");
				tiezidata.setZichao(zichao);
				if (file != null) {
					// The same width and height build the thumbnail URL in the certificate click,
					// so the two keys into imgMaps match.
					String url1 =file.getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
					tiezidata.setPhoto(url1);
				}
			}
			if (headFile!=null) {
				String headurl =headFile.getThumbnailUrl(false, 60, 60);
				tiezidata.setOwnerHeadImage(headurl);
				// This URL tag is overwritten below by the user id, which is what the head click
				// reads.
				data.holder.head.setTag(headurl);
			}
			tiezidata.setPinglunNums(String.valueOf(item.pinglunNum));
			tiezidata.setShareNums(String.valueOf(photo.getInt("sharesCount")));
			//预先设置
			data.holder.focus.setTag(uid);
			data.holder.allpinglunTV.setTag(data.position);
			data.holder.more.setTag(data.position);
			data.holder.focusTips.setTag(photo);
			data.holder.jupai_re.setTag(data.position);
			data.holder.head.setTag(uid);
			data.holder.name.setTag(uid);
			data.holder.certify.setTag(data.position);
			List<AVObject> headlist = item.getPinglun();

			List<HeadData> listdata = new ArrayList<HeadData>();

			// Comments become avatars with the first selected; with none, one blank selected entry
			// keeps a single placeholder.
			if (headlist != null  &&   headlist.size() != 0) {

				for (int i = 0; i < headlist.size(); i++) {
					HeadData datah = new HeadData();
					datah.setPinglun(headlist.get(i));
					if (i == 0) {
						datah.setSelect(true);
					}else{
						datah.setSelect(false);
					}
					listdata.add(datah);
				}

			}else{
				HeadData datah = new HeadData();
				datah.setSelect(true);
				listdata.add(datah);
			}
			
			tiezidata.setHeaddatas(listdata);

			// Keeps the row's gallery on the bean so the timer-driven scrolling can find which
			// gallery to move.
			item.gallery = data.holder.gallery;

			data.holder.gallery.setTag(data.position);

			if (list.size() > data.position) {
				list.set(data.position, item);
			}
		}
		data.tiezidata = tiezidata;


		return data;
	}

	/**
	 * Runs in onPostExecute on the UI thread; a null result leaves the row untouched.
	 */
	public void setUIdata(ItemData result) {
		if (result != null) {
			WSApp.imageloader.displayImage(result.tiezidata.getOwnerHeadImage(), result.holder.head);
			// When this check passes, the placeholder shows and the photo is fetched; the keyed
			// tag compared here is written only after a load completes.
			if (result.holder.contentImg.getTag() == null 
					||(!result.holder.contentImg.getTag(R.id.tag_firstpage_datu_img).equals(result.tiezidata.getPhoto())) ) {
				result.holder.contentImg.setImageResource(R.drawable.default_img);
				WSApp.imageloader.loadImage(result.tiezidata.getPhoto(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}
					@Override
					public void onLoadingComplete(String url, View view,
							Bitmap bmp) {
						// The first bitmap stored for a URL is kept, and later loads of that URL
						// show the cached one.
						Bitmap bitmap = imgMaps.get(url) ;
						if (bitmap == null) {
							Tools.showLog("存入缓存的url="+url);
							imgMaps.put(url, bmp);
							bitmap = bmp;
						}
						if (result.holder.item != result.item) {
							return; // the row was reused for another card meanwhile
						}
						result.holder.contentImg.setImageBitmap(bitmap);
						result.holder.contentImg.setTag(R.id.tag_firstpage_datu_img,result.tiezidata.getPhoto());
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
			}

			// The photo click reads this keyed tag for the list position, since the photo view has
			// no plain Integer tag.
			result.holder.contentImg.setTag(R.id.tag_firstpage_datu_pos,result.position);
			result.holder.name.setText(result.tiezidata.getNameStr());
			/*关注状态设置*/
			AVObject photo =result.item.getObject();
			if (photo!=null) {
				String uid = "";
				if (photo.getAVObject("owner") != null) {
					uid = photo.getAVObject("owner").getObjectId();
				}
				Tools.getFocusState(result.holder.focus, uid, true);
			}

			//關注話題

			if(result.tiezidata.isTopicVis()){
				result.holder.focusTips.setVisibility(View.VISIBLE);
				// A topic whose name was not loaded is queried by id; the callback writes only if
				// the holder still shows the same bean.
				if (result.tiezidata.getTopicName() == null) {
					final ViewHolder holders = result.holder;
					AVQuery<AVObject> query = new AVQuery<AVObject>("Topic");
					query.limit(1);
					query.whereEqualTo("objectId", result.item.getObject().getAVObject("topic").getObjectId()); 
					query.findInBackground(new FindCallback<AVObject>() {
						@Override  
						public void done(List<AVObject> avObjects, AVException e) {
							if (e == null && holders.item == result.item) {
								if (avObjects != null && avObjects.size()>0) {
									AVObject topic = avObjects.get(0);
									holders.focusTips.setText("#" + topic.getString("name") + "#");
								}
							}
						}
					}); 
				}else{
					result.holder.focusTips.setText("#" + result.tiezidata.getTopicName() + "#");
				}
			}else{
				result.holder.focusTips.setVisibility(View.GONE);
			}

			if (result.tiezidata.getZichao() !=null && !result.tiezidata.getZichao().equals("")) {
				result.holder.tipsContent.setVisibility(View.VISIBLE);
				result.holder.tipsContent.setText(result.tiezidata.getZichao());

			}else {
				result.holder.tipsContent.setVisibility(View.GONE);
			}

			// An empty average string means no ratings, so the no-score background is used and the
			// text is cleared.
			String pingjun = result.tiezidata.getAvaFenStr();
			if (pingjun.equals("")) {
				result.holder.pingjun_pinfen.setText("");
				result.holder.pingfen_re.setBackgroundResource(R.drawable.no_pingjun_pinfen);
			}else{
				result.holder.pingjun_pinfen.setText(pingjun);
				result.holder.pingfen_re.setBackgroundResource(R.drawable.pingjun_pinfen);
			}

			// Red marks the full-score and negative-score words; numeric averages are yellow.
			if (result.tiezidata.isRed()) {
				result.holder.pingjun_pinfen.setTextColor(Color.RED);
			}else{
				result.holder.pingjun_pinfen.setTextColor(Color.YELLOW);
			}

			// With 12 raters this shows "12人" then "评过" on a second line.
			result.holder.allpinglunTV.setText(result.tiezidata.getPinglunNums() + "人\n评过");
			result.holder.certify.setText(result.tiezidata.getShareNums());

			// Every control sends clicks to this adapter's onClick, which tells them apart by view
			// id.
			result.holder.certify.setOnClickListener(this);
			result.holder.focus.setOnClickListener(this);
			result.holder.allpinglunTV.setOnClickListener(this);
			result.holder.more.setOnClickListener(this);
			result.holder.head.setOnClickListener(this);
			result.holder.name.setOnClickListener(this);       		
			result.holder.focus.setOnClickListener(this);
			result.holder.focusTips.setOnClickListener(this);
			result.holder.jupai_re.setOnClickListener(this);
			result.holder.contentImg.setOnClickListener(this);

			}
	}



	/**
	 * Hides the icon first, then shows the "my" drawable only when the comment's author is the
	 * signed-in user and the avatar is not the first one; with no signed-in user it stays hidden.
	 */
	public void updateIcon(ImageView icon,AVObject pinglun,int pos){
		icon.setVisibility(ImageView.INVISIBLE);
		String userid = "";

		if (pinglun != null) {
			if (pinglun.getAVObject("author") != null) {
				userid = pinglun.getAVObject("author").getObjectId();
			}
		}
		if(User.getCurrentUser() != null){
			if (userid.equals(User.getCurrentUser().getObjectId())) {
				if (pos!=0) {
					icon.setVisibility(ImageView.VISIBLE);
					icon.setImageResource(R.drawable.my);
				}
			}else{
				if (pos!=0) {
					icon.setVisibility(ImageView.INVISIBLE);
				}
			}
		}

	}







	/**
	 * Counts LikeComment records that pair the current user with the row's selected comment; a
	 * count above zero gets the liked background. A failed query changes nothing.
	 */
	public synchronized void getSelfDianzan(final int pos , final TextView textview){
		if (pos<0 || textview==null) {
			return;
		}
		if (list.size() > pos) {
			currentSelect = list.get(pos).getGridIndex();
		}
		if(list.get(pos).getPinglun().size()>currentSelect){
			AVUser myuser = User.getCurrentUser();
			AVQuery<AVObject> query = AVQuery.getQuery("LikeComment");
			query.whereEqualTo("user", myuser);
			query.whereEqualTo("comment", list.get(pos).getPinglun().get(currentSelect));
			query.countInBackground(new CountCallback(){
				public void done(int count,AVException e){

					if(null == e ){
						if (count > 0) {
							textview.setBackgroundResource(R.drawable.dianzan_bg);
						}else {
							textview.setBackgroundResource(R.drawable.un_dianzan_bg);
						}
					}

				}
			});
		}


	}


	/**
	 * Saves a new LikeComment for the selected comment; any save error is shown as an "already
	 * liked" toast, and success refreshes the count.
	 */
	public void dianZan(final int pos , final TextView textview){
		if (pos<0 || textview==null) {
			return;
		}

		AVObject avObject = new AVObject("LikeComment");
		avObject.put("user", User.getCurrentUser());
		if (list.size() > pos) {
			avObject.put("comment", list.get(pos).getPinglun().get(list.get(pos).getGridIndex()));
			avObject.saveInBackground(new SaveCallback(){
				@Override
				public void done(AVException e) {
					if(null == e){
						Toast.makeText(context, "点赞成功", Toast.LENGTH_LONG).show();
						textview.setBackgroundResource(R.drawable.dianzan_bg);
						getDianzan(pos, textview);
					}
					else {
						Toast.makeText(context, "已点赞!", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}


	/**
	 * Refreshes only the likeCount key of the selected comment, then shows it and rebinds all
	 * visible rows through notifyDataSetChanged.
	 */
	public void getDianzan(final int pos , final TextView textview){
		AVObject comment = list.get(pos).getPinglun().get(list.get(pos).getGridIndex());
		comment.refreshInBackground("likeCount", new RefreshCallback<AVObject>() {   
			@Override
			public void done(AVObject comment, AVException e) { 
				if (e == null) {
					textview.setText(String.valueOf(comment.getInt("likeCount")));
					textview.setBackgroundResource(R.drawable.dianzan_bg);
					notifyDataSetChanged();
				}
			}   
		});
	}




	/**
	 * Maps scores 1–3, 4–6 and 7–9 to three faces; 0, 10 and other values leave the image
	 * unchanged, so callers handle those cases first.
	 */
	public void setBiaoqing(ImageView img, int score){
		if (img == null) {
		}else{
			if (score >=1 && score <=3) {
				img.setImageResource(R.drawable.biaoqing_1_3);
			}else if (score >=4 && score <=6) {
				img.setImageResource(R.drawable.biaoqing_4_6);
			}else if (score >=7 && score <=9) {
				img.setImageResource(R.drawable.biaoqing_7_9);
			}

		}

	}

	/**
	 * Gives the row a new avatar adapter on each bind and keeps it on the bean, so the selection
	 * listener can refresh that same adapter.
	 */
	public void iniHeadViews(final WSMainListItemBean item,final ViewHolder Holder,final List<HeadData> listdata){

		item.xiaoAdapter = new WSViewHeadItemAdapter(context, listdata);
		Holder.gallery.setAdapter(item.xiaoAdapter);

		Holder.gallery
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Tools.isOutNetWork(context)) {
					Tools.showToast(context, "网络连接断开，请检查网络。");
					return;
				}
				// Only a tap on the avatar already at item.mPosition opens that commenter's
				// profile; taps on other avatars do nothing here.
				if(item!=null && item.mPosition == position){
					Tools.eventTongji(context, "帖子_查看用户_小人");
					Intent intent=new Intent(context,WSViewUser_new.class);

					if (item.getPinglun().size() >  item.mPosition) {
						if (item.getPinglun().get(item.mPosition).getAVObject("author") != null) {
							intent.putExtra("userId",item.getPinglun().get(item.mPosition).getAVObject("author").getObjectId());
							context.startActivity(intent);
						}
					}
				}

			}
		});

		Holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// Stores the selected index on the bean, which the reply button and scrolling
				// read, then shows that comment's score and text.
				HeadData data = null;
				if (item!=null) {
					item.mPosition = position;
					if (listdata.size() > position) {
						data = listdata.get(position);
					}
					if (data!=null) {
						AVObject obj = data.getPinglun();

						if (obj != null && obj.getAVObject("score") != null) {
							Holder.score.setVisibility(View.VISIBLE);

							// 0 or below shows the no-score face, 10 shows the full-score face,
							// and 1–9 goes through setBiaoqing.
							int score = obj.getAVObject("score").getInt("value");
							Tools.setFens(score, Holder.score);
							if (score <=0) {
								Holder.fen_biaoqing.setImageResource(R.drawable.meifen_biaoqing);
							}else if (score ==10) {
								Holder.fen_biaoqing.setImageResource(R.drawable.manfen_biaoqing);
							}else{
								setBiaoqing(Holder.fen_biaoqing, score);
							}

							if (obj != null) {

								if (obj.getString("content")!=null && !obj.getString("content").equals("")) {
									// Comment text is cut by Tools.getWords with a limit of 34.
									String temp =Tools.getWords(obj.getString("content"),34);

									Holder.conmment.setText(temp);
								}else {
									// Without text the score itself is shown; a score of 6
									// displays as "6分".
									if (score <=0) {
										Holder.conmment.setText(context.getResources().getString(R.string.fufen));
									}else if (score ==10) {
										Holder.conmment.setText(context.getResources().getString(R.string.manfen));
									}else{
										Holder.conmment.setText(String.valueOf(score)+"分");
									}
								}

							}								
						}else{
							// An unscored comment is either a reply, shown as "回复 name: text" with
							// an empty name if the replied author is missing, or a placeholder.
							boolean isReply = obj.getBoolean("isReplyComment");
							if (isReply) {
								Holder.score.setVisibility(View.INVISIBLE);
								String temp =Tools.getWords(obj.getString("content"),34);
								AVObject replayComment = obj.getAVObject("replyComment");
								String username = "";
								if (replayComment != null) {
									if(replayComment.getAVObject("author")!=null){
										username = replayComment.getAVObject("author").getString("nickname");
									}
								}
								Holder.conmment.setText("回复 "+username+": "+temp);
							}else{
								Holder.score.setVisibility(View.INVISIBLE);
								Holder.fen_biaoqing.setImageResource(R.drawable.meifen_biaoqing);
								Holder.conmment.setText("快来取我的第一次吧.");
							}

						}

						updateIcon(Holder.icon, obj, position);

						// Keeps exactly one selected entry: all are cleared, the chosen one is
						// set, then the avatar adapter redraws.
						for (int i = 0; i < listdata.size(); i++) {
							listdata.get(i).setSelect(false);
						}
						data.setSelect(true);

						if (item.xiaoAdapter!=null) {
							item.xiaoAdapter.notifyDataSetChanged();
						}
					}

				}


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		Holder.gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN and MOVE pause auto-scroll, and any other action such as UP or CANCEL
				// resumes it; returning false lets the gallery still handle the touch.
				final int action = event.getAction();
				
				switch (action) {
				 case MotionEvent.ACTION_DOWN:
					 mAutoScroll = false;
					 break;
				 
				 case MotionEvent.ACTION_MOVE:
					 mAutoScroll = false;
					 break;
				 
				 default:
					 mAutoScroll = true;
					 break;
				}
				
				return false;
			}
		});

		// Each bind restarts the row at the first avatar.
		item.mPosition = 0;
		startAutoScroll();
	}
	
	/**
	 * Only the first call makes the timer: its first tick comes after 2000 ms and then every 2500
	 * ms, each posting scrolling to handler's thread.
	 */
	public void startAutoScroll(){
		if (xiaorentimer==null) {
			xiaorentimer = new Timer();
			xiaorentimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.post(scrollRunnable);
				}
			}, 2000 , 2500);
		}
	}

	/**
	 * Moves the row at updateIndex to its next avatar; with 3 comments it goes 0, 1, 2 and then
	 * stays at 2, and with none it goes to 0.
	 */
	public void scrolling(){
			WSMainListItemBean item=null;
			if (list.size() > updateIndex) {
				item = list.get(updateIndex);
			}
			if(item != null && list.size() != 0 && mAutoScroll){
				
			 int tempPos=	item.mPosition;
			  if (item.mPosition != item.getPinglun().size() - 1  &&item.getPinglun().size()!=0) {
					tempPos++;
				}else if (item.getPinglun().size() ==0) {
					tempPos = 0;
				}
			  // mPosition is updated before the SCROLL message is handled, so the next tick counts
			  // from the new index.
			  Message msg=new Message();
				MyGallery gallery = item.gallery;	
				if (gallery!=null) {
					msg.obj=gallery;
					msg.what = SCROLL;
					item.mPosition = tempPos;
					msg.arg1 = tempPos;
					handler.sendMessage(msg);
				}

			}
	
	}

	/**
	 * Checks the network before any branch runs. Ids whose tags are not Integers use index 0, the
	 * photo reads its keyed position tag, and the other ids cast their plain tag.
	 */
	@Override
	public void onClick(View v) {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			return;
		}
		int index = 0;


		if (v.getId() == R.id.main_item_focus
				||v.getId() == R.id.main_item_user_head
				||v.getId() == R.id.main_item_focus_tips
				||v.getId() == R.id.main_item_name
				||v.getId() == R.id.main_item_content_img) {
			index = 0;
		}else{
			index = (Integer) v.getTag();
		}


		if (v.getId() == R.id.main_item_content_img) {
			index = (Integer) v.getTag(R.id.tag_firstpage_datu_pos);
		}
        WSMainListItemBean item = null;
        if (list.size() > index ) {
        	item = list.get(index);
		}
		if (v.getId() == R.id.main_item_focus) {

			Tools.eventTongji(context, "帖子_关注按钮");

			// The tag is the owner's user id set during binding; an empty id means the post had no
			// owner, so nothing is followed.
			if (v.getTag() == null || v.getTag().toString().equals("") ) {
				return;
			}

			User.getCurrentUser().followInBackground(v.getTag().toString(), new FollowCallback<AVObject>() {
				@Override
				public void done(AVObject object, AVException e) {
					if (e == null) {
						Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
						((ImageView) v).setImageResource(R.drawable.main_item_focused);
					} else {
						Toast.makeText(context,  e.getMessage(),Toast.LENGTH_LONG).show();
						((ImageView) v).setImageResource(R.drawable.guanzhu);
					}
				}
			});
		} else if (v.getId() == R.id.main_item_certify) {

			// Looks up the loaded photo by the same thumbnail URL used when binding; if that photo
			// has not finished loading, an error toast shows and no certificate is rendered.
			item.getObject().getObjectId();
			Tools.eventTongji(context, "颜值证书");
			AVObject photo =item.getObject();
			String url = item.getObject().getAVFile("imageFile").getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
			Bitmap img = imgMaps.get(url);
			Log.d("mainlisttag","主页生成颜值证书url=====" +url );
			if (img == null) {

				Toast.makeText(context, "发生错误，请联系客服。", Toast.LENGTH_LONG).show();
			}else{
				String userid = item.getObject().getAVObject("owner").getObjectId();
				FaceScore.render(context, img,photo,userid);
			}

		} else if (v.getId() == R.id.main_item_allpinglun && item != null) {
			Tools.eventTongji(context, "帖子_评一下");
			if (item!=null) {
				Intent intent1 = new Intent(context, WSViewPinLunAll.class);

				intent1.putExtra("objectid", item.getObject().getObjectId());
				intent1.putExtra("index", index);
				intent1.putExtra("from", "pingyixia");
				// The photo object goes to the comments screen through a static setter before the
				// activity starts.
				WSViewPinLunAll.setPhoto(item.getObject());

				context.startActivity(intent1);
			}

		} else if (v.getId() == R.id.main_item_jupai_re) {
			Tools.eventTongji(context, "帖子_回复");
			Intent intent1 = new Intent(context, WSViewPinLunAll.class);

			intent1.putExtra("objectid", item.getObject().getObjectId());
			intent1.putExtra("index", index);
			// If the selected index is past the comment list, as with no comments, the screen
			// opens in plain mode; otherwise it opens on the selected comment's id.
			if (item.getPinglun().size() <=item.mPosition) {
				intent1.putExtra("from", "pingyixia");
				WSViewPinLunAll.setPhoto(item.getObject());

				context.startActivity(intent1);
			}else{
				intent1.putExtra("commentid", item.getPinglun().get(item.mPosition).getObjectId());
				intent1.putExtra("from", "kuang");
				WSViewPinLunAll.setPhoto(item.getObject());

				context.startActivity(intent1);
			}


		}else if (v.getId() == R.id.main_item_content_img) {
			Tools.eventTongji(context, "帖子_评论框按钮");
			if (item!=null) {
				Intent intent1 = new Intent(context, WSViewPinLunAll.class);

				intent1.putExtra("objectid", item.getObject().getObjectId());
				intent1.putExtra("index", index);
				intent1.putExtra("from", "anniu");
				WSViewPinLunAll.setPhoto(item.getObject());			
				context.startActivity(intent1);
			}

		}else if(v.getId() ==R.id.main_item_focus_tips){
			Tools.eventTongji(context, "帖子_话题详情页");
			// The tag is the photo object; an unloaded topic is fetched with only photosCount and
			// name before the topic screen opens, and a failed fetch opens nothing.
			final AVObject tempphoto= (AVObject) v.getTag();
			if (tempphoto.getAVObject("topic") != null) {
				if (!tempphoto.getAVObject("topic").isDataAvailable()) {
					tempphoto.getAVObject("topic").fetchIfNeededInBackground("photosCount,name", new GetCallback<AVObject>() {
						public void done(AVObject obj, AVException e) {
							if(e==null && obj != null){
								Intent intent = new Intent();
								intent.setClass(context, WsViewTipDetail.class);
								WSTopic item1 = new WSTopic();
								item1.setCount(obj.getInt("photosCount"));
								item1.setTitle(obj.getString("name"));
								item1.setSource(tempphoto.getString("source"));

								WsViewTipDetail.setTopicList(item1,obj);
								context.startActivity(intent);
							}
						}
					});
					
				}else{
					Intent intent1 = new Intent();
					intent1.setClass(context, WsViewTipDetail.class);
					WSTopic item1 = new WSTopic();
					item1.setCount(tempphoto.getAVObject("topic").getInt("photosCount"));
					item1.setTitle(tempphoto.getAVObject("topic").getString("name"));
					item1.setSource(tempphoto.getString("source"));

							WsViewTipDetail.setTopicList(item1,tempphoto.getAVObject("topic"));
							context.startActivity(intent1);
				}
				
			}
			
		}


		else if (v.getId() == R.id.main_item_more) {
			Tools.eventTongji(context, "帖子_更多");
			String userid = "";
			// An index outside the list leaves userid empty, so the dialog opens in report mode.
			if (list.size() >0) {
				if(list.size()>index && list.get(index).getObject()!=null){
					userid = list.get(index).getObject().getAVObject("owner").getObjectId();
				}
			}
			if (!userid.equals(User.getCurrentUser().getObjectId())) {
				isDelPhoto =false;
				// Walks up to the outermost parent activity to host the dialog; context must be an
				// Activity or this cast throws.
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				del_dialog =  new MyAlertDialog_Del(activity,R.style.dialog,index,isDelPhoto,true);
				del_dialog.setDelclickListener(dellistener);
				del_dialog.show();
			}else{
				isDelPhoto =true;
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				del_dialog =  new MyAlertDialog_Del(activity,R.style.dialog,index,isDelPhoto,true);
				del_dialog.setDelclickListener(dellistener);
				del_dialog.show();
			}


		}else if (v.getId() == R.id.main_item_user_head || v.getId() == R.id.main_item_name) {
			Tools.eventTongji(context, "帖子_查看用户");
			Intent intent=new Intent(context,WSViewUser_new.class);
			// Head and name tags hold the owner's user id string.
			intent.putExtra("userId",v.getTag().toString());
			context.startActivity(intent);
		}
	}

	/**
	 * Reads the row's list index from the parent view's tag. Cell 0 holds no comment, so cell p
	 * maps to comment p-1; with grid index 2, tapping cell 3 opens that author's profile and
	 * tapping cell 1 selects comment 0 and redraws.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View v = (View) view.getParent();
		int listIndex = (Integer) v.getTag();
		if (list.size() == 0 ) {
			return;
		}
		if (list.size() > listIndex) {
			WSMainListItemBean item = list.get(listIndex);
			if (position >= 1 && position < item.getPinglun().size() + 1) {
				AVObject obj = item.getPinglun().get(position - 1);
				if (!(list.get(listIndex).getGridIndex() + 1 == position)) {
					int gIndex = position - 1;

					gridViewStatus = 2;
					if (list.size() > listIndex) {
						list.get(listIndex).setGridIndex(gIndex);
						Message msg = new Message();
						msg.what = WS_UPDATE_DATA;
						handler.sendMessage(msg);
					}
				} else {
					Intent intent = new Intent(context, WSViewUser_new.class);
					intent.putExtra("userId", obj.getAVObject("author").getObjectId());
					context.startActivity(intent);
				}
			}
		}
	}

	/**
	 * downx stores the scroll offset when a touch starts.
	 */
	float downx = 0, upx = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An empty list consumes the touch; otherwise false is returned so the scroll view still
		// handles it.
		if (list == null || list.size() <= 0) {return true;}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mAutoScroll = false;
			WSViewScrollView view = (WSViewScrollView) v;
			downx = view.getOffsetX();
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			mAutoScroll = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			WSViewScrollView view = (WSViewScrollView) v;
			WSMainListItemBean item =null;
			 item = list.get(updateIndex);
			if (item!=null) { 
				item.mOnTouch = true;
				item.mPosition = 0; 
				
			}
		}
		return false;
	}



	/**
	 * Caches one row's views; item is the bean last bound to the row and is the check async
	 * callbacks use.
	 */
	public class ViewHolder {
		public MyGallery gallery;

		WSMainListItemBean item;

		ImageView head;

		ImageView focus;

		ImageView more;

		TextView name;

		TextView focusTips;

		ImageView contentImg;
		TextView tipsContent;

		TextView allpinglunTV;

		Button certify;

		WSViewScrollView scrollView;

		ImageView icon;

		TextView conmment;

		RelativeLayout pingfen_re;

		TextView pingjun_pinfen;

		ImageView score;

		RelativeLayout jupai_re;

		ImageView fen_biaoqing;


	}

	/**
	 * Carries ItemData from a background thread, where dealDataByAsyncTask builds values, to
	 * onPostExecute on the UI thread, where setUIdata shows them.
	 */
	private class SetDataAsyncTask extends
	AsyncTask<ItemData, Void, ItemData> {
		public boolean isClosed = false;
		public int position = 0 ;

		public SetDataAsyncTask(int pos){
			position = pos;
		}
		@Override
		protected ItemData doInBackground(ItemData... params) {
			return dealDataByAsyncTask(params[0]);
		}

		@Override
		protected void onPostExecute(ItemData result) {
			super.onPostExecute(result);
				setUIdata(result);
		}

	}



	/**
	 * Handles the more dialog's buttons: cancel only dismisses, and the other button needs the
	 * network, reads a list index from its tag, and then deletes or reports by isDelPhoto.
	 */
	public class DelListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.cancleBtn){
				del_dialog.dismiss();
			}else{
				if(Tools.isOutNetWork(context)){
					Tools.showToast(context, "网络连接断开，请检查网络。");
					return;
				}
				int index = (Integer) v.getTag();
				switch(v.getId()){
				case R.id.delBtn:
					if(isDelPhoto){
						Tools.eventTongji(context, "帖子_更多删除");
						deletePhoto(list.get(index).getObject().getObjectId(),index);
					}else{
						Tools.eventTongji(context, "帖子_更多举报");

						Map<String, String> map = new HashMap<String, String>();
						if(list.size() > 0){
							map.put("photoId", list.get(index).getObject().getObjectId());
							// Reports the photo through the "report" cloud function; the dialog is
							// dismissed only when the call returns, success or not.
							AVCloud.callFunctionInBackground("report", map, new FunctionCallback<Object>() {
								@Override
								public void done(Object result, AVException e) {
									if(e == null){
										Toast.makeText(context, "举报成功!", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
									}
									del_dialog.dismiss();
								}
							});
						}
					}
					
					break;
				case R.id.cancleBtn:
					del_dialog.dismiss();
					
					break;
				}
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before any row
	 * can open a dialog.
	 */
	public DelListener dellistener = new DelListener();

	private DelPhotoInterface delphotointerface = null;

	/**
	 * Optional; without it a successful delete shows its toast but asks no one to remove the row.
	 */
	public void setDelPhotoInterface(DelPhotoInterface interfaces){
		this.delphotointerface = interfaces;
	}

	/**
	 * Calls the "deletePhoto" cloud function. On success the owner is told the list index captured
	 * when the dialog opened, and the dialog is closed on both success and failure.
	 */
	public void deletePhoto(String objectId, final int index) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objectId", objectId);
		AVCloud.callFunctionInBackground("deletePhoto", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object obj, AVException e) {
				if(e == null){
					Toast.makeText(context, "删除成功！", Toast.LENGTH_LONG).show();
					if(delphotointerface !=null){
						delphotointerface.updateMainUi(index);
					}
				}else{
					Toast.makeText(context, "删除失败！" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
				if(del_dialog !=null){
					del_dialog.dismiss();
				}
			}
		});
	}

}
