/*
 * Bottom sheet with one action button, labelled delete or report, and a cancel button. Both
 * buttons get the single listener from setDelclickListener and carry the item position as their
 * tag, so the listener tells the buttons apart by view id and the item by getTag.
 */
package com.lorrodex.whysoul.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.com.MiaobianTextView;
import com.lorrodex.whysoul.util.Tools;

/**
 * 
 * 删除图片dialog
 */
public class MyAlertDialog_Del extends Dialog{
	private Window window = null;
	private View.OnClickListener dellistener = null;
	private int position=0;
	private MiaobianTextView delBtn = null;
	private MiaobianTextView cancleBtn = null;
	private boolean isDells=false;//true删除，false-->举报
	private boolean isFromFirst=true;//true--->首页进来的，false--->精选图页进来的
	private Context context = null;
	public MyAlertDialog_Del(Context context) {
		super(context);
	} 
	
	public MyAlertDialog_Del(Context context, int theme,int index,boolean isDell,boolean isFrom) {
		super(context, theme);
		this.context = context;
		position=index;
		isDells=isDell;
		isFromFirst=isFrom;
	}

	/**
	 * Must be called before the dialog is first shown: iniViews attaches the listener once, in
	 * onCreate, and later calls don't reach the buttons.
	 */
	public void setDelclickListener(View.OnClickListener delclickListener) {
		this.dellistener = delclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_del);
		iniViews();
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes();		
		wl.x = 0;
		// The vertical offset is set to the full screen height, pushing the window toward the
		// bottom edge.
		wl.y=Tools.getSreenHeight(context);
		window.setAttributes(wl);
	}
	
	//初始化dialog_del
	public void iniViews() {
		delBtn = null;
		cancleBtn = null;
		delBtn = (MiaobianTextView) findViewById(R.id.delBtn);	
		if(isDells==true)
		{	
			delBtn.setText("删除");
		}
		else
		{
			delBtn.setText("举报");
		}	
		cancleBtn = (MiaobianTextView) findViewById(R.id.cancleBtn);
		delBtn.setOnClickListener(dellistener);
		cancleBtn.setOnClickListener(dellistener);
		// Both tags hold the same Integer boxed from position; the listener gets the item from
		// either button.
		delBtn.setTag(position);
		cancleBtn.setTag(position);
	}
}
