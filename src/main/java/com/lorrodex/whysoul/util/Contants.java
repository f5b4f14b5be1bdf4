/*
 * Holds app-wide values: broadcast action names, preference and flag keys, first-start markers,
 * image dimensions, and the openTongzhi switch. The non-final fields are shared static state that
 * any code can reassign.
 */
package com.lorrodex.whysoul.util;

public class Contants {
	
	public static final String MESSAGE_GUANGBO = "com.news.message";
	public static final String DOWNFILE_GUANGBO = "com.download.self";
	
	public static String first_start = "0";
	/**
	 * When false, MyCustomReceiver ignores every incoming push.
	 */
	public static boolean openTongzhi = true;
	
	public static String app_path = "";
	public static final String FIRST_START = "1";
	public static final String NO_FIRST_START = "0";
	public static final String HEAD_CHANGED = "head_changed";
	public static final String SHARE_NAME = "lorrodex";

	public static int MainImageWidth = 355;
	public static int MainImageHeight = 370;
	
	public static int HeadImageWidth = 120;
	public static int HeadImageHeight = 120;
	public static String Channel = "";
	
	public static String PINGLUNFLAG = "pinglun_flg";
	public static String HUDONGFLAG = "hudong_flag";
	public static String SYSTEMMESSAGEFLAG = "system_message_flag";
}
