/*
 * Sets up the app's shared services when the process starts: a static application context, the
 * image loader with in-memory caching by default, the cloud backend's object subclasses and keys,
 * and the bug reporter, which is opened from a floating bubble.
 */
package com.lorrodex.whysoul;

import android.app.Application;
import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.bugtags.library.Bugtags;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.Report;
import com.lorrodex.whysoul.bean.Topic;
import com.lorrodex.whysoul.config.WSConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class WSApp extends Application {
	/**
	 * Static, so code without a Context can still reach the application context.
	 */
	public static Context context;
	public static ImageLoader imageloader;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The image library's own loader, not the bugtags network ImageLoader that has the same
		// simple name.
		imageloader = ImageLoader.getInstance();
		imageloader.init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).build()).build());
		AVObject.registerSubclass(Photo.class);
		AVObject.registerSubclass(Topic.class);
		AVObject.registerSubclass(Report.class);
		AVOSCloud.initialize(this, WSConfig.LEAN_CLOUD_APP_ID, WSConfig.LEAN_CLOUD_APP_KEY);
		// Started last, after the image loader and the backend are set up.
		Bugtags.start(WSConfig.BUGTAGS_APP_KEY, this, Bugtags.BTGInvocationEventBubble);
	}
}
