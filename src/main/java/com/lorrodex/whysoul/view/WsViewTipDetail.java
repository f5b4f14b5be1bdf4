package com.lorrodex.whysoul.view;

import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.bean.WSTopic;

/**
 * 话题详情页
 */
public class WsViewTipDetail extends BaseActivity {
	private static WSTopic wsTopic;
	private static AVObject topic;

	public static void setTopicList(WSTopic item, AVObject topicObj) {
		wsTopic = item;
		topic = topicObj;
	}
}
