/*
 * Turns an image URL into a PNG cache file name derived from its hash code.
 */
package com.lorrodex.whysoul.bitmap;

public class FileUtils {

	// 图片地址对应的缓存文件名
	public static String getFileName(String url) {
		return "img_" + Integer.toHexString(url.hashCode()) + ".png";
	}
}
