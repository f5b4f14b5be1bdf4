/*
 * Loads images into views from three tiers in order: a shared map of soft references, a file in
 * the app's files directory named by FileUtils.getFileName(url), and a download on a two-thread
 * pool. Downloads are saved to that file on the worker thread, then passed through a Handler to
 * the queuing thread, which scales and sets them.
 */
package com.lorrodex.whysoul.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {

	private static BitmapManager sBitmapManager = null;
	/**
	 * Entries hold soft references, so a key can remain after its bitmap is cleared, and
	 * getBitmapFromCache then returns null.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService pool = Executors.newFixedThreadPool(2);

	private BitmapManager() {

	}

	public static BitmapManager getInstance() {
		if (sBitmapManager == null) {
			sBitmapManager = new BitmapManager();
		}
		return sBitmapManager;
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		if (cache.containsKey(url)) {
			bitmap = cache.get(url).get();
		}
		return bitmap;
	}

	public void queueJob(final String url, final View imageView, final int w,
			final int h) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			// Runs on the Looper of the thread that called queueJob, so that thread needs one. A
			// null download result is ignored. Scaling happens only when both w and h are nonzero;
			// for example, 0 by 120 keeps the decoded size.
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					Bitmap image = (Bitmap) msg.obj;
					if (w != 0 && h != 0) {
						image = Bitmap.createScaledBitmap(image, w, h,
								true);
					}
					setImageBitmap(image, imageView, false, "from down");
				}
			}
		};
		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				message.obj = downloadBitmap(url, w, h);
				if (message.obj != null) {
					try {
						// The file is written before the message is sent, so a later loadBitmap
						// for the same url can find it on disk.
						ImageUtils.saveImage(imageView.getContext(),
								FileUtils.getFileName(url),
								(Bitmap) message.obj);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Each tier that yields a bitmap sets it and returns; an OutOfMemoryError while reading counts
	 * as a miss.
	 */
	public void loadBitmap(final String url, final View imageView, int w, int h) {
		Bitmap image;
		if (cache.get(url) != null) {
			try {
				image = getBitmapFromCache(url);
			} catch (OutOfMemoryError e) {
				image = null;
			}
			if (image != null) {
				setImageBitmap(image, imageView, false, "from cache");
				return;
			}
		}

		/* If not, find it in the app's files directory. */
		String filename = FileUtils.getFileName(url);
		String filepath = imageView.getContext().getFilesDir()
				+ File.separator + filename;
		File file = new File(filepath);
		if (file.exists()) {
			try {
				image = ImageUtils.getBitmap(imageView.getContext(), filename);
			} catch (OutOfMemoryError e) {
				image = null;
			}

			if (image != null) {
				if (w != 0 && h != 0) {
					// If scaling runs out of memory, the unscaled image is still set.
					try {
						image = Bitmap.createScaledBitmap(image, w, h, true);
					} catch (OutOfMemoryError e) {
					}
				}
				setImageBitmap(image, imageView, true, "from file");
				return;
			} else {
				// A file that exists but decodes to null is fetched again from the network.
				queueJob(url, imageView, w, h);
			}

		} else {
			/* Retrieve from Internet. */
			queueJob(url, imageView, w, h);
		}

	}

	public void loadBitmapNew(String url, View imageView, int w, int h) {
		queueJob(url, imageView, w, h);
	}

	/* Download bitmap from url. */
	private Bitmap downloadBitmap(String url, int w, int h) {
		// An OutOfMemoryError is logged and any other exception printed; both yield null, which
		// queueJob sends on as a message with no bitmap.
		Bitmap bitmap = null;
		try {
			try {
				bitmap = QImageUtil.getBitmapFromUrl(url, w, h);
			} catch (OutOfMemoryError e) {
				Log.e("图片出错", e.getMessage());
				bitmap = null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}

	private boolean isLocalExist() {
		return false;
	}

	public void setImageBitmap(Bitmap image, View imageView,
			boolean recycleType, String from) {
		// An ImageView gets the bitmap as its content; any other view gets it wrapped as its
		// background drawable.
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(image);
		} else {
			imageView.setBackgroundDrawable(new BitmapDrawable(image));
		}
	}

	public void setResourceBitmap(View view, int id, int w, int h) {
		// A null view, zero resource id or zero size returns without touching the view.
		if (view == null || id == 0 || w == 0 || h == 0) {
			return;
		}
		Context context = view.getContext();
		Drawable drawable = context.getResources().getDrawable(id);
		Bitmap bitmaptmp = ImageUtils.drawableToBitmap(drawable);
		Bitmap bitmap = Bitmap.createScaledBitmap(bitmaptmp, w, h, true);
		setImageBitmap(bitmap, view, true, "");
	}
}
