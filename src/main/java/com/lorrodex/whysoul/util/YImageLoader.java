/*
 * Thin wrapper: getImageloader ignores both arguments and returns a new instance, and disPlayImage
 * hands the url and view to the shared WSApp.imageloader.
 */
package com.lorrodex.whysoul.util;

import android.content.Context;
import android.widget.ImageView;

import com.lorrodex.whysoul.WSApp;

/**
 * 图片加载：交给应用的图片加载器（内存、文件、网络缓存）
 */
public class YImageLoader {

	public static YImageLoader getImageloader(Context context, WSApp app) {
		return new YImageLoader();
	}

	public void disPlayImage(String url, ImageView imageView) {
		WSApp.imageloader.displayImage(url, imageView);
	}
}
