package com.lorrodex.whysoul.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorrodex.whysoul.R;

/**
 * 颜值证书页：显示FaceScore生成的证书图
 */
public class FaceScoreActivity extends BaseActivity {
	public static Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facescore);
		((ImageView) findViewById(R.id.img_facescore)).setImageBitmap(bitmap);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
