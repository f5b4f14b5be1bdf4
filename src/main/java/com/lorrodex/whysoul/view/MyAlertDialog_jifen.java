/*
 * Dialog that shows the points help text, fetched from the cloud function cumulativeScoreHelp each
 * time the dialog is created, with an exit button that dismisses it.
 */
package com.lorrodex.whysoul.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.lorrodex.whysoul.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分说明dialog
 */
public class MyAlertDialog_jifen extends Dialog{
	private Window window = null;
	private Dialog dialog=null;
	private TextView content=null;
	private Button jifen_exit_btn=null;
	private Context context = null;
	public MyAlertDialog_jifen(Context context) {
		super(context);
	} 
	
	public MyAlertDialog_jifen(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_jifen);
		// Kept so the exit button's listener can dismiss this dialog.
		dialog=this;
		iniViews();
		window = getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		// Only the offsets are zeroed; size and gravity stay as the theme and layout set them.
		WindowManager.LayoutParams wl = window.getAttributes();		
		wl.x = 0;
		wl.y = 0;
		window.setAttributes(wl);
	}
	
	//初始化视图
	public void iniViews() {	
		jifen_exit_btn=(Button) findViewById(R.id.jifen_exit_btn);
		jifen_exit_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// dismiss, not cancel, so no cancel listener is fired.
				dialog.dismiss();			
			}
		});
		content=(TextView) findViewById(R.id.jifen_context);
		
		//获取积分说明
		Map<String, Object>params = new HashMap<String, Object>();
		// Called with an empty parameter map; the reply is shown through toString, and on an error
		// or a null reply the text view keeps whatever text the layout gives it.
		AVCloud.callFunctionInBackground("cumulativeScoreHelp", params, new FunctionCallback<Object>()
		{
			public void done(Object object, AVException e)
			{
				if(e==null)
				{
					if(object!=null)
					{
						content.setText(object.toString());
					}
				}
			}
		});
	}
}
