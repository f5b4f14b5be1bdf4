/*
 * Splash screen that decides which screen opens after launch and can handle an app update.
 * onCreate sends an app-open event with the channel on a worker thread and saves the push
 * installation. It also registers a receiver for the download-finished broadcast and calls
 * no_update, which routes 2 s later by the first-start flag and the login state. handler turns
 * message codes either into an Intent, which is started before this activity finishes, or into
 * update UI. The update flow goes from checkVersionCode to update_app's dialog, then to a download
 * with a progress dialog. The receiver then closes that dialog and installs the file, and
 * onDestroy removes pending messages and the receiver.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.blueware.agent.android.BlueWare;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class start extends BaseActivity {
	private final int FIRSTSTART = 0;
	private final int NOFIRSTSTART = 1;
	private final int LOGINED = 2;
	private final int UPDATE_SELF = 3;
	private final int DOWNING = 4;
	private String currentVername = null, serverVername = null, appUrl = null;
	private Context context;
	ReceiveBroadCast receiveBroadCast = null;
	private final int TESTVIEW = 5;
	private AlertDialog downingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BlueWare.withApplicationToken("YOUR_BLUEWARE_APP_TOKEN")
				.start(this.getApplication());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_start);
		context = this;
		// Starts the delayed routing right away; nothing else in onCreate has to finish first.
		no_update();

		// 记录渠道活跃度
		sendMessage2Service();

		// Push notifications with no other target open this activity.
		PushService.setDefaultPushCallback(this, start.class);
		AVInstallation.getCurrentInstallation().saveInBackground(
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						// Reads the installation id after the first save finishes, logs it, and
						// saves once more.
						String id = AVInstallation.getCurrentInstallation()
								.getInstallationId();
						Log.w("getInstallationId", "id=" + id);
						AVInstallation.getCurrentInstallation()
								.saveInBackground();
					}
				});
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Contants.DOWNFILE_GUANGBO);
		registerReceiver(receiveBroadCast, intentfilter);
	}

	public void sendMessage2Service() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 1.获取渠道号，记录用户活跃度
				Contants.Channel = Tools.getAppMetaData(WSApp.context,
						"leancloud");
				// A missing or empty "leancloud" meta-data value falls back to "website".
				if (Contants.Channel != null && Contants.Channel.length() > 0) {
				} else {
					Contants.Channel = "website";
				}
				// Users who are not logged in are reported with an empty id.
				String userid = "";
				if (User.getCurrentUser() != null) {
					userid = User.getCurrentUser().getObjectId();
				}
				Tools.sendUserActive(userid, "open", Contants.Channel);
			}
		}).start();
	}

	public void checkVersionCode() {
		AVQuery<AVObject> sample = new AVQuery<AVObject>("Version");
		sample.limit(1);
		sample.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					Log.d("成功", "查询到" + list.size() + " 条符合条件的数据");
					// limit(1) means the query returns one Version row at most, and only its
					// fields are read.
					AVObject obj = list.get(0);
					String versionCode_server = obj.getString("versioncode");
					serverVername = obj.getString("versionName");
					appUrl = obj.getString("url");
					PackageInfo info = Tools.getVersion(context);
					int ver_current = info.versionCode;
					// The server's versioncode is stored as text; for example, "12" against an
					// installed 11 shows the update dialog, 11 goes on to routing, and 0 or less
					// does neither.
					int server_ver = Integer.parseInt(versionCode_server);
					if (server_ver > 0) {
						if (server_ver > ver_current) {
							currentVername = info.versionName;
							handler.sendEmptyMessage(UPDATE_SELF);
						} else {
							no_update();
						}
					}
				} else {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
			}
		});
	}

	public void update_app() {
		String msg = "当前版本：" + currentVername + "\n最新版：" + serverVername;
		Activity tmpContext = this;
		// Walks up to the outermost parent activity so the dialog is built on that activity when
		// this one is embedded.
		while (null != tmpContext.getParent())
			tmpContext = tmpContext.getParent();
		AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
		builder.setMessage(msg);
		builder.setTitle("软件更新");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is shown through handler on the main thread, then
						// the worker waits 3 s before it calls download_self.
						handler.sendEmptyMessage(DOWNING);
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Tools.download_self(appUrl, context);
					}
				}).start();
			}
		});
		builder.setNegativeButton("暂不更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Declining the update falls back to the normal delayed routing.
						no_update();
					}
				});
		builder.create().show();
	}

	// 无需更新时，延迟后跳转到对应页面
	public void no_update() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When offline only a toast appears, and no routing message is sent, so the splash
				// stays open.
				if (Tools.isOutNetWork(context)) {
					Toast.makeText(context, "网络连接断开，请检查网络。",
							Toast.LENGTH_LONG).show();
				} else {
					// FIRST_START is the default value, so a preference that is not yet set counts
					// as a first start.
					Contants.first_start = Tools.readSpStr("isFirstStart", Contants.FIRST_START,
							context);
					if (Contants.first_start != null) {
						if (Contants.first_start.equals(Contants.FIRST_START)) {
							handler.sendEmptyMessage(FIRSTSTART);
						} else if (User.getCurrentUser() == null) {
							Tools.showLog("没有登录");
							handler.sendEmptyMessage(NOFIRSTSTART);
						} else {
							handler.sendEmptyMessage(LOGINED);
						}
					}
					// Written after the routing message is sent, so every later launch skips the
					// first-start screen.
					Tools.writeSpStr("isFirstStart", Contants.NO_FIRST_START, context);
				}
			}
		}, 2000);
	}

	public void showDownDialog() {
		Activity mContext = this;
		while (null != mContext.getParent())
			mContext = mContext.getParent();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.downing_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		downingDialog = new AlertDialog.Builder(mContext).setTitle("正在下载")
				.setView(layout).show();
	}

	public void closeDownDialog() {
		if (downingDialog != null) {
			downingDialog.dismiss();
		}
	}

	/**
	 * Navigation cases set i, and the common code after the switch starts it and finishes this
	 * activity; UPDATE_SELF and DOWNING leave i null so the splash stays.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent i = null;
			switch (msg.what) {
			case FIRSTSTART:
				i = new Intent();
				i.setClass(context, SwitchActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case NOFIRSTSTART:
				i = new Intent();
				i.setClass(context, WSViewLogo.class);
				break;
			case LOGINED:
				// 成功登陆，发送更新渠道号消息

				Tools.loginInstallation();
				// Reports a sign-in to the analytics SDK under the current user's object id.
				MobclickAgent.onProfileSignIn("打开.qq", AVUser.getCurrentUser()
						.getObjectId());
				i = new Intent();
				i.setClass(context, FirstPage.class);
				i.putExtra("from", "start");
				break;
			case UPDATE_SELF:
				update_app();
				break;
			case DOWNING:
				showDownDialog();
				break;
			case TESTVIEW:
				i = new Intent();
				i.setClass(context, WSViewCammer2.class);
				break;
			default:
				break;
			}
			if (i != null) {
				startActivity(i);
				finish();
			}
		};
	};

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Only acts while this screen's progress dialog exists; setting it to null afterwards
			// means a repeated broadcast does not start a second install.
			if (downingDialog == null) {
				return;
			}
			closeDownDialog();
			downingDialog = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Waits 1 s on a worker thread before installing the file saved at
						// Contants.app_path.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Tools.install(context, Contants.app_path);
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending 2 s routing task and queued messages, so a destroyed splash does not
		// start another screen.
		handler.removeCallbacksAndMessages(null);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiveBroadCast);
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "启动页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "启动页");
	}
}
