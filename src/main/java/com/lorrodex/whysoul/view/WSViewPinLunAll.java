/*
 * Shows one photo with all its comments and lets the current user score it, comment on it, reply
 * to a comment, copy, delete or report a comment, and delete or report the photo. onCreate
 * uses the photo set by setPhoto if that has the id in, and otherwise fetches the id in, the
 * "objectid" extra. iniViews then wires the widgets and starts three background loads: the comment
 * list, the header with the average score, and the user's own existing Score. Publishing runs
 * saveScore or getScore, then ping1xia saves the Comment and reloads everything, while replies,
 * deletes and reports go through cloud functions. The handler, the isRuanOpen flag set by a layout
 * listener, and fields such as selectIndex, selectfen and isPingfen carry state between these
 * callbacks.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.adapter.WSViewPinglunAllItemAdapter;
import com.lorrodex.whysoul.bean.PinglunAllData;
import com.lorrodex.whysoul.bean.Topic;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.com.BattamListView;
import com.lorrodex.whysoul.com.MiaobianTextView;
import com.lorrodex.whysoul.interfaces.DelPhotoInterface;
import com.lorrodex.whysoul.interfaces.PingfenInterface;
import com.lorrodex.whysoul.picture.FaceScore;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WSViewPinLunAll extends BaseActivity implements View.OnClickListener{

	private Context context = null;

	private Button certify;
	private ImageView moreBtn;
	private TextView selectFen;
	private TextView pingfen_fabu;
	private EditText pinglun_edit;
	private EditText huifu_edit;
	private TextView huifu_fabu;
	private BattamListView listview;

	/**
	 * Comment rows backing the adapter; getPinglunData fills it and it is cleared before every
	 * reload, so an index taken from a list position only stays valid until the next refresh.
	 */
	private List<PinglunAllData> datas = new ArrayList<PinglunAllData>();
	/**
	 * Set by an item click or by firstHuifu and read when a reply is published; it is checked
	 * against datas.size() there because a reload may shrink the list.
	 */
	private int selectIndex = 0; // 当前选中哪一条评论
	/**
	 * -100 means no score has been chosen, and the publish button refuses to go on while it holds.
	 * Real values come from the popup tags (10 down to 2, and -1) or from an existing Score
	 * through setFen.
	 */
	private int selectfen = -100;

	private AlertDialog downingDialog = null;
	
	PopupWindow more_popwin;  //长按评论时弹出的复制/举报菜单
	PopupWindow select_popwin; //选分下弹出窗口
	
	/**
	 * Set from the result of getpingfen; when true, publishing reuses the stored Score and needs
	 * comment text instead of creating a new Score.
	 */
	private boolean isPingfen = false; // 是否已经评分
	/**
	 * Item index from the "index" extra, forwarded to saveScore/getScore and to
	 * pingfeninterface.updateUi in onDestroy.
	 */
	private int click_index = 0;

	private RelativeLayout bottom = null;
	private RelativeLayout pingall_relay = null;
	/**
	 * Compared with PINGYIXIA, ANNIU and KUANG to decide whether to open the reply box, pop the
	 * score chooser, or notify pingfeninterface on destroy.
	 */
	private String fromClass = "";// 从哪个页面过来的

	private WSViewPinglunAllItemAdapter adapter;

	/**
	 * Lets firstHuifu act once; that method clears it at its end whichever branch ran.
	 */
	private boolean firstLoad = true;

	private ImageView contentImg = null;
	/**
	 * Stays null until the image loader finishes in iniHeadViews; while it is null the certificate
	 * button only shows an error toast.
	 */
	private Bitmap bigMap = null; //大图的bitmap，用于生成颜值证书
	
	/**
	 * This page's own photo; onCreate takes it from handedPhoto or fetches it.
	 */
	private AVObject photo = null; // 要评论的照片
	/**
	 * Set by setPhoto before a launch; onCreate uses it only when its id is the "objectid" extra.
	 */
	private static AVObject handedPhoto = null;

	/**
	 * Message codes for handler.
	 */
	private static final int HASDATA = 11;
	private static final int SHOWRUAN = 12;
	private static final int SHOWTOAST = 13;

	/**
	 * Recomputed on every global layout pass from the height difference between the root view and
	 * pingall_relay.
	 */
	private boolean isRuanOpen = false;// 软键盘是否在打开状态，如果打开，点击任意地方，将软键盘关闭

	RelativeLayout bottomReport = null;// 回复框的布局
	
	private MyAlertDialog_Del del_dialog;
	public DelListener dellistener = new DelListener();
	
	/**
	 * Chooses the delete or the report wording and action, both for the photo menu and for the
	 * long-press comment menu; it is set just before either is shown.
	 */
	private boolean isDelPhoto = false; //是否是他自己的照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_pinglun_all_1);
		context = this;
		
		// Uses the photo handed over by setPhoto when it is the one the "objectid" extra names;
		// otherwise that id is fetched.
		String photoid = "";
		if(handedPhoto != null && handedPhoto.getObjectId().equals(this.getIntent().getStringExtra("objectid"))) {
			photo = handedPhoto;
			photoid = photo.getObjectId();
		}else {
			photoid = this.getIntent().getStringExtra("objectid");
		}
		
		// iniViews reads photo fields directly (sharesCount, owner), so it runs only once the
		// photo data is loaded; otherwise the photo is fetched with topic and owner included and
		// iniViews runs in the callback. If that fetch fails, nothing is set up.
		if(photo != null && photo.isDataAvailable()) {
			iniViews();
		}else {
			AVObject photos = AVObject.createWithoutData("Photo",photoid);
			photos.fetchInBackground("topic,owner,owner.avatar",new GetCallback<AVObject>() {
				public void done(AVObject obj, AVException e) {
				   if (e == null) {
				       photo = obj;
					   iniViews();
				   } 
			    }
			});    
		}
		
	}

	/**
	 * 初始化整个页面 将布局有关的控件都实例化
	 */
	public void iniViews() {
		// Extras are read here rather than in onCreate, so fromClass and click_index are only set
		// after the photo has loaded.
		Intent intent = this.getIntent();

		if (intent != null) {
			this.fromClass = intent.getStringExtra("from");
			this.click_index = intent.getIntExtra("index", 0);
		}

		contentImg = (ImageView) findViewById(R.id.pinglun_all_content_img);
		pingall_relay = (RelativeLayout) findViewById(R.id.pingall_relay);

		// 返回按钮
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(Button.VISIBLE);
		back.setOnClickListener(this);

		// 标题头
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("所有评论");

		// 选分数按钮
		selectFen = (TextView) findViewById(R.id.selectFen);
		// 评论发布按钮
		pingfen_fabu = (TextView) findViewById(R.id.pingfen_fabu);
		// 评论内容编辑框
		pinglun_edit = (EditText) findViewById(R.id.pinglun_edit);
		// 评论回复的输入框
		huifu_edit = (EditText) findViewById(R.id.huifu_edit);
		// 回复发布按钮
		huifu_fabu = (TextView) findViewById(R.id.huifu_fabu);
		// 颜值证书按钮，显示分享数
		certify = (Button) findViewById(R.id.all_pinglun_certify);
		certify.setOnClickListener(this);
		// Shows the share count on the certificate button; this needs the photo data, which
		// onCreate makes sure of before calling this method.
		certify.setText(String.valueOf(photo.getInt("sharesCount")));
		// 更多
		moreBtn = (ImageView) findViewById(R.id.all_pinglun_more);
		moreBtn.setOnClickListener(this);

		// 评论和回复的布局，算是主干吧
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		bottomReport = (RelativeLayout) findViewById(R.id.bottomReport);

		// 初始化监听器
		selectFen.setOnClickListener(this);
		pingfen_fabu.setOnClickListener(this);
		huifu_fabu.setOnClickListener(this);
		pinglun_edit.addTextChangedListener(new EditChangedListener());
		huifu_edit.addTextChangedListener(new HuifuChangedListener());

		// 评论的列表初始化
		listview = (BattamListView) findViewById(R.id.pinglun_all_pinglun_list);
		Tools.setListViewHeightBasedOnChildren(listview);

		//让listview滚动的时候没有回弹效果
		try {
		    // Reflection calls setOverScrollMode with View.OVER_SCROLL_NEVER; any failure is only
		    // printed and the list keeps its default behaviour.
		    Method method = AbsListView.class.getDeclaredMethod("setOverScrollMode", int.class);
		    method.setAccessible(true);
		    method.invoke(listview, View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
		    e.printStackTrace();
		}
				
		// The adapter holds the same datas list, so the list refreshes by changing datas and then
		// calling notifyDataSetChanged.
		adapter = new WSViewPinglunAllItemAdapter(context, null, datas);
		listview.setAdapter(adapter);
				
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		   @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			   // userid stays empty when the position has no comment, which makes isDelPhoto
			   // false, so the menu offers reporting.
			   String userid = "";
               if(datas.size()>0 && datas.size()>position && datas.get(position).getComment()!=null && datas.get(position).getComment().getAVObject("author")!=null) {
            	   userid = datas.get(position).getComment().getAVObject("author").getObjectId();
               }
               if(!userid.equals(User.getCurrentUser().getObjectId())) {
            	   isDelPhoto = false;
               }else {
            	   isDelPhoto = true;
               }
			   // isDelPhoto must be set before showCopyDialog, because the popup reads it to label
			   // its right button.
			   showCopyDialog(view, position);
			   return true;
		   }
	    });
	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			   if(isRuanOpen) { //如果软键盘已经打开，那么点击某条评论时，只需要将键盘关闭即可
				  showRuanjianpan(false,huifu_edit);
               } else {
               
				// Swaps the score/comment bar for the reply bar and records which comment is being
				// replied to.
				bottom.setVisibility(View.GONE);
				bottomReport.setVisibility(View.VISIBLE);

				selectIndex = position;
				
				huifu_edit.setFocusableInTouchMode(true);
				huifu_edit.setFocusable(true);
				huifu_edit.requestFocus();
				
				String username = "";
				AVObject comment = datas.get(position).getComment();
				
				// The hint names the comment's author. When the included author has no nickname,
				// the user record is queried by id and the hint and keyboard are set only in that
				// query's callback, so a failed or empty query leaves both unchanged.
				if (comment.getAVObject("author") != null) {
					username = comment.getAVObject("author").getString("nickname");
				}
				
				if(username == null && comment.getAVObject("author")!=null) {
					String userid = comment.getAVObject("author").getObjectId();
					AVQuery<AVObject> query = new AVQuery<AVObject>("_User");
					query.setLimit(1);
					query.whereEqualTo("objectId", userid);
					query.findInBackground(new FindCallback<AVObject>() {
						@Override
						public void done(List<AVObject> postList, AVException e) {
							if(e==null && postList!=null && postList.size()>0) {
								String name = postList.get(0).getString("nickname");
								huifu_edit.setHint("想对"+name+"说点啥.");
								// SHOWRUAN is posted 500 ms later in addition to opening the
								// keyboard right away.
								handler.sendEmptyMessageDelayed(SHOWRUAN, 500);
								showRuanjianpan(true,huifu_edit);
							}
						}
                    });
				}else {
					huifu_edit.setHint("想对" + username + "说点啥.");
					handler.sendEmptyMessageDelayed(SHOWRUAN, 500);
					showRuanjianpan(true,huifu_edit);
				}
				
			   }
			}
		});
		
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
			    // A down touch on the list closes the keyboard. If the reply text is empty and the
			    // keyboard is already closed, it also hides the reply bar and restores the score
			    // bar. Returning false lets the list still scroll and take clicks.
			    if (event.getAction() == MotionEvent.ACTION_DOWN) {
			    	showRuanjianpan(false,huifu_edit);
			    	String msg = huifu_edit.getText().toString();
			    	if ((msg==null || msg.equals("")) && !isRuanOpen) {
			    		bottomReport.setVisibility(RelativeLayout.INVISIBLE);
			    		bottom.setVisibility(RelativeLayout.VISIBLE);
			    	}
			    }
			   return false;
			}
	    });
		
		contentImg.setOnTouchListener(new View.OnTouchListener() {
		   @Override public boolean onTouch(View v, MotionEvent event) {
		    // Same collapse logic as for the list, but the touch is consumed when the bars are
		    // swapped, so the image gets no further events from that gesture.
		    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	showRuanjianpan(false,huifu_edit);
		    	String msg = huifu_edit.getText().toString();
		    	if ((msg==null || msg.equals("")) && !isRuanOpen) {
		    		bottomReport.setVisibility(RelativeLayout.INVISIBLE);
		    		bottom.setVisibility(RelativeLayout.VISIBLE);
		    		return true;
		    	}
		    }
		    return false;
		   }
	     });
		
		// 监听软键盘的收起和打开
	     pingall_relay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			  @Override public void onGlobalLayout() {
				   // The keyboard counts as open when the root view is more than 100 px taller
				   // than pingall_relay. For example, root 1920 and layout 1200 differ by 720, so
				   // isRuanOpen becomes true, while a 60 px difference leaves it false.
				   int heightDiff= pingall_relay.getRootView().getHeight() - pingall_relay.getHeight();
					if(heightDiff>100) {
						isRuanOpen = true;
					}else {
					    isRuanOpen = false;
					}
			    }
		});
			  
		// 获取评论数据
		getPinglunData();
		// 获取首个界面的数据
		iniHeadViews();
		// 获取评分
		getpingfen();
	}

	/**
	 * 进入页面自动加载回复框
	 */
	public void firstHuifu() {
		// Acts only on the first call and only when arriving with from = "kuang", which the
		// cards' reply button sends with the "commentid" extra; it runs after the first load of
		// datas, which it searches for that comment.
		if (firstLoad && fromClass != null && fromClass.equals(KUANG)) {
			bottom.setVisibility(View.GONE);
			bottomReport.setVisibility(View.VISIBLE);

			Intent intent = this.getIntent();

			huifu_edit.setFocusableInTouchMode(true);
			huifu_edit.setFocusable(true);
			huifu_edit.requestFocus();

			AVObject comment = null;
			String commentid = intent.getStringExtra("commentid");

			// Finds the comment to reply to by object id. When none matches, the reply bar is
			// shown without a name hint or keyboard, and selectIndex keeps its old value.
			if (commentid != null && !commentid.equals("")) {
				for (int i = 0; i < datas.size(); i++) {
					String objid = datas.get(i).getComment().getObjectId();

					if (commentid.equals(objid)) {
						comment = datas.get(i).getComment();
						selectIndex = i;
						break;
					}
				}
			}

			if (comment != null) {
				String username = comment.getAVObject("author") != null ? comment.getAVObject("author").getString("nickname") : "";
				huifu_edit.setHint("想对" + username + "说点啥。");
				handler.sendEmptyMessageDelayed(SHOWRUAN, 500);
				showRuanjianpan(true,huifu_edit);
			}
		}
		firstLoad = false;
	}

	/**
	 * Call this before starting the activity with the same photo's "objectid" extra so onCreate
	 * can skip the fetch.
	 */
	public static void setPhoto(AVObject obj) {
		handedPhoto = obj;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	private void getPinglunData() { //获取评论数据
		// Loads up to 100 non-deleted comments on this photo, newest first. Score, author, avatar,
		// the replied-to comment and that comment's author and score are included, so the adapter
		// can show them without more fetches.
		AVQuery<AVObject> query = new AVQuery<AVObject>("Comment");
		query.include("score");
		query.include("author");
		query.include("author.avatar");
		
		query.include("replyComment");
		query.include("replyComment.score");
		query.include("replyComment.author");
		query.include("replyComment.author.avatar");
		
		if (photo != null && photo.isDataAvailable()) {
			
		} 
		query.whereEqualTo("photo", photo);
		query.setLimit(100);
		query.orderByDescending("createdAt");
		query.whereNotEqualTo("deleted", true);
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> arg0, AVException arg1) {
				// Rows are appended, not replaced, and callers clear datas first so a reload does
				// not duplicate rows. HASDATA is posted 100 ms later so the adapter refresh and
				// dialog dismissal run on the main thread, where handler was created. An empty
				// result or an error also shows a toast; the refresh then empties the list, as
				// when the last comment was deleted.
				if (arg0 != null && arg0.size() > 0) {
					for (int i=0;i<arg0.size();i++) {
						PinglunAllData data = new PinglunAllData();
						data.setComment(arg0.get(i));
						data.setSelect(false);
						datas.add(data);
					}
				} else {
					Toast.makeText(context, "没有更多数据！", Toast.LENGTH_LONG).show();
				}
				handler.sendEmptyMessageDelayed(HASDATA, 100);
			}
		});
	}

	/**
	 * 初始化主要页面，即头像等信息 展示大图部分
	 */
	public void iniHeadViews() {
		// Fills the header: the owner's avatar and name, topic, title, large image, average score,
		// number of scorers and the follow button.
		if (photo != null) {
			AVObject user = photo.getAVObject("owner");
			// When the owner pointer was not fetched, avatar and nickname are fetched first and
			// the header views are filled in the callback; otherwise they are filled at once from
			// the included data.
			if (!user.isDataAvailable()) {
				user.fetchIfNeededInBackground("avatar,nickname",new GetCallback<AVObject>() {
					public void done(AVObject obj, AVException arg1) {
				      if(obj != null) {
				        AVFile headFile = obj.getAVFile("avatar");
				      
				        ImageView head = (ImageView) findViewById(R.id.pinglun_all_user_head);
				        if(headFile!= null) {
							String url = headFile.getThumbnailUrl(false, 60, 60);
							WSApp.imageloader.displayImage(url,head);
				        }
				        
						// The owner id is stored as the tag on both the head and the name, and
						// onClick reads it to open the user page.
						head.setTag(obj.getObjectId());

						TextView username = (TextView) findViewById(R.id.pinglun_all_name);
						username.setText(obj.getString("nickname"));
						username.setTag(obj.getObjectId());

						head.setOnClickListener(WSViewPinLunAll.this);
						username.setOnClickListener(WSViewPinLunAll.this);
				      }
				   }
				});
			}else {
				AVFile headFile = photo.getAVObject("owner").getAVFile("avatar");
				ImageView head = (ImageView) findViewById(R.id.pinglun_all_user_head);
				if(headFile!= null) {
					WSApp.imageloader.displayImage(headFile.getThumbnailUrl(false, 60, 60), head);
				}

				head.setTag(photo.getAVObject("owner").getObjectId());

				TextView username = (TextView) findViewById(R.id.pinglun_all_name);
				username.setText(photo.getAVObject("owner").getString("nickname"));
				username.setTag(photo.getAVObject("owner").getObjectId());
				
				head.setOnClickListener(this);
				username.setOnClickListener(this);
			}

			Topic avObject = (Topic) photo.getAVObject("topic");
			AVFile file = photo.getAVFile("imageFile");

			TextView topicTV = (TextView) findViewById(R.id.pinglun_all_focus_tips);
			TextView topicContent = (TextView) findViewById(R.id.pinglun_all_tips_content);
			if (photo.get("topic") == null) {
				topicTV.setVisibility(TextView.GONE);
			} else {
				topicTV.setVisibility(TextView.VISIBLE);
				topicTV.setText("#" + photo.getAVObject("topic").getString("name") + "#");
			}
			topicContent.setText(photo.getString("title"));

			// The large image is reloaded only when its URL differs from the one stored in the
			// tag, so repeated calls after publishing do not restart the download. The default
			// image shows until loading finishes.
			if (contentImg != null && file != null && (contentImg.getTag() == null  || !file.getUrl().equals(contentImg.getTag()))) {
				contentImg.setImageResource(R.drawable.default_img);

				String url = file.getThumbnailUrl(false, Contants.MainImageWidth, Contants.MainImageHeight);
				WSApp.imageloader.loadImage(url, new ImageLoadingListener() {
					@Override public void onLoadingStarted(String arg0, View arg1) {}
					@Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
					@Override public void onLoadingCancelled(String arg0, View arg1) {}
					// Keeps the bitmap in bigMap for the certificate; a failed load leaves bigMap
					// null.
					@Override public void onLoadingComplete(String arg0, View arg1,Bitmap bmp) {
						contentImg.setImageBitmap(bmp);
						bigMap =bmp;
					}
				});

				contentImg.setTag(file.getUrl());
			}

			RelativeLayout relay = (RelativeLayout) findViewById(R.id.pinglun_all_pingfen_re);
			TextView pingjun_pinfen = (TextView) findViewById(R.id.pinglun_all_pingjun_pinfen);
			int total = photo.getInt("scoresSum");
			int num = photo.getInt("scoresCount");
			// The average is scoresSum divided by scoresCount as a float. For example, sum 17 and
			// count 2 give 8.5, shown as "8.5分". With count 0 the quotient is not a number, so the
			// num > 0 check picks the empty text and the no-score background.
			float pingjun = (float) ( total / (num * (1.0)));
			
			if (num > 0 && pingjun > 0) {
				DecimalFormat df = new DecimalFormat("#.0");

				String text = df.format(Double.parseDouble(String.valueOf(pingjun)));
				pingjun_pinfen.setText(text + "分");

				relay.setBackgroundResource(R.drawable.pingjun_pinfen);
			} else {
				pingjun_pinfen.setText("");
				relay.setBackgroundResource(R.drawable.no_pingjun_pinfen);
			}

			MiaobianTextView pingjunfen = (MiaobianTextView) findViewById(R.id.pinglun_all_scores);
			if (num == 0) {
				pingjunfen.setText("没分");
			} else {
				// "#.0" keeps one decimal and drops a leading zero: 8.0 shows as "8.0" and 0.5 as
				// ".5".
				DecimalFormat df = new DecimalFormat("#.0");
				String text = df.format(Double.parseDouble(String.valueOf(pingjun)));
				pingjunfen.setText(text);
			}

			TextView renshu = (TextView) findViewById(R.id.pinglun_all_pl);
			renshu.setText("共有" + photo.getInt("scoresCount") + "人评过分");

			ImageView focusImg = (ImageView) findViewById(R.id.pinglun_all_focus);
			// Tools.getFocusState sets the follow icon from the owner's id, and the tag keeps that
			// id for the click.
			Tools.getFocusState(focusImg, user.getObjectId(), true);

			focusImg.setTag(user.getObjectId());
			focusImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Tools.eventTongji(context, "所有评论_关注按钮");
					// Follows the id held in the tag; success shows the followed icon, and failure
					// shows the error message and the unfollowed icon.
					User.getCurrentUser().followInBackground(v.getTag().toString(), new FollowCallback<AVObject>() {
						@Override
						public void done(AVObject arg0, AVException e) {
							if (e == null) {
								Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
								focusImg.setImageResource(R.drawable.guanzhu_ss);
							} else {
								Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
								focusImg.setImageResource(R.drawable.guanzhu);
							}
						}
					});

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Every click except back is blocked while offline. While the keyboard is open, a click
		// only closes it, so the first tap on any button with the keyboard up does nothing else.
		if (v.getId() != R.id.head_back) {
			if(Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
				return;
			}
			if(isRuanOpen) { // 软键盘打开时，点击只关闭软键盘
				showRuanjianpan(false,huifu_edit);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.head_back: // 回退
			finish();
			break;
		case R.id.all_pinglun_more: {// 更多
			 Tools.eventTongji(context, "帖子_更多");
			 
			 String userid ="";
			 // userid stays empty if photo is null, which makes the user count as not the owner
			 // and sets isDelPhoto to false.
			 if(photo != null) {
				 userid = photo.getAVObject("owner").getObjectId();
			 }
			 
			  if(!userid.equals(User.getCurrentUser().getObjectId())) {
		        	isDelPhoto = false;
		            // Walks up to the top parent activity so the dialog is created on the
		            // outermost window; both branches build the same dialog and differ only in the
		            // isDelPhoto flag it receives.
		            Activity activity = (Activity) context;
				    while(activity.getParent() != null) {
					  activity = activity.getParent();
				  }
				  del_dialog = new MyAlertDialog_Del(activity, R.style.dialog, 0, isDelPhoto, true);
				  del_dialog.setDelclickListener(dellistener);
				  del_dialog.show();
			  }else {
				isDelPhoto = true;
			    Activity activity = (Activity) context;
     		    while(activity.getParent() != null) {
				activity = activity.getParent();
     		    }
			    del_dialog = new MyAlertDialog_Del(activity, R.style.dialog, 0, isDelPhoto, true);
			    del_dialog.setDelclickListener(dellistener);
			    del_dialog.show();
			  }
			break;
		}
		case R.id.all_pinglun_certify: // 认证
			Tools.eventTongji(context, "颜值证书");
			// bigMap comes from the large image load in iniHeadViews; until that finishes, the
			// button only shows an error toast.
			Bitmap img = bigMap;
			if(img == null) {
				Toast.makeText(context, "发生错误，请联系客服。", Toast.LENGTH_LONG).show();
			}else {
				String userid = photo.getAVObject("owner").getObjectId();
				FaceScore.render(context,img,photo,userid);
			}
			break;
		case R.id.huifu_fabu: // 回复发布
			String contents = "";
			if (huifu_edit.getText() != null) {
				contents = huifu_edit.getText().toString();
			}
			// A reply needs non-empty text, a selectIndex still inside datas, and a loaded photo;
			// each failure shows a toast and sends nothing.
			if (contents == null || contents.equals("")) {
				Toast.makeText(context, "请填写回复.", Toast.LENGTH_LONG).show();
			} else {
				if (datas.size() <= selectIndex) {
					Toast.makeText(context, "回复失败。", Toast.LENGTH_LONG).show();
				} else {
					String commentId = datas.get(selectIndex).getComment().getObjectId();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("commentId", commentId);
					params.put("content", contents);
					if (photo == null) {
						Toast.makeText(context, "回复失败。", Toast.LENGTH_LONG).show();
					} else {
						params.put("photoId", photo.getObjectId());
						// The cloud function "replyComment" gets commentId, content and photoId.
						// On success the input is reset, the list is cleared and reloaded, and the
						// score bar comes back.
						AVCloud.callFunctionInBackground("replyComment", params,
								new FunctionCallback<Object>() {
									@Override
									public void done(Object arg0, AVException e) {
										if (e == null) {
											Toast.makeText(context, "回复成功。",
													 Toast.LENGTH_LONG).show();
											huifu_edit.setText("");
											huifu_edit.setHint("想对Ta说点啥。");
											
											datas.clear();
											getPinglunData();
											
											bottomReport.setVisibility(View.GONE);
											bottom.setVisibility(View.VISIBLE);
										} else {
											Toast.makeText(context, "回复失败。",
													 Toast.LENGTH_LONG).show();
										}
									}
								});
					}
				}
			}
			break;
		case R.id.selectFen: // 选分数按钮
			Tools.eventTongji(context, "评分_选分数");
			
			// When a score already exists, a 3 s TimeCount keeps the button unclickable on each
			// 100 ms tick and makes it clickable again when it finishes, in addition to the toast.
			if (isPingfen) {
				TimeCount time = new TimeCount(3000, 100);//构造CountDownTimer对象  
			    time.start();
				Toast.makeText(context, "你已经评过分，不能再评分。", Toast.LENGTH_LONG).show();
			} 
			else {
				showSelectDialog(this.bottom);//弹出选分数的下拉
			}
			break;
		case R.id.pingfen_fabu: // 评论发布按钮
			// Once scored, only a comment can be added, so empty text returns early; before
			// scoring, the text may be empty and only a score is needed.
			if (isPingfen) {
				String text = null;
				if (pinglun_edit.getText() != null) {
					text = pinglun_edit.getText().toString();
				}
				if (text == null || text.length() == 0) {
					Toast.makeText(context, "请填写评论。", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// selectfen still -100 means no score was picked from the popup or loaded by setFen.
			if (selectfen == -100) {
				Toast.makeText(context, "请选择分数", Toast.LENGTH_LONG).show();
			} else {
				Tools.eventTongji(context, "评分_评一下");
				
				// The progress dialog is dismissed by the failure paths, or by closeDownDialog
				// from the HASDATA message after the comments reload, which shows the success toast.
				showDownDialog();
				
				// If already scored, the user's existing Score is looked up and attached to the
				// new comment; otherwise a new Score is saved first.
				if (isPingfen) {
					getScore(photo, this.click_index);
				} else {
					saveScore(this.click_index);
				}
			}

			break;
		case R.id.pinglun_all_user_head: // 进入用户个人页面
		case R.id.pinglun_all_name:
			Tools.eventTongji(context, "所有评论_查看个人");
					
			Intent intent = new Intent(context, WSViewUser_new.class);
			intent.putExtra("userId", v.getTag().toString());
			context.startActivity(intent);
			break;
		case R.id.leftBtn:// 复制评论内容到粘贴板中
			// The popup buttons carry the comment's list position as their tag. The text is read
			// from the list view whose tag equals the comment's creation time string.
			int index = (Integer) v.getTag();
			String createTime = datas.get(index).getComment().getCreatedAt().toString();
			
			String content = ((TextView)listview.findViewWithTag(createTime)).getText().toString();
			Tools.copy(content, context);
			
			// The confirmation toast goes through handler 1000 ms later as a SHOWTOAST message,
			// with the text in msg.obj.
			new Thread(new Runnable() {
				  @Override public void run() {
						Message msg = new Message();  
					    msg.what = SHOWTOAST;
					    msg.obj = "已经复制到粘贴板";
					    handler.sendMessageDelayed(msg, 1000);
					}
		    }).start();
			closeCopyDialog();
			break;
		case R.id.rightBtn: {// 删除自己的评论或者举报评论
			int commentIndex = (Integer) v.getTag();
			AVObject comment = null;
			// The tagged index is checked against datas because the list may have been reloaded
			// since the popup opened; a missing comment does nothing.
			if(datas.size()>commentIndex) {
				comment = datas.get(commentIndex).getComment();
			}
			
			if(comment != null) {
			    // isDelPhoto was set at long press: the user's own comments are deleted with
			    // "deleteComment" and the list reloaded, and other comments are sent to
			    // "reportComment".
			    if(isDelPhoto) {
			    	Map<String, String> map = new HashMap<String, String>();
					map.put("commentId", comment.getObjectId());
					AVCloud.callFunctionInBackground("deleteComment", map, new FunctionCallback<Object>() {
						@Override public void done(Object arg0, AVException e) {
							if(e == null) {
								datas.clear();
								getPinglunData();
								closeCopyDialog();
								Toast.makeText(context, "删除成功!", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(context, "删除失败!", Toast.LENGTH_LONG).show();
							}
						}
					});
			    }else {
			    	Map<String, String> map = new HashMap<String, String>();
					map.put("commentId", comment.getObjectId());
					AVCloud.callFunctionInBackground("reportComment", map, new FunctionCallback<Object>() {
						@Override public void done(Object arg0, AVException e) {
							closeCopyDialog();
							if(e == null) {
								Toast.makeText(context, "举报成功!", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(context, "举报失败!", Toast.LENGTH_LONG).show();
							}
						}
				    });
			   }
			}
			break;
		   }
		}
	}

	/**
	 * Creates a Score holding selectfen and the current user, points it at the photo and saves it,
	 * then hands the photo and Score to ping1xia to save the comment.
	 */
	public void saveScore(final int index) {
		final AVObject avObject = new AVObject("Score");
		// 设置名称
		avObject.put("value", selectfen);
		avObject.put("scorer", User.getCurrentUser());

		// When the photo object lacks data, it is queried again by id with topic and owner
		// included, and the Score and the comment point to the fetched copy; this page's photo is
		// not replaced.
		if (photo != null && !photo.isDataAvailable()) { // 照片数据不完整时，先获取完整的照片数据
			AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
			query.setLimit(1);
			query.include("topic");
			query.include("owner");
			query.include("owner.avatar");
			query.whereEqualTo("objectId", photo.getObjectId());
			query.findInBackground(new FindCallback<AVObject>() {
				public void done(List<AVObject> postList, AVException e) {
					if (e == null) {
						final AVObject obj = postList.get(0);
						avObject.put("photo", obj);
						avObject.saveInBackground(new SaveCallback() {
							public void done(AVException e) {
								if (e == null) {
									WSViewPinLunAll.this.ping1xia(obj, avObject);
								} else {
									downingDialog.dismiss();
									Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		} else if(photo != null){
			// 保存到云主机
			avObject.put("photo", photo);
			avObject.saveInBackground(new SaveCallback() {
				public void done(AVException e) {
					if (e == null) {
						WSViewPinLunAll.this.ping1xia(photo, avObject);
					} else {
						downingDialog.dismiss();
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}else {
			Toast.makeText(context, "评论失败，请重试，或者返回再进来。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Second step of publishing, reached both from saveScore and from getScore. On success the
	 * input is reset, publish is greyed, datas is cleared, and the comments, header and own score
	 * all reload; the HASDATA message from that reload closes the progress dialog.
	 */
	public void ping1xia(final AVObject photos, final AVObject score) {
		// 保存评论
		final AVObject avObject = new AVObject("Comment");
		avObject.setFetchWhenSave(true); // 保存后，返回最新的数据

		avObject.put("photo", photos);
		avObject.put("author", User.getCurrentUser());
		String temp = pinglun_edit.getText().toString().trim();
		avObject.put("content", temp);
		avObject.put("score", score);
		avObject.saveInBackground(new SaveCallback() {
			public void done(AVException e) {
				if (e == null) {
					pinglun_edit.setText("");
					pinglun_edit.setHint("评过分咯，再给ta评论下吧");
					setFabuAble(false);
					datas.clear();
					
					// If the photo still lacks data, it is fetched again from the "objectid" extra
					// and stored in the photo field, and the three reloads run in that callback.
					if(photo != null && photo.isDataAvailable()) {
						getPinglunData();
						iniHeadViews();
						getpingfen();
					}else { 
						String objectid = WSViewPinLunAll.this.getIntent().getStringExtra("objectid");
						AVObject photoPointer = AVObject.createWithoutData("Photo", objectid);
						photoPointer.fetchIfNeededInBackground("imageFile,topic,title,owner", new GetCallback<AVObject>() {
							@Override public void done(AVObject arg0,AVException arg1) {
								if(arg0 != null) {
									photo = arg0;
									getPinglunData();
									iniHeadViews();
									getpingfen();
								}else {
									Toast.makeText(context, "页面跳转失败。", Toast.LENGTH_LONG).show();
								}
							}
						});
					}
					
				} else {
					downingDialog.dismiss();
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}

	/**
	 * Looks up the current user's Score for this photo and passes it to ping1xia; if none is
	 * found, the dialog is closed and the error message shown.
	 */
	public void getScore(AVObject photos, final int index) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Score");

		if (photo != null && !photo.isDataAvailable()) { // 照片数据不完整时，先获取完整的照片数据
			AVQuery<AVObject> photoQuery = new AVQuery<AVObject>("Photo");
			photoQuery.setLimit(1);
			photoQuery.include("topic");
			photoQuery.include("owner");
			photoQuery.include("owner.avatar");
			photoQuery.whereEqualTo("objectId", photo.getObjectId());
			photoQuery.findInBackground(new FindCallback<AVObject>() {
				public void done(List<AVObject> postList, AVException e) {
					if (e == null) {
						final AVObject obj = postList.get(0);
						// query here is the outer local, captured by the callback and filtered
						// only once the photo has been fetched.
						query.whereEqualTo("photo", obj);
						query.whereEqualTo("scorer", User.getCurrentUser());
						query.getFirstInBackground(new GetCallback<AVObject>() {
							public void done(AVObject arg0, AVException e) {
								if (arg0 != null) {
									WSViewPinLunAll.this.ping1xia(obj, arg0);
								} else {
									downingDialog.dismiss();
									Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			});
		} else if(photo != null){
			query.whereEqualTo("photo", photo);
			query.whereEqualTo("scorer", User.getCurrentUser());
			query.getFirstInBackground(new GetCallback<AVObject>() {
				public void done(AVObject arg0, AVException e) {
					if (arg0 != null) {
						WSViewPinLunAll.this.ping1xia(photo, arg0);
					} else {
						downingDialog.dismiss();
						Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}else {
			Toast.makeText(context, "评论失败，请重试，或者返回再进来。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created as a field on the main thread, so messages posted from background callbacks and the
	 * copy thread run on the UI thread. HASDATA closes the progress dialog, refreshes the list and
	 * runs firstHuifu, SHOWRUAN calls showjianpan, and SHOWTOAST shows msg.obj as a toast through
	 * WSApp.context.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HASDATA:
				closeDownDialog();
				adapter.notifyDataSetChanged();
				firstHuifu();
				break;
			case SHOWRUAN: 
				showjianpan(true);
				break;
			case SHOWTOAST: {
				String msgs = String.valueOf(msg.obj);
				Toast.makeText(WSApp.context, msgs, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A return for request code 100 reloads the comment list from scratch, clearing it first
		// so rows are not duplicated; the result code is not checked.
		case 100:
			if(datas!=null && datas.size()>0) {
				datas.clear();
			}
			getPinglunData();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "所有评论");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this,"所有评论");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The caller is notified through the static pingfeninterface with click_index only when
		// arriving from one of the three known sources, so setPinfenInterface must have been
		// called for those sources.
		if (fromClass != null 
				&& (fromClass.equals(PINGYIXIA)
						|| fromClass.equals(ANNIU)
						|| fromClass.equals(KUANG))) {
			pingfeninterface.updateUi(this.click_index);
			fromClass = "";
		}
	}

	public void showDownDialog() {
		// Builds the "publishing" dialog on the top parent activity from the downing_dialog
		// layout, and keeps it in downingDialog for closeDownDialog.
		Activity activity = this;
		while(activity.getParent() != null) {
			activity = activity.getParent();
		}
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.downing_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		downingDialog = new AlertDialog.Builder(activity).setTitle("发布中...")
				.setView(layout).show();
	}

	public void closeDownDialog() {
		// Only a dialog that is currently showing is dismissed, so a second call does nothing and
		// shows no second toast.
		if (downingDialog != null && downingDialog.isShowing()) {
			Toast.makeText(context, "评分成功!", Toast.LENGTH_LONG).show();
			downingDialog.dismiss();
		}
	}

	/**
	 * Finds out whether the current user already scored this photo. If so, setFen shows the score,
	 * the hint changes and isPingfen becomes true. If not, isPingfen is false and, when arriving
	 * from "pingyixia", the score popup opens. The fetched-photo path also greys the publish button.
	 */
	public void getpingfen() {
		final AVQuery<AVObject> query = new AVQuery<AVObject>("Score");

		if (photo != null && !photo.isDataAvailable()) { // 照片数据不完整时，先获取完整的照片数据
			
			// A fresh pointer with the same id is fetched, leaving this page's photo untouched; the
			// query uses the fetched copy.
			final AVObject temp = AVObject.createWithoutData("Photo",photo.getObjectId());
			
		    temp.fetchIfNeededInBackground("topic,owner,owner.avatar",new GetCallback<AVObject>() {
		    	public void done(AVObject obj, AVException e) {
					if (e == null) {
						query.whereEqualTo("photo", obj);
						query.whereEqualTo("scorer", User.getCurrentUser());
						query.getFirstInBackground(new GetCallback<AVObject>() {
							public void done(AVObject arg0, AVException arg1) {
								if (arg0 != null) {
									int score = arg0.getInt("value");
									WSViewPinLunAll.this.setFen(score);
									pinglun_edit.setHint("评过分咯，再给ta评论下吧");
									pinglun_edit.invalidate();
									isPingfen = true;
								} else {
									//尚未评分且来自"pingyixia"时，弹出选择分数
									if(fromClass!=null && fromClass.equals(PINGYIXIA)) {
										showSelectDialog(WSViewPinLunAll.this.bottom); //弹出选分数的下拉
									}
									WSViewPinLunAll.this.isPingfen = false;
								}
								setFabuAble(false);
							}
						});
					}
			   }
		   });
		   
		} else{
			if(photo != null) {			
			query.whereEqualTo("photo", photo);
			query.whereEqualTo("scorer", User.getCurrentUser());
			
			query.getFirstInBackground(new GetCallback<AVObject>() {
				public void done(AVObject arg0, AVException arg1) {
					if (arg0 != null) {
						int score = arg0.getInt("value");
						WSViewPinLunAll.this.setFen(score);
						pinglun_edit.setHint("评过分咯，再给ta评论下吧");
						pinglun_edit.invalidate();
						isPingfen = true;
					} else {
						//尚未评分且来自"pingyixia"时，弹出选择分数
						if(fromClass!=null && fromClass.equals(PINGYIXIA)) {
							showSelectDialog(WSViewPinLunAll.this.bottom); //弹出选分数的下拉
						}
						WSViewPinLunAll.this.isPingfen = false;
					}
				}
			});
		  } else {
			   Toast.makeText(context, "数据出现异常，请退出当前页面,再重新进来。", Toast.LENGTH_LONG).show();
		  }
		}

	}

	public void setFen(int score) {
		// Accepts -1 to 10 and picks the background in the same order as the popup images, highest
		// score first, with -1 taking the last one. Scores 0 and 1 update selectfen but leave the
		// background as it was.
		if (score >= -1 && score <= 10) {
			selectfen = score;
			selectFen.setText("");

			if (score == 10) {
				selectFen.setBackgroundResource(R.drawable.f1);
			} else if (score == 9) {
				selectFen.setBackgroundResource(R.drawable.f2);
			} else if (score == 8) {
				selectFen.setBackgroundResource(R.drawable.f3);
			} else if (score == 7) {
				selectFen.setBackgroundResource(R.drawable.f4);
			} else if (score == 6) {
				selectFen.setBackgroundResource(R.drawable.f5);
			} else if (score == 5) {
				selectFen.setBackgroundResource(R.drawable.f6);
			} else if (score == 4) {
				selectFen.setBackgroundResource(R.drawable.f7);
			} else if (score == 3) {
				selectFen.setBackgroundResource(R.drawable.f8);
			} else if (score == 2) {
				selectFen.setBackgroundResource(R.drawable.f9);
			} else if (score == -1) {
				selectFen.setBackgroundResource(R.drawable.f10);
			}
		}
	}

	/**
	 * On each down touch, the keyboard is hidden when the focused view is an EditText and the
	 * touch falls outside it; the event is always passed on to the normal dispatch afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch with the focused EditText's rectangle in the window. For example, a
		// box at left 0, top 1700, 800 wide and 120 high covers x 0–800 and y 1700–1820, so a
		// touch at (900, 1750) returns true and one at (400, 1750) returns false. Edges count as
		// outside because the comparisons are strict.
		boolean isInput = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				handler.sendEmptyMessageDelayed(SHOWRUAN, 500);
				isInput = false;
			} else {
				showjianpan(false);
				isInput = true;
			}
		} else {
			// Both the inside case and the no-EditText case post SHOWRUAN after 500 ms; only the
			// outside case returns true.
			handler.sendEmptyMessageDelayed(SHOWRUAN, 500);
		}
		return isInput;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A view not attached to a window has a null token, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void showjianpan(boolean open) {
	}

	/**
	 * 设置评论发布按钮是否可用
	 * 
	 * @param isable
	 */
	public void setFabuAble(boolean isable) {
		// Only the background and text colour change; the click listener stays active, so onClick
		// checks its own conditions.
		if (isable) {
			pingfen_fabu.setBackgroundResource(R.drawable.pingfen_fabu_bg);
			pingfen_fabu.setTextColor(context.getResources().getColor(R.color.text_color));
		} else {
			pingfen_fabu.setBackgroundResource(R.drawable.unpingfen_fabu_bg);
			pingfen_fabu.setTextColor(context.getResources().getColor(R.color.gray_text_color));
		}
	}

	/**
	 * 设置回复发布按钮是否可用
	 * 
	 * @param isable
	 */
	public void setHuiFabuAble(boolean isable) {
		if (isable) {
			huifu_fabu.setBackgroundResource(R.drawable.pingfen_fabu_bg);
			huifu_fabu.setTextColor(context.getResources().getColor(R.color.text_color));
		} else {
			huifu_fabu.setBackgroundResource(R.drawable.unpingfen_fabu_bg);
			huifu_fabu.setTextColor(context.getResources().getColor(R.color.gray_text_color));
		}
	}

	/**
	 * 编辑框内容变化监听
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the length of the sequence kept from beforeTextChanged. The button is lit or
			// greyed only while isPingfen is true, since before scoring, picking a score is what
			// lights it.
			int len = temp.length();
			if (isPingfen) {
				if (len > 0) {
					setFabuAble(true);
				} else {
					setFabuAble(false);
				}
			}
		}
	}

	class HuifuChangedListener implements TextWatcher {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lights the reply button whenever the length is above zero, whatever the score state.
			int len = temp.length();

			if (len > 0) {
				setHuiFabuAble(true);
			} else {
				setHuiFabuAble(false);
			}
		
		}
	}

	/**
	 * Static callback used by onDestroy; whoever opens this screen sets it through
	 * setPinfenInterface.
	 */
	public static PingfenInterface pingfeninterface = null;

	public static void setPinfenInterface(PingfenInterface interfaces) {
		pingfeninterface = interfaces;
	}

	/**
	 * Values of the "from" extra that change behaviour: PINGYIXIA opens the score popup when no
	 * score exists, KUANG opens the reply box through firstHuifu, and all three trigger the
	 * onDestroy callback.
	 */
	public static final String PINGYIXIA = "pingyixia";
	public static final String ANNIU = "anniu";
	public static final String KUANG = "kuang";

	
	
	/**
	 * Handles the ten score images in the popup. The tag holds the score, which becomes selectfen,
	 * and the selector shows the matching image while publish is lit. Offline, only a toast is
	 * shown. The popup stays open after a choice.
	 */
	public class SelectListener implements View.OnClickListener {
		public void onClick(View v) {
			if(Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
			}else {
			    int index = (Integer) v.getTag();
			    switch (v.getId()) {
			    case R.id.fen1:case R.id.fen2:case R.id.fen3:case R.id.fen4:case R.id.fen5: case R.id.fen6: case R.id.fen7: case R.id.fen8: case R.id.fen9: case R.id.fen10: {
			    	 selectfen = (Integer) v.getTag();
			    	 
			    	 selectFen.setText("");
			    	 int id = v.getId();
			    	 if(id==R.id.fen1)
			    		    selectFen.setBackgroundResource(R.drawable.f1);  
					 else if(id==R.id.fen2)
						    selectFen.setBackgroundResource(R.drawable.f2);
					 else if(id==R.id.fen3)
						    selectFen.setBackgroundResource(R.drawable.f3);
					 else if(id==R.id.fen4)
						    selectFen.setBackgroundResource(R.drawable.f4);
					 else if(id==R.id.fen5)
						    selectFen.setBackgroundResource(R.drawable.f5);
					 else if(id==R.id.fen6)
						    selectFen.setBackgroundResource(R.drawable.f6);
					 else if(id==R.id.fen7)
						    selectFen.setBackgroundResource(R.drawable.f7);
					 else if(id==R.id.fen8)
						    selectFen.setBackgroundResource(R.drawable.f8);
					 else if(id==R.id.fen9)
						    selectFen.setBackgroundResource(R.drawable.f9);
					 else if(id==R.id.fen10)
						    selectFen.setBackgroundResource(R.drawable.f10);
					setFabuAble(true);
			    }
			    break;
			    }
			}
	    }
	}

	/**
	 * Keeps selectFen unclickable while running and makes it clickable again at the end; onTick
	 * fires every countDownInterval ms.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			selectFen.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程中不可点击
			selectFen.setClickable(false);
		}
	}
	
	/**
	 * **
	 * 
	 * 点击下拉选分数的弹出框
	 * **
	 */
	public void showSelectDialog(View parent) {
		// Works as a toggle: a popup that is showing is dismissed, and otherwise a new one is
		// built.
		if(select_popwin !=null && select_popwin .isShowing()) {
			select_popwin.dismiss();
		}else {
		    LayoutInflater inflater = LayoutInflater.from(this);
		    View view = inflater.inflate(R.layout.dialog_selectfen, null);
			 
		    select_popwin = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, Tools.dip2px(context, 130), false);
		    select_popwin.setBackgroundDrawable(new BitmapDrawable());
		    select_popwin.setOutsideTouchable(true);
		    select_popwin.setFocusable(true);
		 
		    ImageView img1 = (ImageView) view.findViewById(R.id.fen1);//10
		    ImageView img2 = (ImageView) view.findViewById(R.id.fen2);//9
		    ImageView img3 = (ImageView) view.findViewById(R.id.fen3);//8
		    ImageView img4 = (ImageView) view.findViewById(R.id.fen4);//7
		    ImageView img5 = (ImageView) view.findViewById(R.id.fen5);//6
		    ImageView img6 = (ImageView) view.findViewById(R.id.fen6);//5
		    ImageView img7 = (ImageView) view.findViewById(R.id.fen7);//4
		    ImageView img8 = (ImageView) view.findViewById(R.id.fen8);//3
		    ImageView img9 = (ImageView) view.findViewById(R.id.fen9);//2
		    ImageView img10 = (ImageView) view.findViewById(R.id.fen10);//-1
		 
		    img1.setOnClickListener(new SelectListener());
		    img2.setOnClickListener(new SelectListener());
		    img3.setOnClickListener(new SelectListener());
		    img4.setOnClickListener(new SelectListener());
		    img5.setOnClickListener(new SelectListener());
		    img6.setOnClickListener(new SelectListener());
		    img7.setOnClickListener(new SelectListener());
		    img8.setOnClickListener(new SelectListener());
		    img9.setOnClickListener(new SelectListener());
		    img10.setOnClickListener(new SelectListener());
		    
		    // The tags are the score values SelectListener reads: 10 down to 2 for the first nine
		    // images and -1 for the last.
		    img1.setTag(10);
		    img2.setTag(9);
		    img3.setTag(8);
		    img4.setTag(7);
		    img5.setTag(6);
		    img6.setTag(5);
		    img7.setTag(4);
		    img8.setTag(3);
		    img9.setTag(2);
		    img10.setTag(-1);
		    
		    int[] location = new int[2];
	        parent.getLocationOnScreen(location);
		    Tools.setPopupWindowTouchModal(select_popwin, false);
		    // Places the popup directly above parent, with its top at parent's screen y minus the
		    // popup height; a bar at y 1700 with a 390 px popup opens it at y 1310.
		    select_popwin.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]-select_popwin.getHeight());
		}
	}
	
	/**
	 * **
	 * 
	 * 关闭选分数框
	 * **
	 */
	public void closeSelectDialog() {
	      // Precondition: showSelectDialog has run at least once, since select_popwin is null
	      // before that.
	      select_popwin.dismiss();
	}
	
	/*****
	 * 
	 * 长按评论弹出的复制和举报框
	 * *****
	 */
	public void showCopyDialog(View parent,int position) {
		// A toggle like showSelectDialog. Both buttons carry the list position and are handled by
		// this activity's onClick, where leftBtn copies and rightBtn deletes or reports.
		if(more_popwin !=null && more_popwin .isShowing()) {
			more_popwin.dismiss();
		}else {
		    LayoutInflater inflater = LayoutInflater.from(this);
		    View view = inflater.inflate(R.layout.copy_jubao_dialog, null); 
		    more_popwin = new PopupWindow(view,Tools.dip2px(context, 150), Tools.dip2px(context, 50), false);
		    more_popwin.setBackgroundDrawable(new BitmapDrawable());
		    more_popwin.setOutsideTouchable(true);
		    more_popwin.setFocusable(true);
		 
		    Button leftBtn = (Button) view.findViewById(R.id.leftBtn);
		    Button rightBtn = (Button) view.findViewById(R.id.rightBtn);
		    
		    if(isDelPhoto) {
		    	rightBtn.setText("删除");
		    }else {
		    	rightBtn.setText("举报");
		    }
		    
		    leftBtn.setTag(position);
		    rightBtn.setTag(position);
		    
		    leftBtn.setOnClickListener(this);
		    rightBtn.setOnClickListener(this);
		    
		    int[] location = new int[2];
	        parent.getLocationOnScreen(location);
	        Tools.setPopupWindowTouchModal(more_popwin, false);
	        // Centred across the screen and placed just above the pressed row: on a 1080 px screen
	        // with a 450 px wide popup, x is 540 − 225 = 315.
	        more_popwin.showAtLocation(parent, Gravity.NO_GRAVITY, Tools.getSreenWidth(context)/2-more_popwin.getWidth()/2, location[1]-more_popwin.getHeight());
		}
		
	}
	
	/**
	 * Precondition: showCopyDialog ran earlier, so more_popwin is not null.
	 */
	public void closeCopyDialog() {
	      more_popwin.dismiss();
	}
	
	
	//打开或关闭软键盘
	public void showRuanjianpan(boolean flag,View view) {
		// Shared open/close helper used by the touch and click handlers, which pass it the reply
		// EditText.
		if(flag) {
			 openInput(view);
		}else {
			 closeInput(view);
		}
	}
	
	//打开软键盘
    public void openInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this an implicit request that the system may ignore if the view is
        // not focused, so callers request focus first.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    //关闭软键盘
    public void closeInput(View  v) {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the view's window token, so any view in this window can close the keyboard.
    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
	
    
    /***********
     * 
     * 删除照片监听**
     *********/
	public class DelListener implements View.OnClickListener {
        /**
         * Handles the photo menu's buttons: cancel closes the dialog, and the delete button
         * deletes the photo when it is the user's own or reports it otherwise. Offline, only a
         * toast is shown.
         */
        public void onClick(View v) {
		   int id = v.getId();
		   if(id == R.id.cancleBtn) {
			  del_dialog.dismiss();  
		   }else {
		    if(Tools.isOutNetWork(WSViewPinLunAll.this.context)) {
		    	Tools.showToast(WSViewPinLunAll.this.context, "网络连接断开，请检查网络。");
		    }else {
		     // The button's tag is read as an Integer before the switch and passed on to
		     // deletePhoto.
		     int index = (Integer) v.getTag();
		  
		    switch (id) {
		    	
			case R.id.delBtn: 
				if(isDelPhoto) {
					Tools.eventTongji(context, "帖子_更多删除");
					deletePhoto(photo.getObjectId(),index);
				}else {
					Tools.eventTongji(context, "帖子_更多举报");
					Map<String, String> params = new HashMap<String,String>();
					if(photo != null) {
					  params.put("photoId", photo.getObjectId());
					  AVCloud.callFunctionInBackground("report", params, new FunctionCallback<Object>() {
						@Override public void done(Object arg0,AVException e) {
						   if(e == null) {
							 Toast.makeText(context,"举报成功!",Toast.LENGTH_LONG).show();
						   }else {
							 Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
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
	 }
	
	
	/**
	 * 删除照片
	 * @param objectId
	 */
	public void deletePhoto(String objectId,int index) {
	     // Calls the cloud function "deletePhoto" with the photo id. Success closes this screen
	     // and failure shows the message; the dialog is dismissed either way.
	     final Map<String, Object> params = new HashMap<String,Object>();
		 params.put("objectId",objectId);
		 AVCloud.callFunctionInBackground("deletePhoto", params, new FunctionCallback<Object>() {
	     @Override public void done(Object obj,AVException e) {
			   if(e == null) {
				  Toast.makeText(WSViewPinLunAll.this.context, "删除成功！", Toast.LENGTH_LONG).show();
				  // 从列表的卡片进来的，列表去掉这张照片
				  if (fromClass != null && (fromClass.equals(PINGYIXIA) || fromClass.equals(ANNIU)
						  || fromClass.equals(KUANG)) && pingfeninterface instanceof DelPhotoInterface) {
					  ((DelPhotoInterface) pingfeninterface).updateMainUi(click_index);
					  fromClass = "";
				  }
				  WSViewPinLunAll.this.finish();
			   }else {
				  Toast.makeText(WSViewPinLunAll.this.context, "删除失败！"+e.getMessage(), Toast.LENGTH_LONG).show();
			   }
			   if(del_dialog!=null) {
				   del_dialog.dismiss();
			   }
		   }
		  });
	}
	
}
