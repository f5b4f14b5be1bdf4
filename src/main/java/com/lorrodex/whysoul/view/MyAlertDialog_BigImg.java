/*
 * Full-screen dialog that shows one image from a URL and closes when the image is tapped; the URL
 * given to the three-argument constructor is loaded in iniViews, which onCreate calls.
 */
package com.lorrodex.whysoul.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.util.Tools;

/**
 * 
 * 查看大图dialog
 */
public class MyAlertDialog_BigImg extends Dialog{
	private Window window = null;
	private ImageView imageview=null;
	private String imgUrl="";
	private Dialog dialog=null;
	private Context context = null;
	public MyAlertDialog_BigImg(Context context) {
		super(context);
	} 
	
	public MyAlertDialog_BigImg(Context context, int theme,String url) {
		super(context, theme);
		this.context = context;
		imgUrl=url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bigimg);
		// Kept so the click listener inside iniViews can cancel this dialog.
		dialog=this;
		iniViews();
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes();		
		wl.x = 0;
		wl.y=0;
		// The window is stretched to the screen size measured through Tools, with no offset and
		// full opacity, so the image area covers the whole screen.
		wl.width=Tools.getSreenWidth(context);
		wl.height=Tools.getSreenHeight(context);
		wl.alpha=1.0f;
		window.setAttributes(wl);
	}
	
	//初始化视图
	public void iniViews() {
		imageview=(ImageView) findViewById(R.id.bigimg);	
		// A null or empty URL shows the bundled default head image instead of loading anything.
		if(imgUrl==null||imgUrl.equals(""))
		{	
			imageview.setImageResource(R.drawable.default_head1);
		}
		else
		{
			//立即加载图片
			WSApp.imageloader.displayImage(imgUrl,imageview);
		}
		
		//点击退出
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel rather than dismiss, so a cancel listener set by the caller also runs.
				dialog.cancel();
			}
		});
	}
}
