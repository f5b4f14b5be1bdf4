/*
 * Settings screen: shows the app version, toggles a push-notification flag, opens the rating,
 * feedback and about pages, and signs the user out. The header back button and the hardware back
 * key both start WSViewUser_new and finish this activity, while every other tap first passes a
 * network check. Logging out clears the cached AVUser, marks the current installation "invalid"
 * and saves it in the background, then calls destroyAllView and returns to WSViewLogo.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class WSViewSetting extends BaseActivity implements View.OnClickListener {

	private Context context;
	private ListView list;
	private RelativeLayout about_re;
	private RelativeLayout yijian_re;
	private RelativeLayout dafen_re;
	private Button exitBtn;
	private CheckBox checkBox = null;
	private TextView versionTV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_setting);
		context = this;

		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("设置");

		versionTV = (TextView) findViewById(R.id.versionTV);
		exitBtn = (Button) findViewById(R.id.exitBtn);
		about_re = (RelativeLayout) findViewById(R.id.about_re);
		yijian_re = (RelativeLayout) findViewById(R.id.yijian_re);
		dafen_re = (RelativeLayout) findViewById(R.id.dafen_re);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// The checkbox mirrors the static Contants.openTongzhi flag, which its click handler
		// writes back.
		checkBox.setChecked(Contants.openTongzhi);

		Bitmap loadBitmap = Tools.readBitMap(this, R.drawable.exit_bg);
		exitBtn.setBackgroundDrawable(new BitmapDrawable(getResources(),
				loadBitmap));
		exitBtn.setOnClickListener(this);
		about_re.setOnClickListener(this);
		yijian_re.setOnClickListener(this);
		dafen_re.setOnClickListener(this);
		checkBox.setOnClickListener(this);

		PackageInfo info = Tools.getVersion(context);
		// The versionName comes from Tools.getVersion with a "V" prefix, so "1.2" shows as "V1.2".
		versionTV.setText("V" + info.versionName);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back) {
			Intent intent = new Intent();
			intent.setClass(context, WSViewUser_new.class);
			startActivity(intent);
			finish();
		} else {
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
				// By the time onClick runs the checkbox has already toggled itself, so offline it
				// is reset to the stored flag to undo that change.
				checkBox.setChecked(Contants.openTongzhi);
				return;
			}

			// One Intent is shared by the branches that open an activity by class.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.head_back:
				intent.setClass(context, WSViewUser_new.class);
				startActivity(intent);
				finish();
				break;
			case R.id.dafen_re:
				Tools.eventTongji(context, "设置_给我打分");
				Uri uri = Uri.parse("http://www.rating.example");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(browserIntent);
				break;
			case R.id.yijian_re:
				Tools.eventTongji(context, "设置_意见反馈");
				intent.setClass(context, WSFankui.class);
				startActivity(intent);
				break;
			case R.id.checkBox1:
				// isChecked is read after the click has toggled it, so it gives the new state that
				// goes into the flag.
				if (checkBox.isChecked()) {
					Tools.eventTongji(context, "设置_推送通知_打开");
					Contants.openTongzhi = true;
				} else {
					Tools.eventTongji(context, "设置_推送通知_关闭");
					Contants.openTongzhi = false;
				}
				break;
			case R.id.about_re:
				Tools.eventTongji(context, "设置_关于我们");
				intent.setClass(context, WSViewAbout.class);
				startActivity(intent);
				break;
			case R.id.exitBtn:
				Tools.eventTongji(context, "设置_退出帐号");
				MobclickAgent.onProfileSignOff();
				User.getCurrentUser();
				// Analytics sign-off comes first, then the local logout, then the installation
				// update; the save runs in the background and navigation does not wait for it.
				AVUser.logOut(); // 清除缓存用户对象
				AVInstallation.getCurrentInstallation().put("invalid", true);
				AVInstallation.getCurrentInstallation().saveInBackground();
				// destroyAllView runs before WSViewLogo starts, and this activity then finishes
				// too.
				destroyAllView();
				intent.setClass(context, WSViewLogo.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}

			if (v.getId() == R.id.back) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to WSViewUser_new, as the header button does, and returns true to consume the
		// key; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, WSViewUser_new.class);
			startActivity(intent);
			finish();
			return true;
		} else
			return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in Resume and Pause so the two calls pair up.
		Tools.Resume(this, "设置页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "设置页");
	}
}
