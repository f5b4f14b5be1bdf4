/*
 * Small bitmap and file helpers: JPEG encoding, scaling through Tools, file-name extraction and
 * file deletion.
 */
package com.lorrodex.whysoul.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具
 */
public class ImageTools {

	// 压成JPEG字节，供AVFile上传
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Tools.resizeImage(bitmap, width, height);
	}

	// 路径或file:///…/small.jpg中的文件名
	public static String getNamebyPath(String path) {
		// With no '/', lastIndexOf gives -1, so the whole path is returned; "a/b.jpg" gives
		// "b.jpg".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		// Only regular files are deleted; a missing name or a directory is left alone.
		if (file.isFile()) {
			file.delete();
		}
	}
}
