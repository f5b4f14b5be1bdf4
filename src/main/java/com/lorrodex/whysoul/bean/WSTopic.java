/*
 * Plain holder for a topic's title, count, source and a list of photo AVObjects, with no behaviour
 * beyond field access.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVObject;

import java.util.List;

public class WSTopic {
	private String title;
	private int count;
	private String source;
	private List<AVObject> topicPhoto;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<AVObject> getTopicPhoto() {
		return topicPhoto;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show through
	 * getTopicPhoto.
	 */
	public void setTopicPhoto(List<AVObject> topicPhoto) {
		this.topicPhoto = topicPhoto;
	}
}
