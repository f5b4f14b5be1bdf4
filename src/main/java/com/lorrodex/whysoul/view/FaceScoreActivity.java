package com.lorrodex.whysoul.view;

import android.graphics.Bitmap;

/**
 * 颜值证书页
 */
public class FaceScoreActivity extends BaseActivity {
	public static Bitmap bitmap;
}
