/*
 * Turns a cloud timestamp string into a relative "time ago" label and leaves unparsable input as
 * it is.
 */
package com.lorrodex.whysoul.bitmap;

import com.lorrodex.whysoul.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	// 云端时间串（yyyy-MM-dd HH:mm:ss）转成“N分钟前”之类的友好时间；格式不符时原样返回
	public static String friendly_time(String createdAt) {
		try {
			Date time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(createdAt);
			// Example: a time 90 minutes ago gives "1小时前".
			return Tools.getDatePoor(time, new Date()) + "前";
		} catch (ParseException e) {
			return createdAt;
		}
	}
}
