/*
 * Dialog whose OK and cancel buttons both call the one listener passed in. The listener tells them
 * apart by view id and must dismiss the dialog itself.
 */
package com.lorrodex.whysoul.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorrodex.whysoul.R;

/**
 * 资料未保存提示dialog
 */
public class MyAlertDialog_Tishi extends Dialog {
	private View.OnClickListener listener = null;

	public MyAlertDialog_Tishi(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tishi);
		findViewById(R.id.btnOK).setOnClickListener(listener);
		findViewById(R.id.btnCancle).setOnClickListener(listener);
	}
}
