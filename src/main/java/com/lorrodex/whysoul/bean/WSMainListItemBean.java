/*
 * Holds the state of one main-list item: its AVObject, two flags, a share count, a grid index and
 * a pinglun list. It also keeps references to an adapter and a gallery, and public fields
 * mPosition, mOnTouch and mAutoScroll, which start at 0, false and true.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.adapter.WSViewHeadItemAdapter;
import com.lorrodex.whysoul.com.MyGallery;

import java.util.ArrayList;
import java.util.List;

public class WSMainListItemBean {

	int gridIndex;
	boolean isGuanzhu;
	boolean isSelfDianzan;
	AVObject object;

	List<AVObject> pinglun = new ArrayList<AVObject>();

	public WSViewHeadItemAdapter xiaoAdapter;
	public MyGallery gallery;

	int shareCounts = 0;

	public int mPosition = 0;
	public boolean mOnTouch = false;
	public boolean mAutoScroll = true;

	public int getShareCounts() {
		return shareCounts;
	}

	public void setShareCounts(int shareCounts) {
		this.shareCounts = shareCounts;
	}

	public boolean isSelfDianzan() {
		return isSelfDianzan;
	}

	public void setSelfDianzan(boolean isSelfDianzan) {
		this.isSelfDianzan = isSelfDianzan;
	}

	public boolean isGuanzhu() {
		return isGuanzhu;
	}

	public void setGuanzhu(boolean isGuanzhu) {
		this.isGuanzhu = isGuanzhu;
	}

	public AVObject getObject() {
		return object;
	}

	public void setObject(AVObject object) {
		this.object = object;
	}

	public List<AVObject> getPinglun() {
		return pinglun;
	}

	/**
	 * Replaces the contents of the existing list rather than the list itself, so a list obtained
	 * from getPinglun stays current; null leaves it unchanged.
	 */
	public void setPinglun(List<AVObject> pinglun) {
		if (pinglun != null) {
			if (this.pinglun.size() > 0) {
				this.pinglun.clear();
			}
			this.pinglun.addAll(pinglun);
		}
	}

	public int getGridIndex() {
		return gridIndex;
	}

	public void setGridIndex(int gridIndex) {
		this.gridIndex = gridIndex;
	}
	/**
	 * Not derived from pinglun; setPinglun leaves it as it was.
	 */
	public int pinglunNum =0;

}
