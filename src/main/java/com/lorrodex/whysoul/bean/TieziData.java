/*
 * Holds what one post item shows: text for URLs, names and counts, Bitmaps for icons, two flags
 * and two lists of child items. It has no logic of its own; each getter returns the stored
 * reference and each setter replaces it, so nothing is copied or checked.
 */
package com.lorrodex.whysoul.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class TieziData {
	private String photo;// 大图url
	private Bitmap avaFenImage;// 头像粉丝图标
	private String avaFenStr;// 粉丝数
	private Bitmap pingyixiaImage;// 评一下图标
	/**
	 * Counts are kept as String, so callers format them before setting and must parse them for any
	 * arithmetic.
	 */
	private String pinglunNums;// 评论次数
	private String shareNums;// 分享次数
	/**
	 * focusImage is a Bitmap held in memory, unlike photo and ownerHeadImage, which are strings.
	 */
	private Bitmap focusImage;
	private String nameStr;
	private String ownerHeadImage;
	private String topicName;
	private String zichao;
	/**
	 * Both flags default to false until set.
	 */
	private boolean isRed;
	private boolean isTopicVis;
	/**
	 * Both lists start as empty ArrayLists, so getters return non-null lists unless a setter is
	 * given null.
	 */
	private List<xiaorenData> xiaorendata = new ArrayList<xiaorenData>();
	private List<HeadData> headdatas = new ArrayList<HeadData>();

	public List<HeadData> getHeaddatas() {
		return headdatas;
	}

	/**
	 * Replaces the list reference; later changes the caller makes to the passed list show up here.
	 */
	public void setHeaddatas(List<HeadData> headdatas) {
		this.headdatas = headdatas;
	}

	public boolean isTopicVis() {
		return isTopicVis;
	}

	public void setTopicVis(boolean isTopicVis) {
		this.isTopicVis = isTopicVis;
	}

	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean isRed) {
		this.isRed = isRed;
	}

	public String getOwnerHeadImage() {
		return ownerHeadImage;
	}

	public void setOwnerHeadImage(String ownerHeadImage) {
		this.ownerHeadImage = ownerHeadImage;
	}

	public String getNameStr() {
		return nameStr;
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public Bitmap getFocusImage() {
		return focusImage;
	}

	public void setFocusImage(Bitmap focusImage) {
		this.focusImage = focusImage;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getZichao() {
		return zichao;
	}

	public void setZichao(String zichao) {
		this.zichao = zichao;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public Bitmap getAvaFenImage() {
		return avaFenImage;
	}

	public void setAvaFenImage(Bitmap avaFenImage) {
		this.avaFenImage = avaFenImage;
	}

	public String getAvaFenStr() {
		return avaFenStr;
	}

	public void setAvaFenStr(String avaFenStr) {
		this.avaFenStr = avaFenStr;
	}

	public Bitmap getPingyixiaImage() {
		return pingyixiaImage;
	}

	public void setPingyixiaImage(Bitmap pingyixiaImage) {
		this.pingyixiaImage = pingyixiaImage;
	}

	public String getPinglunNums() {
		return pinglunNums;
	}

	public void setPinglunNums(String pinglunNums) {
		this.pinglunNums = pinglunNums;
	}

	public String getShareNums() {
		return shareNums;
	}

	public void setShareNums(String shareNums) {
		this.shareNums = shareNums;
	}

	/**
	 * Returns the live list, so adding to it changes this object directly rather than a copy.
	 */
	public List<xiaorenData> getXiaorendata() {
		return xiaorendata;
	}

	public void setXiaorendata(List<xiaorenData> xiaorendata) {
		this.xiaorendata = xiaorendata;
	}
}
