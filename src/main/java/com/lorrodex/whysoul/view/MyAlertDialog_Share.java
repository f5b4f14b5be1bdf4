/*
 * Share sheet with four target rows, each a RelativeLayout holding an icon and a label. All four
 * rows share the listener passed to the constructor and carry the same item position as their tag,
 * so that listener picks the target by view id (relay1 to relay4) and the item by getTag. The
 * window spans the screen width and is pushed toward the lower edge.
 */
package com.lorrodex.whysoul.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

/**
 * 
 * 分享dialog
 */
public class MyAlertDialog_Share extends Dialog{
	private Window window = null;
	private int position=0;
	
	
	private RelativeLayout qq_kongjian_re = null;
	private ImageView qq_kongjian_img = null;
	private TextView qq_kongjian_text = null;
	
	private RelativeLayout weixin_re = null;
	private ImageView weixin_img = null;
	private TextView weixin_text = null;
	
	private RelativeLayout pengyou_re = null;
	private ImageView pengyou_img = null;
	private TextView pengyou_text = null;
	
	private RelativeLayout weibo_re = null;
	private ImageView weibo_img = null;
	private TextView weibo_text = null;
	/**
	 * Set only through the four-argument constructor; with the one-argument constructor it stays
	 * null and the rows get no listener.
	 */
	private View.OnClickListener shareOnClickListener=null;
	private Context context = null;
	public MyAlertDialog_Share(Context context) {
		super(context);
	} 
	
	public MyAlertDialog_Share(Context context, int theme,int index,View.OnClickListener lis) {
		super(context, theme);
		this.context = context;
		position=index;
		shareOnClickListener=lis;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		iniViews();
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes();		
		wl.x = 0;
		wl.y=Tools.getSreenHeight(context);
		// Width and offsets come from the screen size measured by Tools; a y offset equal to the
		// screen height moves the window as far down as the window manager allows.
		wl.width=Tools.getSreenWidth(context);
		window.setAttributes(wl);
	}
	
	//初始化视图
	public void iniViews() {
		qq_kongjian_re=(RelativeLayout) findViewById(R.id.relay1);
		qq_kongjian_img=(ImageView) findViewById(R.id.img1);
		qq_kongjian_text=(TextView) findViewById(R.id.text1);
		
		weixin_re=(RelativeLayout) findViewById(R.id.relay2);
		weixin_img=(ImageView) findViewById(R.id.img2);
		weixin_text=(TextView) findViewById(R.id.text2);
		
		pengyou_re=(RelativeLayout) findViewById(R.id.relay3);
		pengyou_img=(ImageView) findViewById(R.id.img3);
		pengyou_text=(TextView) findViewById(R.id.text3);
		
		weibo_re=(RelativeLayout) findViewById(R.id.relay4);
		weibo_img=(ImageView) findViewById(R.id.img4);
		weibo_text=(TextView) findViewById(R.id.text4);
		
		// Only the row containers get the listener; a tap on an icon or label reaches it through
		// the parent row, as long as that child view doesn't handle clicks itself.
		weixin_re.setOnClickListener(shareOnClickListener);
		qq_kongjian_re.setOnClickListener(shareOnClickListener);
		pengyou_re.setOnClickListener(shareOnClickListener);
		weibo_re.setOnClickListener(shareOnClickListener);
		
		// The order of tag and listener doesn't matter, since the tag is read only when a click
		// arrives.
		weixin_re.setTag(position);
		qq_kongjian_re.setTag(position);
		pengyou_re.setTag(position);
		weibo_re.setTag(position);
	}
	
	
}
