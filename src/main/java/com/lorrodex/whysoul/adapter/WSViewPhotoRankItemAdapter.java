/*
 * Turns a list of photo-post beans into ranked list rows. Each row shows a top-three badge, the
 * poster's avatar and name, the photo, an average score, a topic tag and a horizontally scrolling
 * gallery of comment heads. getView binds the holder and builds the gallery at once, then hands an
 * ItemData to SetDataAsyncTask: its background step turns the post's AVObject into a TieziData,
 * and onPostExecute pushes that into the views. One shared Timer posts scrollRunnable through
 * handler to step the gallery of the row at updateIndex, and touch handlers pause this through
 * mAutoScroll. Clicks reach onClick, which uses the view id and the view's tag to open profile,
 * comment, topic, share or delete/report flows against the cloud backend.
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
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.lorrodex.whysoul.bean.Topic;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

/**
 * The adapter is itself the click, item-click and touch listener for the views it binds. One
 * instance serves every row and tells them apart by view id and by the row index or user id stored
 * in each view's tag.
 */
public class WSViewPhotoRankItemAdapter extends BaseAdapter implements
		OnClickListener, OnItemClickListener,
		android.view.View.OnTouchListener {
	/**
	 * When the constructor receives a list, this field holds that same object. Changes the caller
	 * makes to it show up on the next getView or notifyDataSetChanged.
	 */
	private List<WSMainListItemBean> list = new ArrayList<WSMainListItemBean>();
	private List<UpdateHeadViews> updateHead = new ArrayList<UpdateHeadViews>();

	/**
	 * Values for Message.what handled by handler below. WS_UPDATE_DATA is sent by onItemClick and
	 * SCROLL is sent by scrolling.
	 */
	public static final int WS_UPDATE_GRID = 1;
	public static final int WS_UPDATE_DATA = 2;
	public static final int SCROLL = 3;

	/**
	 * INIDATA has an empty case in handler. INIXIAOREN expects a WSViewHeadItemAdapter in msg.obj.
	 */
	public static final int INIDATA = 4;
	public static final int INIXIAOREN = 5;
	public static final int PINGYIXIA = 1106;

	private Context context;
	private int gridViewStatus = 0;
	public WSViewScrollView HSV;
	public AssetManager assetManager;
	public Thread thread;
	/**
	 * These are static, so every adapter instance shares them. The constructor resets them to 0
	 * and 1. scrolling and onTouch read updateIndex as the list row whose gallery auto-scrolls.
	 */
	public static int updateIndex = 0;
	public static int updateIndex_last = 1;
	/**
	 * Overwritten with a row's grid index by dealDataByAsyncTask (on the task's worker thread) and
	 * by getSelfDianzan. It holds whichever row was handled last, not a value kept per row.
	 */
	int currentSelect = 0;
	private int itemWidth;
	private MyAlertDialog_Del del_dialog = null;
	/**
	 * Set by the "more" click just before the dialog is shown. DelListeners reads it to choose
	 * delete or report, so it always reflects the last dialog opened.
	 */
	private boolean isDelPhoto = true;
	Date preTimes = new Date();
	private android.view.View.OnClickListener shareOnClickListener = null;
	public MyAlertDialog_Share dialog_share = null;
	private boolean isScrolling = false;// 标记是否已经滑动
	TextView dianzan;
	int mStart = 0;
	int mEnd = 0;

	public List<tieziImg> URLS = new ArrayList<tieziImg>();
	/**
	 * Created lazily by startAutoScroll. Later calls find it non-null and keep the one running
	 * schedule.
	 */
	public Timer xiaorentimer = null;
	// 自动滑动handler
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WS_UPDATE_GRID:
				WSGridScrollBean gridScroll = (WSGridScrollBean) msg.obj;
				WSViewScrollView hs = (WSViewScrollView) gridScroll.getHs();
				int gIndex = gridScroll.getIndex();
				// Scrolls horizontally to itemWidth times the grid index. For example, a width of
				// 120 and index 3 gives x = 360. Afterwards gridViewStatus goes back to 0.
				hs.smoothScrollTo(itemWidth * gIndex, 0);
				gridViewStatus = 0;
				break;
			case WS_UPDATE_DATA:
				notifyDataSetChanged();
				break;
			case SCROLL:
				MyGallery view = (MyGallery) msg.obj;
				// msg.obj comes from a bean's gallery field, so it is checked before setSelection
				// moves the gallery to the comment index in arg1.
				if(view!=null){
					view.setSelection(msg.arg1);
				}
				break;
			case INIDATA:

				break;
			case INIXIAOREN:
				WSViewHeadItemAdapter adapter = (WSViewHeadItemAdapter) msg.obj;
				adapter.notifyDataSetChanged();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private boolean isFirstIn;

	/**
	 * getChildAt indexes the gallery's currently attached children, not adapter positions. An
	 * index outside them returns null and no animation starts.
	 */
	public void imageViewOutAniamtion(MyGallery view, int index) {
		RelativeLayout img = (RelativeLayout) view.getChildAt(index);
		if (img != null) {
			img.startAnimation(AnimationUtils.loadAnimation(
					this.context, R.anim.home_res_gallery_out));
		}
	}

	/**
	 * A null list leaves the default empty list, so getCount returns 0. The static scroll indices
	 * are reset here because they are shared with any earlier adapter instance.
	 */
	public WSViewPhotoRankItemAdapter(Context c,
			List<WSMainListItemBean> l, android.view.View.OnClickListener listener,
			XListView listview) {
		context = c;
		if (l != null) {
			list = l;
		} else {
			list.clear();
		}
		isFirstIn = true;
		shareOnClickListener = listener;
		updateIndex = 0;
		updateIndex_last = 1;

	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty. On a non-empty list the position goes straight
		// to list.get.
		return (list.size() > 0) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * An empty array returns null without calling the decoder.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	/**
	 * Caches the row's view lookups. It is stored as the row view's tag, so a recycled row is
	 * rebound without calling findViewById again.
	 */
	public class ViewHolder {
		ImageView topImg,head,focus,score,icon,more,fen_biaoqing,contentImg;
		TextView name,focusTips,tipsContent,allpinglunTV,conmment,pingjun_pinfen;
		
		Button certify;
		public MyGallery gallery;
		WSViewScrollView scrollView;
		RelativeLayout  jupai_re,pingfen_re;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// If inflation fails, convertView is still null, and that null is returned as the row.
		if (convertView == null) {
			try {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.wsview_firstpage_item, null);
			} catch (InflateException e) {
				return convertView;
			}
			holder = new ViewHolder();
			holder.topImg = (ImageView) convertView.findViewById(R.id.top1);
			holder.head = (ImageView) convertView
					.findViewById(R.id.main_item_user_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.main_item_name);
			holder.focusTips = (TextView) convertView
					.findViewById(R.id.main_item_focus_tips);
			holder.tipsContent = (TextView) convertView
					.findViewById(R.id.main_item_tips_content);
			holder.contentImg = (ImageView) convertView
					.findViewById(R.id.main_item_content_img);
			holder.allpinglunTV = (TextView) convertView
					.findViewById(R.id.main_item_allpinglun);
			holder.certify = (Button) convertView
					.findViewById(R.id.main_item_certify);
			holder.gallery = (MyGallery) convertView
					.findViewById(R.id.gallery);
			holder.focus = (ImageView) convertView
					.findViewById(R.id.main_item_focus);
			holder.more = (ImageView) convertView
					.findViewById(R.id.main_item_more);
			holder.score = (ImageView) convertView
					.findViewById(R.id.main_item_score);
			holder.conmment = (TextView) convertView
					.findViewById(R.id.main_item_text);
			holder.pingjun_pinfen = (TextView) convertView
					.findViewById(R.id.main_item_pingjun_pinfen);
			holder.pingfen_re = (RelativeLayout) convertView
					.findViewById(R.id.main_item_pingfen_re);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.main_item_icon);
			holder.jupai_re = (RelativeLayout) convertView
					.findViewById(R.id.main_item_jupai_re);
			holder.fen_biaoqing = (ImageView) convertView
					.findViewById(R.id.main_item_fen_biaoqing);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WSMainListItemBean item = null;
		// A position past the end of the list leaves item null, and the row is returned without
		// being rebound.
		if(list.size()>position){
			item = list.get(position);
		}
		

		if (item != null) {
			ItemData data = new ItemData();
			data.item = item;
			data.holder = holder;
			data.position = position;
			// Positions 0, 1 and 2 get the first, second and third badge. Every other position
			// hides the badge so that a recycled row does not keep one.
			if (position == 0) {
				data.holder.topImg.setVisibility(View.VISIBLE);
				data.holder.topImg.setImageResource(R.drawable.no01);
			} else if (position == 1) {
				data.holder.topImg.setVisibility(View.VISIBLE);
				data.holder.topImg.setImageResource(R.drawable.no02);
			} else if (position == 2) {
				data.holder.topImg.setVisibility(View.VISIBLE);
				data.holder.topImg.setImageResource(R.drawable.no03);
			} else {
				data.holder.topImg.setVisibility(View.GONE);
			}
			// A new task is created for every bind. Its result is applied to the holder captured
			// here, and the holder's views also carry the tags that onClick reads.
			SetDataAsyncTask task = new SetDataAsyncTask(position);
			task.execute(data);

			// The gallery's head list marks the first comment as selected. A post with no comments
			// gets an empty list here, while dealDataByAsyncTask adds a placeholder in that case.
			List<HeadData> headDatas = new ArrayList<HeadData>();
			for (int i = 0; i < item.getPinglun().size(); i++) {
				HeadData headData = new HeadData();
				headData.setPinglun(item.getPinglun().get(i));
				if (i == 0) {
					headData.setSelect(true);
				} else {
					headData.setSelect(false);
				}
				headDatas.add(headData);
			}

			// With no comments, a placeholder face and prompt are shown. With comments, the
			// gallery's onItemSelected fills the score, face and text.
			if (item.getPinglun().size() == 0) {
				holder.score.setVisibility(View.INVISIBLE);
				holder.fen_biaoqing.setImageResource(R.drawable.meifen_biaoqing);
				holder.conmment.setText("快来取我的第一次吧");
			}

			iniHeadViews(item, holder, headDatas);

		}
		return convertView;
	}

	/**
	 * Runs on the AsyncTask worker thread. It copies the bean, holder and position into a new
	 * ItemData and builds a TieziData from the post's owner, scores, topic, title, photo and
	 * counts. It also sets the tags on the holder views that onClick later reads.
	 */
	public ItemData dealDataByAsyncTask(ItemData params) {
		ItemData data = null;

		if (params == null) {
			return null;
		}
		data = new ItemData();
		WSMainListItemBean item = params.item;
		data.holder = params.holder;
		data.position = params.position;
		data.item = params.item;
		TieziData tiezidata = new TieziData();
		if (item != null) {

			currentSelect = item.getGridIndex();
			AVObject photo = item.getObject();

			AVFile file = null;
			AVFile headFile = null;
			String uid = "";
			if (photo != null) {
				file = photo.getAVFile("imageFile");
				AVObject owner = photo.getAVObject("owner");
				Topic topic = (Topic) photo.getAVObject("topic");
				if (owner != null) {
					headFile = owner.getAVFile("avatar");
					uid = owner.getObjectId();
					tiezidata.setNameStr(owner.getString("nickname"));
				}
				
				// The average is scoresSum divided by scoresCount. With no raters, the no-score
				// background and an empty text are used, and setUIdata treats the empty text as
				// "no ratings". Example: 37 over 5 raters gives 7.4, which is shown as "7.4"
				// followed by the score suffix, in yellow.
				int total = photo.getInt("scoresSum");//分数总值
				int num = photo.getInt("scoresCount");//打分人数
				float pingjun = (float) (total/(num*1.0));//求平均分

				if(num == 0){
					Bitmap loadBitmap = Tools.readBitMap(context, R.drawable.no_pingjun_pinfen);
					tiezidata.setAvaFenStr("");
					tiezidata.setAvaFenImage(loadBitmap);
				}else{
					
					// An exact 10 and any average at or below 0 get their own labels, and both are
					// shown in red.
					if(pingjun == 10){
						tiezidata.setAvaFenStr("满分");
						tiezidata.setRed(true);
					}else if(pingjun <= 0){
						tiezidata.setAvaFenStr("负分");
						tiezidata.setRed(true);
					}else{
						//保留一位小数
						DecimalFormat df = new DecimalFormat("#.0");
						String text = df.format(Double.parseDouble(String.valueOf(pingjun)));
						tiezidata.setAvaFenStr(text+"分");
						tiezidata.setRed(false);
					}
					Bitmap loadBitmap = Tools.readBitMap(context, R.drawable.pingjun_pinfen);
					tiezidata.setAvaFenImage(loadBitmap);
				}
				
				
				// The topic pointer can be present without being fetched. In that case the name is
				// null, and setUIdata queries for it.
				if (topic == null) {
					tiezidata.setTopicVis(false);
				} else {
					tiezidata.setTopicVis(true);
					tiezidata.setTopicName(topic.getString("name"));
				}
				tiezidata.setZichao(photo.getString("title"));
				
				// The same width and height are used in onClick's share branch to build the key
				// for the image loader's memory cache, so the two must stay in step.
				if (file != null) {
					String url1 = file
							.getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
					tiezidata.setPhoto(url1);
				}
			}

			if (headFile != null) {
				// The 60x60 avatar URL is stored as the head view's tag here, but the tag is
				// replaced with the owner's id a few lines below.
				String headurl = headFile.getThumbnailUrl(false, 60, 60);
				tiezidata.setOwnerHeadImage(headurl);
				data.holder.head.setTag(headurl);
			}
			tiezidata.setPinglunNums(String.valueOf(photo.getInt("commentsCount")));// 评论
			tiezidata.setShareNums(String.valueOf(photo.getInt("sharesCount")));// 转发
			data.holder.focus.setTag(uid);

			// The tags encode what onClick needs. allpinglunTV, more, jupai_re and certify hold
			// the Integer row position. focus, head and name hold the owner's id. focusTips holds
			// the photo object.
			data.holder.allpinglunTV.setTag(data.position);
			data.holder.more.setTag(data.position);
			data.holder.focusTips.setTag(photo);
			data.holder.jupai_re.setTag(data.position);
			data.holder.head.setTag(uid);
			data.holder.name.setTag(uid);

			data.holder.certify.setTag(data.position);

			List<AVObject> headlist = item.getPinglun();
			List<HeadData> listdata = new ArrayList<HeadData>();
			// With no comments, one selected HeadData with no comment is added, so the head list
			// is never empty.
			if ((headlist == null) || (headlist.size() == 0)) {
				HeadData datah = new HeadData();
				datah.setSelect(true);
				listdata.add(datah);
			} else {
				for (int i = 0; i < headlist.size(); i++) {
					HeadData datah = new HeadData();
					datah.setPinglun(headlist.get(i));
					if (i == 0) {
						datah.setSelect(true);
					} else {
						datah.setSelect(false);
					}
					listdata.add(datah);

				}
			}
			tiezidata.setHeaddatas(listdata);

			// Links the bean to the gallery now showing it. scrolling and the SCROLL message can
			// then reach it from the bean alone.
			item.gallery = data.holder.gallery;
			item.gallery.setTag(data.position);
			
			if(list.size()>data.position){
				list.set(data.position, item);
			}
		}
		data.tiezidata = tiezidata;
		return data;
	}
	/**
	 * Called from onPostExecute on the UI thread with the TieziData built in the background. A
	 * null result, produced when no ItemData was passed in, leaves the row untouched.
	 */
	public void setUIdata(ItemData result) {
		if (result == null) {
			return;
		}
		WSApp.imageloader.displayImage(result.tiezidata.getOwnerHeadImage(),
				result.holder.head);
		// Shows the default image, starts loading the photo URL, and records that URL under the
		// tag_firstpage_datu_img key on the image view.
		if (result.holder.contentImg.getTag()==null||!result.holder.contentImg.getTag(R.id.tag_firstpage_datu_img).equals(result.tiezidata.getPhoto())) {
			result.holder.contentImg.setImageResource(R.drawable.default_img);
			WSApp.imageloader.displayImage(result.tiezidata.getPhoto(),
					result.holder.contentImg);
			result.holder.contentImg.setTag(R.id.tag_firstpage_datu_img, result.tiezidata.getPhoto());
		}
		// The row position is kept under a keyed tag because onClick reads content_img's position
		// with that key, not from the plain tag.
		result.holder.contentImg.setTag(R.id.tag_firstpage_datu_pos, result.position);
		result.holder.name.setText(result.tiezidata.getNameStr());
		AVObject photo = result.item.getObject();
		

		if (photo != null) {
			// The owner's id is read from the photo again to refresh the follow icon.
			String uid = photo.getAVObject("owner").getObjectId();
			Tools.getFocusState(result.holder.focus, uid, true);

		}
		if (result.tiezidata.isTopicVis()) {
			result.holder.focusTips.setVisibility(View.VISIBLE);
			// A null name means the topic was not fetched. A one-row query by objectId fills in
			// the tag text later, writing into the holder captured here.
			if (result.tiezidata.getTopicName() == null) {
				final ViewHolder holders = result.holder;
				AVQuery<AVObject> query = new AVQuery<AVObject>("Topic");
				query.limit(1);
				query.whereEqualTo("objectId", result.item
						.getObject().getAVObject("topic").getObjectId());
				query.findInBackground(new FindCallback<AVObject>() {
					public void done(List<AVObject> avObjects,
							AVException e) {
						if (e == null && avObjects != null
								&& avObjects.size() > 0) {
							AVObject topic = avObjects.get(0);
							holders.focusTips.setText("#"
									+ topic.getString("name")
									+ "#");
						}
					}
				});
			} else {
				result.holder.focusTips.setText("#"
						+ result.tiezidata.getTopicName() + "#");
			}

		} else {
			result.holder.focusTips.setVisibility(View.GONE);
		}
		result.holder.tipsContent.setText(result.tiezidata.getZichao());
		
		// An empty string is the marker dealDataByAsyncTask leaves when no one has rated the post.
		String pingjun = result.tiezidata.getAvaFenStr();
		if(pingjun.equals("")){
			result.holder.pingjun_pinfen.setText("");
			result.holder.pingfen_re.setBackgroundResource(R.drawable.no_pingjun_pinfen);
		}else{
			result.holder.pingjun_pinfen.setText(pingjun);
			result.holder.pingfen_re.setBackgroundResource(R.drawable.pingjun_pinfen);
		}
		
		if(result.tiezidata.isRed()){
			result.holder.pingjun_pinfen.setTextColor(Color.RED);
		}else{
			result.holder.pingjun_pinfen.setTextColor(Color.YELLOW);
		}
		
		
		// The comment count is followed by a line break and the "rated" label.
		result.holder.allpinglunTV.setText(result.tiezidata.getPinglunNums()+"人\n评过");
		result.holder.certify.setText(result.tiezidata.getShareNums());
		// Every clickable view routes to this adapter's onClick, which tells them apart by view
		// id.
		result.holder.certify.setOnClickListener(this);
		result.holder.focus
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.allpinglunTV
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.more
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.head
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.name
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.focus
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.focusTips
				.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		result.holder.jupai_re
		.setOnClickListener(WSViewPhotoRankItemAdapter.this);
		
		result.holder.contentImg.setOnClickListener(WSViewPhotoRankItemAdapter.this);

		

	}
	/**
	 * The icon starts hidden. It becomes visible with the "my" image only when the comment's
	 * author is the current user and the gallery position is not 0. A comment with no author gives
	 * an empty id, which does not match the user.
	 */
	public void updateIcon(ImageView icon, AVObject pinglun,int pos) {
		icon.setVisibility(View.INVISIBLE);
		String userid="";
		if (pinglun != null) {
			if (pinglun.getAVObject("author") != null) {
				userid = pinglun.getAVObject("author").getObjectId();
			}
		}
		if (userid.equals(User.getCurrentUser().getObjectId())&&pos!=0) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.my);
		}else if(pos!=0){
			icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Synchronized on the adapter. It counts LikeComment rows that pair the current user with the
	 * row's selected comment and sets the liked or not-liked background. On a query error the
	 * background is left as it was.
	 */
	public synchronized void getSelfDianzan(int pos, final TextView textview) {
		if (pos < 0) {
			return;
		}
		if (textview == null) {
			return;
		}

		if(list.size()>pos){
			currentSelect= list.get(pos).getGridIndex();
		}
		if (list.get(pos).getPinglun().size()>currentSelect){
			AVUser myuser = User.getCurrentUser();

			AVQuery<AVObject> query = AVQuery.getQuery("LikeComment");
			query.whereEqualTo("user", myuser);
			query.whereEqualTo("comment", list.get(pos).getPinglun()
					.get(currentSelect));

			query.countInBackground(new CountCallback() {
				public void done(int count, AVException e) {
					if (e == null) {
						if (count > 0) {
							textview.setBackgroundResource(R.drawable.dianzan_bg);

						} else {
							textview.setBackgroundResource(R.drawable.un_dianzan_bg);

						}

					}
				}
			});
		}
		
		
	}
	/**
	 * Saves a new LikeComment for the current user and the row's selected comment, chosen by the
	 * row's grid index. Any save error shows the "already liked" toast, whatever its cause.
	 */
	public void dianZan(final int pos, final TextView textview) {
		if (pos < 0) {
			return;
		}
		if (textview == null) {
			return;
		}

		AVObject avObject = new AVObject("LikeComment");
		avObject.put("user", User.getCurrentUser());
		if(list.size()>pos){
			avObject.put("comment", list.get(pos)
					.getPinglun().get(list.get(pos).getGridIndex()));

			avObject.saveInBackground(new SaveCallback() {
				public void done(AVException e) {
					if (e == null) {
						Toast.makeText(WSViewPhotoRankItemAdapter.this.context,
								"点赞成功", Toast.LENGTH_LONG).show();
						textview.setBackgroundResource(R.drawable.dianzan_bg);
						// After a successful save, the comment's likeCount is refreshed so the
						// shown number matches the server.
						getDianzan(pos, textview);
					} else {
						Toast.makeText(WSViewPhotoRankItemAdapter.this.context,
								"已点赞!", Toast.LENGTH_LONG).show();
						return;
					}
				}
			});
		}
		
	}
	/**
	 * Refreshes only the likeCount field of the row's selected comment, writes it into the text
	 * view, and then calls notifyDataSetChanged so every visible row is rebound.
	 */
	public void getDianzan(final int pos, final TextView textview) {

		list.get(pos).getPinglun().get(list.get(pos).getGridIndex())
				.refreshInBackground("likeCount",
						new RefreshCallback<AVObject>() {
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
	 * Maps a score to a face: 1–3, 4–6 and 7–9 each have their own drawable, so a 5 picks the 4–6
	 * face. Any other score leaves the image as it was, because callers handle 0 and below and 10
	 * themselves.
	 */
	public void setBiaoqing(ImageView img, int score) {
		if (img != null) {
			if (score >= 1 && score <= 3) {
				img.setImageResource(R.drawable.biaoqing_1_3);
			} else if (score >= 4 && score <= 6) {
				img.setImageResource(R.drawable.biaoqing_4_6);
			} else if (score >= 7 && score <= 9) {
				img.setImageResource(R.drawable.biaoqing_7_9);
			}
		}
	}

	/**
	 * Each bind creates a fresh head adapter and stores it in the bean. The listeners below
	 * capture this bind's item, holder and list, so a recycled row gets new listeners tied to its
	 * new item.
	 */
	public void iniHeadViews(final WSMainListItemBean item,
			final ViewHolder Holder, final List<HeadData> listdata) {
		item.xiaoAdapter = new WSViewHeadItemAdapter(context, listdata);
		Holder.gallery.setAdapter(item.xiaoAdapter);
		Holder.gallery.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Acts only when the tapped item is the one already selected (item.mPosition),
				// which opens the author's profile. Tapping any other item just lets the gallery
				// select it.
				if (item != null && item.mPosition == arg2) {
					Tools.eventTongji(context, "帖子_查看用户_小人");
					Intent intent = new Intent(context, WSViewUser_new.class);
					if(item.getPinglun().size()>item.mPosition){
						if (item
								.getPinglun().get(item.mPosition)
								.getAVObject("author")!=null){
							intent.putExtra("userId",
									item
											.getPinglun().get(item.mPosition)
											.getAVObject("author").getObjectId());

							context.startActivity(intent);
						}
					}
				}
			}
		});
		Holder.gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HeadData data = null;
				if (item != null) {
					// mPosition records the selection. scrolling continues from it, and the
					// jupai_re click uses it to pick the comment to reply to.
					item.mPosition = position;
					if(listdata.size()>position){
						data = listdata.get(position);
					}
					if (data == null) {
						return;
					}

					final AVObject obj = data.getPinglun();
					// A comment with a score shows that score through Tools.setFens. The face is
					// the no-score image at 0 or below, the full-marks image at 10, and
					// setBiaoqing's bands otherwise.
					if ((obj != null && obj
							.getAVObject("score") != null)) {
						Holder.score.setVisibility(View.VISIBLE);
						int score = obj.getAVObject("score").getInt("value");

						Tools.setFens(score, Holder.score);
						if (score <= 0) {
							Holder.fen_biaoqing
									.setImageResource(R.drawable.meifen_biaoqing);
						} else if (score == 10) {
							Holder.fen_biaoqing
									.setImageResource(R.drawable.manfen_biaoqing);
						} else {
							setBiaoqing(Holder.fen_biaoqing, score);
						}

						// Non-empty content is shortened by Tools.getWords with a limit of 34.
						// Otherwise the text falls back to the negative or full-marks string, or
						// to the number plus the score suffix, so 6 shows as "6" plus the suffix.
						if (obj != null
								&& (obj
										.getString("content") != null && !obj
										.getString("content").equals(""))) {
							String temp = Tools.getWords(
									obj.getString("content"), 34);
							Holder.conmment.setText(temp);

						} else {
							if (score <= 0) {
								Holder.conmment
										.setText(context.getResources()
												.getString(R.string.fufen));
							} else if (score == 10) {
								Holder.conmment
										.setText(context.getResources()
												.getString(R.string.manfen));
							} else {
								Holder.conmment.setText(String
										.valueOf(score)
										+ "分");
							}
						}
					} else {
						// A comment without a score is either a reply, shown as a reply prefix,
						// the replied-to author's nickname and the content, or a plain comment,
						// shown with the empty-score face and prompt. The nickname is empty when
						// the reply target or its author is missing.
						boolean isReply = obj.getBoolean("isReplyComment");
						if (isReply) {
							Holder.score.setVisibility(View.INVISIBLE);
							String temp = Tools.getWords(
									obj.getString("content"), 34);
							AVObject replayComment = obj
									.getAVObject("replyComment");
							String username = "";
							if (replayComment != null
									&&replayComment
											.getAVObject("author") != null) {
								username = replayComment.getAVObject(
										"author").getString("nickname");
							}
							Holder.conmment.setText("回复 "
									+ username + ": " + temp);
						} else {
							Holder.score.setVisibility(View.INVISIBLE);

							Holder.fen_biaoqing
									.setImageResource(R.drawable.meifen_biaoqing);

							Holder.conmment.setText("快来取我的第一次吧.");
						}

					}

					updateIcon(Holder.icon, obj, position);

					// Only one head is kept selected. The head adapter then redraws so the
					// highlight moves to the new position.
					for (int i = 0; i < listdata.size(); i++) {
						listdata.get(i).setSelect(false);
					}
					data.setSelect(true);

					if (item.xiaoAdapter != null) {
						item.xiaoAdapter.notifyDataSetChanged();
					}

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Pressing or dragging a gallery pauses auto-scroll, and any other action, such as up or
		// cancel, resumes it. mAutoScroll is one field for all rows. Returning false lets the
		// gallery still handle the gesture.
		Holder.gallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int eve = event.getAction();
				if (eve == MotionEvent.ACTION_DOWN) {
					mAutoScroll = false;
				} else if (eve == MotionEvent.ACTION_MOVE) {
					mAutoScroll = false;
				} else {
					mAutoScroll = true;

				}

				return false;
			}
		});

		// Every bind restarts this row's gallery selection from the first comment.
		item.mPosition = 0;

		startAutoScroll();
	}

	/**
	 * Only the first call creates the Timer. It fires after 1000 ms and then every 3000 ms on the
	 * Timer's own thread, and each tick only posts scrollRunnable to handler.
	 */
	public void startAutoScroll() {
		if (xiaorentimer == null) {
			xiaorentimer = new Timer();

			xiaorentimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(scrollRunnable);
				}
			}, 1000, 3000);
		}
	}

	private boolean mAutoScroll = true;

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrolling();
		}
	};

	/**
	 * Moves the gallery of the row at updateIndex one comment forward, but only while mAutoScroll
	 * is true. It stops at the last comment without wrapping. For example, with 3 comments,
	 * position 1 goes to 2 and position 2 stays at 2; with no comments the target is 0. The new
	 * position is written to the bean before the SCROLL message asks handler to call setSelection.
	 */
	public void scrolling() {
		WSMainListItemBean item = null;
		if(list.size()>updateIndex){
			item = list.get(updateIndex);
		}

		if (item != null && list.size() != 0 && mAutoScroll) {
			int tempPos = item.mPosition;
			if ((item.mPosition != item.getPinglun().size() - 1)
					&& (item.getPinglun().size() != 0)) {
				tempPos = tempPos + 1;
			} else if (item.getPinglun().size() == 0) {
				tempPos = 0;
			}
			Message msg = new Message();
			MyGallery gallery = item.gallery;
				if (gallery != null) {
				msg.obj = gallery;
				msg.what = SCROLL;
				item.mPosition = tempPos;
				msg.arg1 = tempPos;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * downx records the scroll view's horizontal offset on ACTION_DOWN in onTouch.
	 */
	float downx = 0;
	float upx = 0;

	/**
	 * One listener instance is handed to every delete/report dialog. It relies on isDelPhoto and
	 * del_dialog holding the values for the dialog opened last.
	 */
	public DelListeners dellistener = new DelListeners();

	@Override
	public void onClick(View v) {
		// Each branch below needs the network, so a disconnected device gets a toast and nothing
		// else happens.
		if(Tools.isOutNetWork(context)==true){
			Tools.showToast(context, "网络连接断开，请检查网络。");
			return;
		}
		
		
		// Only certain views keep an Integer row position in their plain tag: certify, allpinglun,
		// more and jupai_re. Focus, head and name hold a user id and focusTips holds the photo, so
		// those skip the cast and keep index 0. content_img reads its position from the keyed tag.
		int index = 0;
		if (v.getId() != R.id.main_item_focus
				&& v.getId() != R.id.main_item_user_head
				&& v.getId() != R.id.main_item_focus_tips
				&& v.getId() != R.id.main_item_name
				&& v.getId() != R.id.main_item_content_img) {
			index = (Integer) v.getTag();
		}
		if (v.getId() == R.id.main_item_content_img) {
			index = (Integer) v.getTag(R.id.tag_firstpage_datu_pos);
		}
		WSMainListItemBean item = null;
		if(list.size()>index){
			item = list.get(index);
		}

		// Follows the user whose id is in the tag, and an empty or missing id does nothing. The
		// icon switches to followed on success, or back to the follow image with the error message
		// on failure.
		if (v.getId() == R.id.main_item_focus) {
			Tools.eventTongji(context, "帖子_关注按钮");
			if (v.getTag() != null && !v.getTag().toString().equals("")) {
				User.getCurrentUser().followInBackground(v.getTag().toString(),
						new FollowCallback<AVObject>() {
							public void done(AVObject object, AVException e) {
								if (e == null) {
									Toast.makeText(
											WSViewPhotoRankItemAdapter.this.context,
											"关注成功", Toast.LENGTH_LONG).show();
									((ImageView) v)
											.setImageResource(R.drawable.main_item_focused);
								} else {
									Toast.makeText(
											WSViewPhotoRankItemAdapter.this.context,
											e.getMessage(), Toast.LENGTH_LONG)
											.show();
									((ImageView) v)
											.setImageResource(R.drawable.guanzhu);
								}
							}
						});
			}
		} else if (v.getId() == R.id.main_item_certify) {
			// The share path reads the displayed photo's bitmap from the image loader's memory
			// cache, using the same thumbnail URL as the key. If the bitmap is no longer cached,
			// that value is null.
			String scoreAvg = item.getObject()
					.getNumber("scoresAverage").toString();
			String pingjun = scoreAvg.substring(0,
					scoreAvg.indexOf(".") + 2);

			String photoId = item.getObject()
					.getObjectId();
			String url = item
					.getObject().getAVFile("imageFile")
					.getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
			final Bitmap img = WSApp.imageloader
					.getMemoryCache().get(url);

			AVObject photo = item.getObject();
			String userid = item
					.getObject().getAVObject("owner")
					.getObjectId();

			FaceScore.render(context,img,photo,userid);
		} else if (v.getId() == R.id.main_item_allpinglun) {
			Tools.eventTongji(context, "帖子_评一下");
			
			if(item!=null){
				Intent intent = new Intent(context,
						WSViewPinLunAll.class);
				intent.putExtra("objectid", item
						.getObject().getObjectId());
				intent.putExtra("index", index);
				intent.putExtra("from", "pingyixia");
				
				WSViewPinLunAll.setPhoto(item.getObject());
				context.startActivity(intent);
			}
			

		} else if (v.getId() == R.id.main_item_jupai_re) {
			Tools.eventTongji(context, "帖子_回复");

			Intent intent = new Intent(context,
					WSViewPinLunAll.class);
			intent.putExtra("objectid", item
					.getObject().getObjectId());
			intent.putExtra("index", index);
			if(item.getPinglun().size()>item.mPosition){
				intent.putExtra("commentid", item
						.getPinglun().get(item.mPosition)
						.getObjectId());
				intent.putExtra("from", "kuang");
				
				WSViewPinLunAll.setPhoto(item.getObject());
				context.startActivity(intent);
			}

		} else if (v.getId() == R.id.main_item_content_img) {
			Tools.eventTongji(context, "帖子_评论框按钮");
			if(item!=null){
				Intent intent = new Intent(context,
						WSViewPinLunAll.class);
				intent.putExtra("objectid", item
						.getObject().getObjectId());
				intent.putExtra("index", index);
				intent.putExtra("from", "anniu");
				
				WSViewPinLunAll.setPhoto(item.getObject());
				context.startActivity(intent);
			}
			

		} else if (v.getId() == R.id.main_item_focus_tips) {
			Tools.eventTongji(context, "帖子_话题详情页");
			final AVObject tempphoto = (AVObject) v
					.getTag();
			if (tempphoto.getAVObject("topic") != null) {
				if (!tempphoto.getAVObject("topic")
						.isDataAvailable()) {
					tempphoto.getAVObject("topic")
							.fetchIfNeededInBackground(
									"photosCount,name",
									new GetCallback<AVObject>() {
										public void done(
												AVObject obj,
												AVException e) {
											if (e == null) {
												if (obj != null) {
													Intent intent = new Intent();
													intent.setClass(
															WSViewPhotoRankItemAdapter.this.context,
															WsViewTipDetail.class);
													WSTopic item1 = new WSTopic();
													item1.setCount(obj
															.getInt("photosCount"));
													item1.setTitle(obj
															.getString("name"));
													item1.setSource(tempphoto
															.getString("source"));

													WsViewTipDetail
															.setTopicList(
																	item1,
																	obj);
													WSViewPhotoRankItemAdapter.this.context
															.startActivity(intent);
												}
											}
										}
									});
				} else {
					Intent intent = new Intent();
					intent.setClass(context,
							WsViewTipDetail.class);
					WSTopic item1 = new WSTopic();
					item1.setCount(tempphoto.getAVObject(
							"topic").getInt("photosCount"));
					item1.setTitle(tempphoto.getAVObject(
							"topic").getString("name"));
					item1.setSource(tempphoto
							.getString("source"));

					WsViewTipDetail.setTopicList(item1,
							tempphoto.getAVObject("topic"));
					context.startActivity(intent);
				}
			}

		} else if (v.getId() == R.id.main_item_more) {
			Tools.eventTongji(context, "帖子_更多");
			String userid = "";
			if(list.size()>0&&list.size()>index){
				if (list.get(index).getObject() != null) {
					userid = list.get(index).getObject()
							.getAVObject("owner").getObjectId();
				}
			}
			
			if (!userid
					.equals(User.getCurrentUser().getObjectId())) {
				isDelPhoto = false;
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}

				del_dialog = new MyAlertDialog_Del(activity,
						R.style.dialog, index, isDelPhoto, false);

				del_dialog.setDelclickListener(dellistener);
				del_dialog.show();
			} else {
				isDelPhoto = true;
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}

				del_dialog = new MyAlertDialog_Del(activity,
						R.style.dialog, index, isDelPhoto, false);

				del_dialog.setDelclickListener(dellistener);
				del_dialog.show();

			}

		} else if (v.getId() == R.id.main_item_user_head
				|| v.getId() == R.id.main_item_name) {
			Tools.eventTongji(context, "帖子_查看用户");
			Intent intent = new Intent(context, WSViewUser_new.class);
			intent.putExtra("userId", v.getTag().toString());
			context.startActivity(intent);
		}
	}

	/**
	 * Expects the clicked view's parent to carry an Integer row index as its tag. Grid positions
	 * are one higher than comment indices, so position 3 refers to comment 2, and position 0
	 * matches no comment. Clicking a comment other than the selected one stores its grid index and
	 * refreshes the list through handler. Clicking the selected one opens its author's profile.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View v = (View) view.getParent();
		int listIndex = (Integer) v.getTag();
		if (list.size() != 0 &&list.size()>listIndex) {
			WSMainListItemBean item = list.get(listIndex);

			if ((position >= 1) && (position < item.getPinglun().size() + 1)) {
				AVObject obj = item.getPinglun().get(position - 1);
				if (list.get(listIndex).getGridIndex() + 1 != position) {
					int gIndex = position - 1;
					gridViewStatus = 2;
					// 更新gallery
					if(list.size()>listIndex){
						list.get(listIndex).setGridIndex(gIndex);
						Message msg = new Message();
						msg.what = WS_UPDATE_DATA;

						handler.sendMessage(msg);
					}
				} else {
					// 用户详情页
					Intent intent = new Intent(context,
							WSViewUser_new.class);
					intent.putExtra("userId", obj.getAVObject("author")
							.getObjectId());
					context.startActivity(intent);
				}
			}
		}

	}

	/**
	 * Used on a WSViewScrollView. Pressing or moving pauses auto-scroll, and press also records
	 * the offset. On release, the row at updateIndex is marked as touched and its position reset
	 * to 0. With an empty list the event is consumed by returning true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (list != null && list.size() > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mAutoScroll = false;
				WSViewScrollView view = (WSViewScrollView) v;
				downx = view.getOffsetX();

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				mAutoScroll = false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				WSViewScrollView view = (WSViewScrollView) v;
				WSMainListItemBean item = list.get(updateIndex);
				if (item != null) {
					item.mOnTouch = true;
					item.mPosition = 0;
				}

			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Cancel dismisses the dialog before the network check, so cancelling works offline. The other
	 * buttons must carry the row index as their Integer tag.
	 */
	public class DelListeners implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cancleBtn) {
				del_dialog.dismiss();
			} else {
				if(Tools.isOutNetWork(context)==true){
					Tools.showToast(context, "网络连接断开，请检查网络。");
					return;
				}
				
				int index = (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.delBtn:
					if (isDelPhoto) {
						Tools.eventTongji(context, "帖子_更多删除");
						deletePhoto(list.get(index)
								.getObject().getObjectId(), index);
					} else {
						Tools.eventTongji(context, "帖子_更多举报");
						// Calls the "report" cloud function with the photo's id. The dialog is
						// dismissed in the callback whether or not the call failed.
						final Map<String, String> map = new HashMap<String, String>();
						if (list.size() > 0) {

							map.put("photoId", list.get(index)
									.getObject().getObjectId());
							AVCloud.callFunctionInBackground("report",
									map, new FunctionCallback<Object>() {

										@Override
										public void done(Object arg0,
												AVException e) {
											if (e == null) {
												Toast.makeText(
														WSViewPhotoRankItemAdapter.this.context,
														"举报成功!",
														Toast.LENGTH_LONG)
														.show();

											} else {
												Toast.makeText(
														WSViewPhotoRankItemAdapter.this.context,
														e.getMessage(),
														Toast.LENGTH_LONG)
														.show();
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
				default:

					break;
				}
			}
		}
	}

	private DelPhotoInterface delphotointerface = null;

	/**
	 * Optional. Without it, a successful delete still shows its toast, but no outer code is told
	 * to remove the row.
	 */
	public void setDelPhotoInterface(DelPhotoInterface interfaces) {
		this.delphotointerface = interfaces;
	}

	/**
	 * Calls the "deletePhoto" cloud function. On success, delphotointerface is given the row index
	 * so the outer screen can update its list. The dialog, if any, is dismissed on success and on
	 * failure.
	 */
	public void deletePhoto(String objectId, final int index) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("objectId", objectId);
		AVCloud.callFunctionInBackground("deletePhoto", params,
				new FunctionCallback<Object>() {
					public void done(Object obj, AVException e) {
						if (e == null) {
							Toast.makeText(context, "删除成功！",
									Toast.LENGTH_LONG).show();
							// 通知外层删除该位置的照片
							if (WSViewPhotoRankItemAdapter.this.delphotointerface != null)
								delphotointerface.updateMainUi(index);
						} else {
							Toast.makeText(context, "删除失败！" + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
						if(del_dialog!=null){
							del_dialog.dismiss();
						}
						
					}
				});
	}
	/**
	 * Carries the bean, holder and position into the background step, and carries the built
	 * TieziData back to setUIdata.
	 */
	class ItemData {
		public WSMainListItemBean item;
		public ViewHolder holder;
		public int position = 0;
		public TieziData tiezidata;
	}
	/**
	 * doInBackground runs dealDataByAsyncTask on the worker thread, and onPostExecute passes its
	 * result to setUIdata on the UI thread.
	 */
	private class SetDataAsyncTask extends
			AsyncTask<ItemData, Void, ItemData> {

		public int position = 0;
		public boolean isClosed = false;

		public SetDataAsyncTask(int pos) {
			position = pos;
		}

		@Override
		protected ItemData doInBackground(ItemData... params) {
			return dealDataByAsyncTask(params[0]);//处理wsmainlistitembean 
		}

		@Override
		protected void onPostExecute(ItemData result) {
			super.onPostExecute(result);
			setUIdata(result);
		}
	}
}
