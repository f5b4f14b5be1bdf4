/*
 * Shows the app's version name on an about screen with a back button that closes it, and reports
 * page resume and pause to Tools under a fixed page name.
 */
package com.lorrodex.whysoul.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

public class WSViewAbout extends BaseActivity  {

	private TextView versionTV = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		this.versionTV = (TextView) this.findViewById(R.id.ver_text);
		String version = getVersion();
		versionTV.setText("VERSION: " + version);
		
		//定义标题头及按钮
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText("关于我们");
		
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				WSViewAbout.this.finish();
			}
		});
	}

	//获取程序版本
	public String getVersion() {
		// Reads versionName for this app's own package; any exception returns an empty string, so
		// the label then reads just "VERSION: ".
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "设置页_关于我们");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "设置页_关于我们");
	}
}
