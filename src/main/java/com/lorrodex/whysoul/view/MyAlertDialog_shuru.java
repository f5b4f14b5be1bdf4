/*
 * Shows a dialog pinned to the bottom of the screen with two buttons that share one click listener
 * and carry, as their tag, the row position given to the constructor. Callers set the listener and
 * show the dialog so that onCreate installs the layout. They then call iniViews, which looks the
 * buttons up in that layout.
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

public class MyAlertDialog_shuru extends Dialog { 
	private Context context = null;
	private Window window = null;
	private MiaobianTextView delBtn = null;
	private MiaobianTextView cancleBtn = null;
	private View.OnClickListener dellistener = null;
	private int position = 0;
	private boolean isDells = false;
	private boolean isFromFirst = true;
	
	public MyAlertDialog_shuru(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * isDell picks which of the two labels the first button gets in iniViews, and pos becomes the
	 * tag of both buttons.
	 */
	public MyAlertDialog_shuru(Context context, int theme,int pos,boolean isDell,boolean isFrom) {
		super(context, theme);
		this.context = context;
		position = pos;
		isDells=isDell;
		isFromFirst = isFrom;
	}

	public void setDelclickListener(View.OnClickListener lis){
		dellistener=lis;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_shuru);
		window = this.getWindow();   
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes(); 
		wl.x = 0;// 这两句设置了窗口的绝对位置，原始位置是中心
		wl.y = Tools.getSreenHeight(context); // 移到屏幕底部
		window.setAttributes(wl);
	}

	/**
	 * Must run after onCreate, or findViewById finds no buttons. The listener is read here, so set
	 * it first. Both buttons get the same listener, so it has to tell them apart by view and can
	 * read the row from getTag().
	 */
	public void iniViews(){
		delBtn = null;
		cancleBtn = null;
		delBtn = (MiaobianTextView)findViewById(R.id.delBtn);
		if(isDells){			
			delBtn.setText("删除");
		}else{
			delBtn.setText("举报");
		}
		cancleBtn = (MiaobianTextView)findViewById(R.id.cancleBtn);
		delBtn.setOnClickListener(dellistener);
		cancleBtn.setOnClickListener(dellistener);
		delBtn.setTag(position);
		cancleBtn.setTag(position);
	}
}
