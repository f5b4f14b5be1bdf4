/*
 * Reuses WSViewFanListItemAdapter unchanged for another list, adding only a constructor that
 * passes 1 as the extra argument.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;

import com.avos.avoscloud.AVObject;

import java.util.List;

/** 系统消息页的新粉丝列表：_Follower 行，与粉丝列表同一画法 */
public class WSViewSystemTipsItemAdapter extends WSViewFanListItemAdapter {
	public WSViewSystemTipsItemAdapter(Context c, List<AVObject> l) {
		super(c, l, 1);
	}
}
