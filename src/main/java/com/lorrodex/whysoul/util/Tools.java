/*
 * Static helpers shared across the app: analytics calls, toasts and logging, network and package
 * checks, shared-preference strings, cloud writes for installations, activity, follows and
 * location, APK download and install, view sizing, and formatting of comments, scores, times and
 * text lengths. The follow-state helpers all go through queryFocus, which counts _Followee rows
 * for the current user and hands the answer to a FocusPainter that restyles the view once the
 * count arrives in the background. setContents and setFens share the marker -1000000 for "no
 * score".
 */
package com.lorrodex.whysoul.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.com.PixValue;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Tools {
	/**
	 * Log tag used by showLog and by every caught failure logged in this class.
	 */
	private static final String TAG = "whysoul";

	// 页面统计
	public static void Resume(Context context, String page) {
		MobclickAgent.onResume(context);
	}

	public static void Pause(Context context, String page) {
		MobclickAgent.onPause(context);
	}

	// 事件统计
	public static void eventTongji(Context context, String event) {
		// Each call records one analytics event under the given name; the Params variant adds
		// key-value attributes.
		MobclickAgent.onEvent(context, event);
	}

	public static void eventTongjiParams(Context context, String event, Map<String, String> params) {
		MobclickAgent.onEvent(context, event, params);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	// 没有网络时返回true
	public static boolean isOutNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both "no active network" and "a network that is not connected" count as offline.
		return info == null || !info.isConnected();
	}

	public static PackageInfo getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	// 读取manifest中的meta-data，如渠道号
	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the manifest has no meta-data, when the key is absent, or when the
			// lookup fails.
			return info.metaData == null ? null : info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String readSpStr(String key, String def, Context context) {
		return prefs(context).getString(key, def);
	}

	public static void writeSpStr(String key, String value, Context context) {
		// commit writes synchronously, so the value is on disk by the time this call returns.
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Contants.SHARE_NAME, Context.MODE_PRIVATE);
	}

	// 登录后把设备与用户关联
	public static void loginInstallation() {
		AVInstallation installation = AVInstallation.getCurrentInstallation();
		// Links this device's installation to the current user and sets invalid to false; the save
		// runs in the background.
		installation.put("user", AVUser.getCurrentUser());
		installation.put("invalid", false);
		installation.saveInBackground();
	}

	// 记录用户活跃度（按渠道）
	public static void sendUserActive(String userId, String action, String channel) {
		// Each call saves a new UserActive row; repeated calls are not merged.
		AVObject active = new AVObject("UserActive");
		active.put("userId", userId);
		active.put("action", action);
		active.put("channel", channel);
		active.saveInBackground();
	}

	// 下载新版安装包，完成后广播通知
	public static void download_self(String url, Context context) {
		// Network and file I/O run on the calling thread, so this method must be called off the
		// main thread.
		File apk = new File(context.getExternalFilesDir(null), "whysoul.apk");
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(apk)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// The path is published and the broadcast is sent only after the whole file has been
			// copied; on any failure the error is logged and no broadcast goes out.
			Contants.app_path = apk.getAbsolutePath();
			context.sendBroadcast(new Intent(Contants.DOWNFILE_GUANGBO));
		} catch (Exception e) {
			Log.e(TAG, "download failed", e);
		}
	}

	public static void install(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dpValue) {
		return PixValue.dip.valueOf(dpValue);
	}

	public static int getSreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	// 注册后定位用户所在地区
	public static void getLocation(AVUser user) {
		try {
			LocationManager lm = (LocationManager) WSApp.context
					.getSystemService(Context.LOCATION_SERVICE);
			// Only the last location the network provider already knows is used; if there is none,
			// nothing is written.
			Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc == null) {
				return;
			}
			// Geocoder blocks while it looks up the address, so this method belongs off the main
			// thread; at most one result is requested.
			List<Address> list = new Geocoder(WSApp.context).getFromLocation(
					loc.getLatitude(), loc.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address address = list.get(0);
				user.put("province", address.getAdminArea());
				user.put("city", address.getLocality());
				user.put("district", address.getSubLocality());
				user.saveInBackground();
			}
		} catch (Exception e) {
			Log.e(TAG, "location failed", e);
		}
	}

	// 键不存在时返回""
	public static String getJsonString(String key, JSONObject json) {
		return json.optString(key, "");
	}

	/** 查询当前用户是否关注了uid，回调中设置控件；hideSelf时自己的控件隐藏 */
	private static void queryFocus(String uid, boolean hideSelf, View v, final FocusPainter painter) {
		AVUser me = AVUser.getCurrentUser();
		// An empty uid or no logged-in user returns before the view is touched, so the view keeps
		// whatever state it had.
		if (uid == null || uid.equals("") || me == null) {
			return;
		}
		// For the user's own id, the view is hidden only when hideSelf is true; no query is made
		// in either case.
		if (uid.equals(me.getObjectId())) {
			if (hideSelf) {
				v.setVisibility(View.INVISIBLE);
			}
			return;
		}
		v.setVisibility(View.VISIBLE);
		AVQuery<AVObject> query = new AVQuery<AVObject>("_Followee");
		query.whereEqualTo("user", me);
		query.whereEqualTo("followee", AVObject.createWithoutData("_User", uid));
		query.countInBackground(new CountCallback() {
			@Override
			public void done(int count, AVException e) {
				// The painter runs only on success, with a count above zero meaning "followed"; on
				// an error the view keeps its previous look.
				if (e == null) {
					painter.paint(count > 0);
				}
			}
		});
	}

	private interface FocusPainter {
		void paint(boolean focused);
	}

	public static void getFocusState(final ImageView v, String uid, boolean hideSelf) {
		queryFocus(uid, hideSelf, v, new FocusPainter() {
			@Override
			public void paint(boolean focused) {
				v.setImageResource(focused ? R.drawable.main_item_focused : R.drawable.guanzhu);
			}
		});
	}

	public static void getFocusState_new(final TextView v, String uid, boolean hideSelf) {
		queryFocus(uid, hideSelf, v, new FocusPainter() {
			@Override
			public void paint(boolean focused) {
				v.setText(focused ? "已关注" : "关注");
				v.setBackgroundResource(focused ? R.drawable.guanzhued_bg : R.drawable.guanzhu_bg);
			}
		});
	}

	public static void getFocusState_user(final TextView v, String uid, boolean hideSelf) {
		queryFocus(uid, hideSelf, v, new FocusPainter() {
			@Override
			public void paint(boolean focused) {
				v.setText(focused ? "已关注" : "点击关注");
				v.setBackgroundResource(R.drawable.user_guanzhu_bg);
			}
		});
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) measures each row with UNSPECIFIED specs, so each row reports its
			// natural height; getView gets no recycled view, so every row is created once.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px, enough to
		// show every row without scrolling.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/** 评论内容：回复显示"回复 某人:"，没有文字时按分数给默认内容 */
	public static void setContents(AVObject comment, int score, boolean isReply,
			TextView content, TextView huifu) {
		// For a reply, the text stays as stored even if it is empty; only a top-level comment with
		// no text gets a default.
		String text = comment.getString("content");
		if (isReply) {
			AVObject reply = comment.getAVObject("replyComment");
			String username = "";
			if (reply != null && reply.getAVObject("author") != null) {
				username = reply.getAVObject("author").getString("nickname");
			}
			huifu.setVisibility(View.VISIBLE);
			huifu.setText("回复 " + username + ":");
		} else {
			huifu.setVisibility(View.GONE);
			if (text == null || text.equals("")) {
				// Example: an empty comment with score 7 shows "7分"; a score of 0 or below shows
				// R.string.fufen, 10 shows R.string.manfen, and -1000000 shows nothing.
				if (score == -1000000) {
					text = "";
				} else if (score <= 0) {
					text = content.getResources().getString(R.string.fufen);
				} else if (score == 10) {
					text = content.getResources().getString(R.string.manfen);
				} else {
					text = score + "分";
				}
			}
		}
		content.setText(text);
	}

	/**
	 * Ordered from f10 down to f1, so index score - 1 picks drawable f(11 - score).
	 */
	private static final int[] FENS = { R.drawable.f10, R.drawable.f9, R.drawable.f8,
			R.drawable.f7, R.drawable.f6, R.drawable.f5, R.drawable.f4, R.drawable.f3,
			R.drawable.f2, R.drawable.f1 };

	// 分数图标：2~10分，其余为-1分；-1000000表示没有打分
	public static void setFens(int score, ImageView v) {
		if (score == -1000000) {
			v.setVisibility(View.INVISIBLE);
			return;
		}
		// Example: score 2 gives FENS[1], which is f9, and score 10 gives FENS[9], which is f1;
		// any score outside 2 to 10 falls back to f10.
		v.setImageResource(score >= 2 && score <= 10 ? FENS[score - 1] : R.drawable.f10);
	}

	public static String getDatePoor(Date then, Date now) {
		// Integer division drops partial minutes: 90 minutes gives "1小时", and 3000 minutes gives
		// "2天"; less than a minute, or a time in the future, still shows "1分钟".
		long minutes = (now.getTime() - then.getTime()) / 60000;
		if (minutes >= 24 * 60) {
			return minutes / (24 * 60) + "天";
		} else if (minutes >= 60) {
			return minutes / 60 + "小时";
		}
		return Math.max(minutes, 1) + "分钟";
	}

	// 截取前n个字节（汉字算两个）
	public static String getWords(String s, int n) {
		if (s == null) {
			return "";
		}
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			len += s.charAt(i) < 128 ? 1 : 2;
			if (len > n) {
				// Example: "ab中文" with n = 4 counts 1, 2, 4, 6; at 文 the count passes 4, so
				// "ab中..." is returned.
				return s.substring(0, i) + "...";
			}
		}
		return s;
	}

	// 字符数（汉字算两个）
	public static int getStrWordNum(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Uses the same weighting as getWords: chars below 128 count 1 and any other char
			// counts 2, so "a中" counts 3.
			len += s.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}

	public static boolean isMobileNO(String mobiles) {
		// matches requires the whole string to fit: 11 digits, a leading 1, then a digit from 3 to
		// 9.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumeric(String str) {
		// Only ASCII digits qualify; the empty string, signs and decimal points all give false.
		return str.matches("\\d+");
	}

	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
		try {
			// setTouchModal is reached by reflection; on any failure the error is logged and the
			// popup is left as it was.
			Method method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			Log.e(TAG, "setTouchModal failed", e);
		}
	}

	// 底部导航选中：1首页 2话题 3拍照 4消息 5我
	public static void changeTear(int index, RelativeLayout tear1, RelativeLayout tear2,
			RelativeLayout tear3, RelativeLayout tear4, boolean b) {
		// Index 3 matches none of the four, so all four are cleared; tear3 follows index 4 and
		// tear4 follows index 5.
		tear1.setSelected(index == 1);
		tear2.setSelected(index == 2);
		tear3.setSelected(index == 4);
		tear4.setSelected(index == 5);
	}

	// 有未读的评论、互动或系统消息时显示红点
	public static void showHongDian(ImageView tips, Context context) {
		// A flag that was never written reads as "0", and the dot shows if any one of the three
		// flags is "0".
		boolean unread = readSpStr(Contants.PINGLUNFLAG, "0", context).equals("0")
				|| readSpStr(Contants.HUDONGFLAG, "0", context).equals("0")
				|| readSpStr(Contants.SYSTEMMESSAGEFLAG, "0", context).equals("0");
		tips.setVisibility(unread ? View.VISIBLE : View.GONE);
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		// filter = true smooths the result while scaling.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
