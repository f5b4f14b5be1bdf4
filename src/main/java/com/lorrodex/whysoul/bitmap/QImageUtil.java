/*
 * Downloads an image URL fully into memory, then decodes it, optionally shrunk by a sample size
 * picked from the image bounds.
 */
package com.lorrodex.whysoul.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class QImageUtil {

	// 下载图片，按w×h缩小采样（0表示原尺寸）
	public static Bitmap getBitmapFromUrl(String url, int w, int h) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// If w or h is zero or less, the bounds pass is skipped and the image is decoded at full
		// size.
		if (w > 0 && h > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// Example: a 4000×3000 image with w = h = 1000 gives min(4, 3) = 3; the decoder rounds
			// that down to a power of two, so 2 is used.
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
