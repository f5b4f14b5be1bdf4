/*
 * Pairs one AVObject comment with a selection flag; comment is null and isSelect false until their
 * setters run.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVObject;

public class PinglunAllData {
	private AVObject comment;
	private boolean isSelect = false;

	public AVObject getComment() {
		return comment;
	}

	public void setComment(AVObject comment) {
		this.comment = comment;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

}
