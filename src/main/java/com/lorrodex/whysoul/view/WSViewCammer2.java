package com.lorrodex.whysoul.view;

import com.avos.avoscloud.AVObject;

/**
 * 发布照片页
 */
public class WSViewCammer2 extends BaseActivity {
	private static AVObject joinTopic;

	public static void setJoinTopic(AVObject topic) {
		joinTopic = topic;
	}
}
