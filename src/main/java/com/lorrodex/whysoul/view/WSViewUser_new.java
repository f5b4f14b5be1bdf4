/*
 * A profile screen that shows either the signed-in user or, when the launching intent carries
 * extras, another user named by the "userId" extra. It fills in the header, fetches counters
 * through a cloud function, and shows photos in a paged pull-to-refresh grid. setDatas wires the
 * listeners and picks the mode. getFaGuoInfo and getPingGuoData each fetch 15 photos created
 * before the lastDate cursor, append them to the shared photos list, and post to handler, which
 * refreshes the adapter and clears isLoading one second later. While isLoading is set,
 * dispatchTouchEvent swallows every touch. shownUser stays null until getUserInfoById's query
 * returns, and the loaders and click handling fall back to the current user while it is null.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.adapter.WSViewUserPhotoAdapter;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.com.RoundImageView;
import com.lorrodex.whysoul.util.Tools;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WSViewUser_new extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in setDatas from whether the launching intent has extras. It drives which views are
	 * visible, the analytics labels and the empty-state image.
	 */
	boolean isSelf = true;// 是否是自己,默认true
	/**
	 * Only 1 and 2 are ever assigned in this class. The pull handlers end the refresh at once for
	 * any value above 2.
	 */
	private int selectIndex = 1;// 1发果，2：评过，3.关注，4.粉丝
	private Context context = null;
	private PullToRefreshGridView gridview = null;
	private WSViewUserPhotoAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter. Loaders append to it, fresh loads clear it, and item
	 * clicks index into it by grid position.
	 */
	private List<AVObject> photos = new ArrayList<AVObject>();
	/**
	 * The loaders choose between these two codes only by the flag they get: false sends XIALA and
	 * true sends SHANGLA. A pull-down passes true.
	 */
	private final int XIALA = 1;// 下刷新标记
	private final int SHANGLA = 2;// 上拉刷新标记
	/**
	 * Set by the pull handlers and cleared by handler 1000 ms after a result arrives. Tab switches
	 * load without setting it.
	 */
	private boolean isLoading = false;// 重复加载标记
	private TextView userdetailTV, usernameTV, usernameTVTitle, meiliBtn,
			zanBtn;
	private TextView guanzhuBtn, EditBtn, user_setting;
	private Button user_fabu_btn, user_pingguo_btn, user_guanzhu_btn,
			user_fans_btn, backBtn, no_pingguo;
	private RoundImageView userHeadImg;
	/**
	 * Null in self mode until onActivityResult refetches the current user. In other-user mode it
	 * is null until the objectId query returns.
	 */
	private AVUser shownUser = null;
	private ReceiveBroadCast receiveBroadCast = null;
	private ImageView no_photos, imgEdit, tips,imgHelp;
	private RelativeLayout firstpageBtn = null, topicBtn = null,
			cameraBtn = null, messageBtn = null, UserBtn = null;
	/**
	 * Paging cursor: queries only ask for createdAt strictly earlier than this. Example: a page
	 * whose oldest photo was created at T15 moves the cursor to T15, so the next page starts just
	 * before T15. Fresh loads reset it to now.
	 */
	Date lastDate;// 分页的最后的时间
	MyAlertDialog_BigImg dialog_bigimg = null;// 大图dialog
	/**
	 * Together with nickName, ageDate and desInfo, these hold the current profile values that the
	 * edit screen receives as extras.
	 */
	private String headUrl = null;// 头像,编辑用户时用
	private int sexType = 0;// 性别
	private String nickName = null;
	private String ageDate = null;
	private String desInfo = null;
	private LinearLayout user_bottom_re;
	private MyAlertDialog_Tishi tishi_dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user_center);
		// lastDate must be set before setDatas, because setDatas can start getFaGuoInfo, which
		// reads it as the query bound.
		context = this;
		lastDate = new Date();
		iniViews();
		setDatas();
		Tools.showHongDian(tips, context);
	}

	/**
	 * 初始化UI
	 */
	public void iniViews() {
		tips = (ImageView) findViewById(R.id.tips);
		imgEdit = (ImageView) findViewById(R.id.imgEdit);
		imgHelp = (ImageView) findViewById(R.id.imgHelp);
		user_bottom_re = (LinearLayout) findViewById(R.id.user_bottom_re);
		no_photos = (ImageView) findViewById(R.id.no_photos);
		firstpageBtn = (RelativeLayout) findViewById(R.id.tear1);
		topicBtn = (RelativeLayout) findViewById(R.id.tear2);
		messageBtn = (RelativeLayout) findViewById(R.id.tear3);
		cameraBtn = (RelativeLayout) findViewById(R.id.mid_user);
		UserBtn = (RelativeLayout) findViewById(R.id.tear4);
		no_pingguo = (Button) findViewById(R.id.no_pingguo);
		backBtn = (Button) findViewById(R.id.head_back);
		usernameTVTitle = (TextView) findViewById(R.id.head_title);
		userHeadImg = (RoundImageView) findViewById(R.id.userheadImg);
		usernameTV = (TextView) findViewById(R.id.usernameTV);
		userdetailTV = (TextView) findViewById(R.id.userdetailTV);
		meiliBtn = (TextView) findViewById(R.id.meiliTV);
		zanBtn = (TextView) findViewById(R.id.zanTV);
		guanzhuBtn = (TextView) findViewById(R.id.guanzhuBtn);
		EditBtn = (TextView) findViewById(R.id.EditBtn);
		user_fabu_btn = (Button) findViewById(R.id.user_fabu_btn);
		user_pingguo_btn = (Button) findViewById(R.id.user_pingguo_btn);
		user_guanzhu_btn = (Button) findViewById(R.id.user_guanzhu_btn);
		user_fans_btn = (Button) findViewById(R.id.user_fans_btn);
		// The header's function slot is reused as the settings button; clearing its text leaves
		// only the drawable.
		user_setting = (TextView) findViewById(R.id.head_gongneng);
		user_setting.setVisibility(View.VISIBLE);
		user_setting.setBackgroundResource(R.drawable.setting);
		user_setting.setText("");
		gridview = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
	}

	private void initIndicator() {

		// The (true, false) proxy is the pull-down header and (false, true) is the pull-up footer;
		// both get the same three labels.
		ILoadingLayout startLabels = gridview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getResources().getString(
				R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel(getResources().getString(
				R.string.xlistview_header_hint_loading));// 刷新时
		startLabels.setReleaseLabel(getResources().getString(
				R.string.xlistview_header_hint_ready));// 释放按钮时

		ILoadingLayout endLabels = gridview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getResources().getString(
				R.string.xlistview_header_hint_normal));// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel(getResources().getString(
				R.string.xlistview_header_hint_loading));// 刷新时
		endLabels.setReleaseLabel(getResources().getString(
				R.string.xlistview_header_hint_ready));// 释放按钮时

	}

	/**
	 * 给UI赋值
	 */
	public void setDatas() {
	    
	    imgHelp.setOnClickListener(this);
		imgEdit.setOnClickListener(this);
		EditBtn.setOnClickListener(this);
		userHeadImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		guanzhuBtn.setOnClickListener(this);
		user_setting.setOnClickListener(this);
		user_fabu_btn.setOnClickListener(this);
		user_pingguo_btn.setOnClickListener(this);
		user_guanzhu_btn.setOnClickListener(this);
		user_fans_btn.setOnClickListener(this);
		firstpageBtn.setOnClickListener(this);
		topicBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		initIndicator();
		// The adapter shares the photos list object, so appending to photos and then notifying is
		// enough to update the grid.
		mAdapter = new WSViewUserPhotoAdapter(photos, context);
		gridview.setAdapter(mAdapter);
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Ending the refresh here keeps the spinner from hanging when no request is sent.
				if (Tools.isOutNetWork(context)) {
					Tools.showToast(context, "网络连接断开，请检查网络。");
					gridview.onRefreshComplete();// 网络连接断开取消下刷新等待
				} else {
					if (selectIndex > 2) {
						gridview.onRefreshComplete();// 不支持的功能，取消下刷新等待
					} else {
						Log.e("TAG", "onPullDownToRefresh");
						// Nothing ends the refresh in this branch; the handler message from the
						// load already in flight calls onRefreshComplete.
						if (isLoading) {
							Log.w("重复加载", "正在加载，不能重复加载。");
						} else {
							Log.w("重复加载", "开始加载。");
							isLoading = true;
							String label = DateUtils.formatDateTime(
									getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							// 显示最后更新的时间
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);
							// Clearing the list and resetting the cursor to now makes the query
							// start again from the newest photo.
							photos.clear();
							lastDate = new Date();
							if (selectIndex == 1) {
								getFaGuoInfo(true);
							} else if (selectIndex == 2) {
								getPingGuoData(true);
							}
						}
					}
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");

				if (Tools.isOutNetWork(context)) {
					Tools.showToast(context, "网络连接断开，请检查网络。");
					gridview.onRefreshComplete();// 网络连接断开取消上刷新等待
				} else {
					if (selectIndex > 2) {
						gridview.onRefreshComplete();// 不支持的功能，取消上刷新等待
					} else {
						if (isLoading) {
							Log.w("重复加载", "正在加载，不能重复加载。");
						} else {
							Log.w("重复加载", "开始加载。");
							isLoading = true;
							// Unlike a pull-down, this keeps lastDate, so the query continues from
							// the oldest photo already shown.
							if (selectIndex == 1) {
								getFaGuoInfo(false);
							} else if (selectIndex == 2) {
								getPingGuoData(false);
							}
						}
					}
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, WSViewPinLunAll.class);
				intent.putExtra("objectid", photos.get(position).getObjectId());
				intent.putExtra("index", position);
				intent.putExtra("from", "WSViewUser_new");
				// The tapped AVObject is also handed over through a static setter, besides the id
				// and position extras.
				WSViewPinLunAll.setPhoto(photos.get(position));
				context.startActivity(intent);
			}
		});
		// Highlights the first tab to match selectIndex's initial value of 1.
		user_fabu_btn.setBackgroundColor(getResources()
				.getColor(R.color.yellow));
		Intent intent = getIntent();
		String userid = "";// 查看的用户的ID
		// Any extras at all select other-user mode. If "userId" is absent, userid becomes null,
		// getUserInfoById skips the query, and nothing is loaded.
		if (intent != null && intent.getExtras() != null) {
			// 查看别人
			isSelf = false;
			userid = intent.getExtras().getString("userId");
			// Asynchronous; in this mode the first photo page is requested from its callback, not
			// from here.
			getUserInfoById(userid);// 给UI赋值
			backBtn.setVisibility(View.VISIBLE);
			user_setting.setVisibility(View.INVISIBLE);
			guanzhuBtn.setVisibility(View.VISIBLE);
			EditBtn.setVisibility(View.INVISIBLE);
			user_bottom_re.setVisibility(View.GONE);
			// Other-user mode hides the bottom bar, so the grid needs no bottom margin.
			showDI(false);
		} else {
			// 查看自己
			user_bottom_re.setVisibility(View.VISIBLE);
			isSelf = true;
			EditBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.INVISIBLE);
			user_setting.setVisibility(View.VISIBLE);
			guanzhuBtn.setVisibility(View.INVISIBLE);
			guanzhuBtn.setText("编辑资料");// 查看自己的时候，修改默认显示的文字
			AVUser user = User.getCurrentUser();
			// With no current user, the header stays as laid out and no photos are requested.
			if (user != null) {
				String username = null, contents = null, introduction = null, headUrls = "";
				username = user.getString("nickname");
				usernameTVTitle.setText(username);
				if (user != null && user.getAVFile("avatar") != null) {
					headUrls = user.getAVFile("avatar").getUrl();
					// With no avatar file this block is skipped, and headUrl later becomes the
					// empty string from headUrls.
					headUrl = headUrls;
					if (headUrl != null && !headUrl.equals("")) {
						WSApp.imageloader.displayImage(headUrl, userHeadImg);
					} else {
						userHeadImg.setImageResource(R.drawable.default_head1);
					}
				}
				usernameTV.setText(username);
				introduction = user.getString("introduction");
				contents = Tools.getWords(introduction, 20);// 返回20个字节数
				userdetailTV.setText(contents);
				// The counters arrive later through the "userInfo" cloud function; scoresSum is
				// read straight from the user object.
				getUserInfo(user);
				meiliBtn.setText(String.valueOf(user.getInt("scoresSum")));
				headUrl = headUrls;
				desInfo = introduction;
				ageDate = user.getString("birthday");
				nickName = username;
				// Passes false, so the result arrives as XIALA and goes through
				// notifyDataSetChanged.
				getFaGuoInfo(false);
				showDI(true);
				// The like count opens its list only in self mode.
				zanBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(context, WSViewZan.class));
					}
				});
			}
		}
		// 设置关注按钮的状态
		Tools.getFocusState_user(guanzhuBtn, userid, true);
		// 下边设置选中我
		if (isSelf) {
			Tools.changeTear(5, firstpageBtn, topicBtn, messageBtn, UserBtn,
					false);
		}

		// Listens for the "com.news.message" broadcast, which reveals the tips dot. It is
		// unregistered in onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.news.message");
		registerReceiver(receiveBroadCast, filter);
		Tools.showHongDian(tips, context);
	}

	/**
	 * 根据是否是自己把GridView的距地面的距离
	 */
	public void showDI(boolean flag) {
		RelativeLayout.LayoutParams pam = (RelativeLayout.LayoutParams) gridview.getLayoutParams();
		if (flag) {
			// 45 dp leaves room for the bottom tab bar, which is visible only in self mode. dip2px
			// converts the value to pixels for this screen.
			pam.bottomMargin = Tools.dip2px(context, 45);
		} else {
			pam.bottomMargin = Tools.dip2px(context, 0);
		}
		gridview.setLayoutParams(pam);
		gridview.invalidate();
	}

	/**
	 * 用户相关的数量和得分
	 * 
	 * @param user
	 */
	public void getUserInfo(AVUser user) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The cloud function is keyed by the user's objectId.
		parameters.put("userId", user.getObjectId());
		AVCloud.callFunctionInBackground("userInfo", parameters,
				new FunctionCallback<Object>() {

					@Override
					public void done(Object object, AVException e) {
						if (e == null) {
							// The result is treated as a map. Each counter key is optional: a
							// missing key leaves its label unchanged, and an error changes
							// nothing.
							Map<String, Object> temp = (Map<String, Object>) object;
							Log.e("WS", String.valueOf(temp.get("publishedCount")));
							if (temp.get("likeCount") != null) {
								zanBtn.setText(temp.get("likeCount").toString());
							}
							if (temp.get("publishedCount") != null) {
								// Labels are the count, a newline, then the tab name, for example
								// "12\n发过".
								user_fabu_btn.setText(temp.get("publishedCount")
										.toString()
										+ "\n发过");
							}
							if (temp.get("scoredCount") != null) {
								user_pingguo_btn.setText(temp.get("scoredCount")
										.toString() + "\n评过");
							}
							if (temp.get("followeesCount") != null) {
								user_guanzhu_btn.setText(temp
										.get("followeesCount").toString()
										+ "\n关注");
							}

							if (temp.get("followersCount") != null) {
								user_fans_btn.setText(temp.get("followersCount")
										.toString() + "\n粉丝");
							}

						}
					}
				});
	}

	/**
	 * 获取 CurrentUser发布的果
	 */
	public void getFaGuoInfo(final boolean flag) {
		AVUser user = null;
		// Uses the viewed user when loaded, else the signed-in user.
		if (shownUser != null) {
			user = shownUser;
		} else {
			user = User.getCurrentUser();
		}
		AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		// One page is the 15 newest non-deleted photos owned by the user with createdAt before
		// lastDate. topic and owner are included so the grid and detail screen get them with the
		// same response.
		query.setLimit(15);
		query.whereEqualTo("owner", user);
		query.include("topic");
		query.include("owner");
		query.orderByDescending("createdAt");
		query.whereEqualTo("deleted", false);
		query.whereLessThan("createdAt", lastDate);
		query.findInBackground(new FindCallback<AVObject>() {

			public void done(List<AVObject> postList, AVException arg1) {
				if (postList != null && postList.size() > 0) {
					// Results are newest first, so the last element holds the oldest createdAt and
					// becomes the next cursor.
					lastDate = postList.get(postList.size() - 1).getCreatedAt();
					for (int i = 0; i < postList.size(); i++) {
						AVObject photo = postList.get(i);
						photos.add(photo);
					}
					if (!flag) {
						Message msg = new Message();
						msg.what = XIALA;
						// 10 marks "items added" and 0 marks "none"; handler only tests arg1 > 0
						// and arg1 == 3.
						msg.arg1 = 10;
						handler.sendMessage(msg);// 加载成功
					} else {
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);// 加载成功
					}
				} else {
					// An empty page with no error shows "no more data"; a failure shows the
					// exception's message.
					Toast.makeText(context, arg1 == null ? "没有更多数据！" : arg1.getMessage(), Toast.LENGTH_LONG).show();
					// The empty-state image replaces the grid only when the query succeeded and
					// nothing has been loaded at all.
					if (arg1 == null && (photos == null || photos.size() == 0)) {
						gridview.setVisibility(View.GONE);
						no_photos.setVisibility(View.VISIBLE);
					}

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
				}
			}
		});
	}

	/**
	 * 评过
	 */
	public void getPingGuoData(final boolean flag) {
		AVUser user = null;
		if (shownUser != null) {
			user = shownUser;
		} else {
			user = User.getCurrentUser();
		}
		// Reads the photos this user has scored through the "scoredPhotos" relation, with the same
		// page size, order, deleted filter and cursor as getFaGuoInfo.
		AVRelation<AVObject> relation = user.getRelation("scoredPhotos");
		AVQuery<AVObject> query = relation.getQuery();
		query.setLimit(15);
		query.include("topic");
		query.include("owner");
		query.orderByDescending("createdAt");
		query.whereLessThan("createdAt", lastDate);
		query.whereEqualTo("deleted", false);
		query.findInBackground(new FindCallback<AVObject>() {

			public void done(List<AVObject> postList, AVException arg1) {
				if (postList != null && postList.size() > 0) {
					lastDate = postList.get(postList.size() - 1).getCreatedAt();
					for (int i = 0; i < postList.size(); i++) {
						AVObject photo = postList.get(i);
						photos.add(photo);
					}
					if (!flag) {
						Message msg = new Message();
						msg.what = XIALA;
						msg.arg1 = 10;
						handler.sendMessage(msg);// 加载成功
					} else {
						Message msg = new Message();
						msg.what = SHANGLA;
						msg.arg1 = 10;
						handler.sendMessage(msg);// 加载成功
					}
				} else {
					Toast.makeText(context, arg1 == null ? "没有更多数据！" : arg1.getMessage(), Toast.LENGTH_LONG).show();
					if (arg1 == null && (photos == null || photos.size() == 0)) {
						gridview.setVisibility(View.GONE);
						// Picks the empty-state image for no_photos by mode and shows the
						// no_pingguo button.
						if (isSelf) {
							no_photos.setImageResource(R.drawable.no_faguo_bg);
						} else {
							no_photos
									.setImageResource(R.drawable.no_faguoother_bg);
						}
						no_pingguo.setVisibility(View.VISIBLE);
					}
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
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the network check, so it works offline.
		if (v.getId() == R.id.head_back) {
			finish();
		} else {
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
			} else {

				int id = v.getId();
				// In other-user mode, taps that need the viewed user are dropped until shownUser
				// arrives; the tabs, edit and help still go through.
				if (!isSelf && shownUser == null && (id == R.id.userheadImg || id == R.id.guanzhuBtn
						|| id == R.id.user_fabu_btn || id == R.id.user_pingguo_btn || id == R.id.user_guanzhu_btn
						|| id == R.id.user_fans_btn)) {
					return; // the user shown is not loaded (yet)
				}
				AVUser user = null;
				if (shownUser != null) {
					user = shownUser;
				} else {
					user = User.getCurrentUser();
				}
				// Dialogs are built on the outermost parent activity, for the case where this
				// screen is hosted inside another activity.
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				switch (id) {
				case R.id.tear1:
					Tools.changeTear(1, firstpageBtn, topicBtn, messageBtn,
							UserBtn, false);
					// Each bottom-tab action starts its target, if any, and finishes this screen.
					finish();
					break;
				case R.id.tear2:
					Tools.changeTear(2, firstpageBtn, topicBtn, messageBtn,
							UserBtn, false);
					Intent tipsIntent = new Intent(context, WSViewTips.class);
					startActivity(tipsIntent);
					finish();
					break;
				case R.id.tear3:
					Tools.changeTear(4, firstpageBtn, topicBtn, messageBtn,
							UserBtn, false);
					Intent messageIntent = new Intent(context, WSViewMessage1.class);
					startActivity(messageIntent);
					finish();
					break;
				case R.id.mid_user:
					Tools.changeTear(3, firstpageBtn, topicBtn, messageBtn,
							UserBtn, false);
					Intent cameraIntent = new Intent(context,
							DemoEntryActivity.class);
					// Clears the join topic before opening the camera entry.
					WSViewCammer2.setJoinTopic(null);
					startActivity(cameraIntent);
					finish();
					break;
				case R.id.userheadImg:
					AVFile file = user.getAVFile("avatar");
					// With no avatar file, the big-image dialog gets an empty URL.
					String imgURL = "";
					if (file != null) {
						imgURL = file.getUrl();
					}
					dialog_bigimg = new MyAlertDialog_BigImg(activity,
							R.style.dialog_bigimg, imgURL);
					dialog_bigimg.show();
					break;
				case R.id.imgEdit:
				case R.id.EditBtn:
					Tools.eventTongji(context, "个人_编辑资料");
					// 编辑资料
					Intent intent = new Intent(context,
							WSVeiwEditUserInfo.class);
					// 带参数
					intent.putExtra("headUrl", headUrl);
					intent.putExtra("nickName", nickName);
					intent.putExtra("ageDate", ageDate);
					intent.putExtra("desInfo", desInfo);
					// The result comes back to onActivityResult under UPDATEINFO.
					startActivityForResult(intent, UPDATEINFO);
					break;
				case R.id.imgHelp:
				    MyAlertDialog_jifen dialog_jifen = new MyAlertDialog_jifen(activity, R.style.dialog);
				    dialog_jifen.show();
				    break;
				case R.id.guanzhuBtn:// 关注按钮
					final TextView textview = (TextView) v;
					// The action depends only on the exact text: "点击关注" means follow, and any
					// other text means unfollow. The button changes only after the server call
					// succeeds.
					if (textview.getText().toString().equals("点击关注")) {
						Tools.eventTongji(context, "个人_关注按钮");
						User.getCurrentUser().followInBackground(
								shownUser.getObjectId(),
								new FollowCallback<AVObject>() {

									@Override
									public void done(AVObject object,
											AVException e) {
										if (e == null) {
											Toast.makeText(context, "关注成功", Toast.LENGTH_LONG)
													.show();
											textview.setText("已关注");
											textview.setBackgroundResource(R.drawable.user_guanzhu_bg);
										} else {
											Toast.makeText(context,
													e.getMessage(), Toast.LENGTH_LONG).show();
										}
									}

								});
					} else {
						Tools.eventTongji(context, "个人_取消关注按钮");
						User.getCurrentUser().unfollowInBackground(
								shownUser.getObjectId(),
								new FollowCallback<AVObject>() {

									@Override
									public void done(AVObject object,
											AVException e) {
										if (e == null) {
											Toast.makeText(context, "取消关注成功",
													Toast.LENGTH_LONG).show();
											textview.setText("点击关注");
											textview.setBackgroundResource(R.drawable.user_guanzhu_bg);
										} else {
											Toast.makeText(context,
													e.getMessage(), Toast.LENGTH_LONG).show();
										}
									}

								});
					}
					break;
				case R.id.user_fabu_btn:// 发过
					gridview.setVisibility(View.VISIBLE);
					no_photos.setVisibility(View.GONE);
					if (isSelf) {
						Tools.eventTongji(context, "个人_发布列表自己");
					} else {
						Tools.eventTongji(context, "个人_发布列表别人");
					}
					// Tapping the active tab does nothing. Switching resets the cursor and list,
					// moves the highlight, and loads page one with flag false.
					if (selectIndex == 1) {// 已是这个状态则不响应
					} else {
						selectIndex = 1;
						lastDate = new Date();
						photos.clear();
						setClickTitle(1);
						getFaGuoInfo(false);
					}
					break;
				case R.id.user_pingguo_btn:// 评过
					gridview.setVisibility(View.VISIBLE);
					no_photos.setVisibility(View.GONE);
					no_pingguo.setVisibility(View.GONE);
					if (isSelf) {
						Tools.eventTongji(context, "个人_评过列表自己");
					} else {
						Tools.eventTongji(context, "个人_评过列表别人");
					}
					if (selectIndex == 2) {
						// 已经是这个状态就不响应请求
					} else {
						selectIndex = 2;
						lastDate = new Date();
						photos.clear();
						setClickTitle(2);
						getPingGuoData(false);
					}
					break;
				case R.id.user_guanzhu_btn:// 关注
					if (isSelf) {
						Tools.eventTongji(context, "个人_关注列表自己");
					} else {
						Tools.eventTongji(context, "个人_关注列表别人");
					}
					Intent focusIntent = new Intent(context,
							WSViewFocusPeople.class);
					// The user is passed through a static setter, not an extra.
					WSViewFocusPeople.setUserInfo(user);
					startActivity(focusIntent);
					break;
				case R.id.user_fans_btn:// 粉丝
					if (isSelf) {
						Tools.eventTongji(context, "个人_粉丝列表自己");
					} else {
						Tools.eventTongji(context, "个人_粉丝列表别人");
					}
					Intent fansIntent = new Intent(context, WSViewFans.class);
					fansIntent.putExtra("from", "WSViewUser_new");
					WSViewFans.setUserInfo(user);
					startActivity(fansIntent);
					break;
				case R.id.head_gongneng:// 设置
					Tools.eventTongji(context, "个人_设置按钮");
					Intent settingIntent = new Intent(context, WSViewSetting.class);
					startActivity(settingIntent);
					finish();
					break;
				}
			}
		}
	}

	/**
	 * 这个方法用来过滤屏幕事件，加载期间，不能再触发其他事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event, so no view receives touches during a load or in the
		// second after it.
		if (isLoading) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * 设置按钮背景色
	 * 
	 * @param pos
	 */
	public void setClickTitle(int pos) {
		// All four tabs are reset to white first. A pos outside 1–4 leaves them all white.
		user_fabu_btn.setBackgroundColor(getResources().getColor(
				R.color.white_text));
		user_pingguo_btn.setBackgroundColor(getResources().getColor(
				R.color.white_text));
		user_guanzhu_btn.setBackgroundColor(getResources().getColor(
				R.color.white_text));
		user_fans_btn.setBackgroundColor(getResources().getColor(
				R.color.white_text));
		switch (pos) {
		case 1:
			user_fabu_btn
					.setBackgroundColor(getResources().getColor(R.color.yellow));
			break;
		case 2:
			user_pingguo_btn.setBackgroundColor(getResources().getColor(
					R.color.yellow));
			break;
		case 3:
			user_guanzhu_btn.setBackgroundColor(getResources().getColor(
					R.color.yellow));
			break;
		case 4:
			user_fans_btn
					.setBackgroundColor(getResources().getColor(R.color.yellow));
			break;
		default:
			break;
		}
	}

	/**
	 * 查看别人时，赋值
	 * 
	 * @param uid
	 *            根据这个id来查找他人
	 */
	public void getUserInfoById(String uid) {
		if (uid != null && uid.length() > 0) {
			AVQuery<AVUser> query = AVUser.getQuery();
			// Looks up one user by objectId. On an error or an empty result nothing changes, so
			// the screen keeps its current state.
			query.whereEqualTo("objectId", uid);
			query.findInBackground(new FindCallback<AVUser>() {

				@Override
				public void done(List<AVUser> objects, AVException e) {
					if (e == null && !objects.isEmpty()) {
						shownUser = objects.get(0);
						// On tab 2, or when photos are already listed, no photo request is made
						// here.
						if (selectIndex == 1 && photos.isEmpty()) {
							getFaGuoInfo(false); // not again onto a shown list, back from the profile edit
						}
						meiliBtn.setText(String.valueOf(shownUser
								.getInt("scoresSum")));
						if (shownUser.getAVFile("avatar") == null) {
							userHeadImg
									.setImageResource(R.drawable.default_head1);
						} else {
							String headUrls = shownUser
									.getAVFile("avatar").getUrl();
							headUrl = headUrls;
							WSApp.imageloader.displayImage(headUrls,
									userHeadImg);
						}
						String username = shownUser
								.getString("nickname");
						usernameTVTitle.setText(username);
						usernameTV.setText(username);
						userdetailTV
								.setText(shownUser.getString("introduction"));
						nickName = username;
						desInfo = shownUser.getString("introduction");
						ageDate = shownUser.getString("birthday");
						// Counters are refreshed for the fetched user as well.
						getUserInfo(shownUser);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in setDatas.
		unregisterReceiver(receiveBroadCast);
	}

	/**
	 * An inner, non-static class so it can reach the tips view of this activity.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any received broadcast just reveals the tips dot; the intent's contents are not
			// read.
			tips.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 处理加载结果，刷新列表
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XIALA:
				if (msg.arg1 > 0) {
					// 刷新列表数据
					if (msg.arg1 == 3) {
						// arg1 == 3 rebuilds the adapter over the same photos list; other values
						// only notify the existing adapter.
						mAdapter = new WSViewUserPhotoAdapter(photos, context);
						gridview.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}

				} else {

					mAdapter.notifyDataSetChanged();
				}
				// isLoading is released 1000 ms later, while the refresh spinner stops right away,
				// so touches stay blocked and pulls are ignored for that second.
				handler.postDelayed(new Runnable() {
					public void run() {
						isLoading = false;// 1秒后，重新加载可用
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 1000);
				gridview.onRefreshComplete();// 取消下刷新等待
				break;
			case SHANGLA:
				if (msg.arg1 > 0) {

					// An empty SHANGLA page leaves the adapter untouched.
					mAdapter.notifyDataSetChanged();
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						isLoading = false;
						Log.w("重复加载", "加载完成，修改状态。");
					}
				}, 1000);
				gridview.onRefreshComplete();
				break;
			}
		}
	};

	public void onResume() {
		super.onResume();
		// Reports the page to analytics under a label chosen by mode; onPause uses the same pair.
		if (isSelf) {
			Tools.Resume(this, "个人页_自己");
		} else {
			Tools.Resume(this, "个人页_别人");
		}
	}

	public void onPause() {
		super.onPause();
		if (isSelf) {
			Tools.Pause(this, "个人页_自己");
		} else {
			Tools.Pause(this, "个人页_别人");
		}
	}

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {

		// The first call sets the flag and shows a toast, and a Timer thread clears it after 2000
		// ms. A second call inside that window tears down the views and ends the process.
		if (!isExit) {

			isExit = true;

			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

			Timer tExit = new Timer();

			tExit.schedule(new TimerTask() {

				@Override
				public void run() {

					isExit = false;

				}

			}, 2000);

		} else {
			destroyAllView();
			System.exit(0);

		}

	}

	/**
	 * 接收活动1完成的结果的
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPDATEINFO:
			// Runs whatever the resultCode. It refetches the signed-in user, which also sets
			// shownUser to that user, so later loads and clicks use the fresh object.
			getUserInfoById(User.getCurrentUser().getObjectId());
			break;
		}
	}

	/**
	 * Request code for the edit screen, matched in onActivityResult.
	 */
	private static final int UPDATEINFO = 11; // 用户信息改变

}
