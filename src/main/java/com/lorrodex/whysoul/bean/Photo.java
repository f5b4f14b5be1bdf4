/*
 * Typed view of a cloud AVObject: every getter and setter reads or writes a string key in the
 * object's own key-value data through getString, getInt, getAVFile or put, so values live there
 * and not in the declared Java fields.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

/**
 * Binds this subclass to the cloud class named Photo.
 */
@AVClassName("Photo")
public class Photo extends AVObject {
	AVFile imageFile;
	String source;
	int shareCount;
	int commentsCount;
	int scoresSum;
	int scoresCount;
	String title;

	public Photo() {
	}
	/**
	 * No-argument alias of getImageFile, unlike the inherited getAVFile(String) that takes a key.
	 */
	public AVFile getAVFile(){
		return getImageFile();
	}
	public void setAVFile(AVFile imageFile){
		setImageFile(imageFile);
	}
	
	public String getSource() {
		return this.getString("source");
	}

	public void setSource(String source) {
		this.put("source", source);
	}

	/**
	 * The stored key is sharesCount, not shareCount, so queries on this value must use that
	 * spelling.
	 */
	public int getShareCount() {
		return this.getInt("sharesCount");
	}

	public void setShareCount(int shareCount) {
		this.put("sharesCount", shareCount);
	}

	public int getCommentsCount() {
		return this.getInt("commentsCount");
	}

	public void setCommentsCount(int commentsCount) {
		this.put("commentsCount", commentsCount);
	}

	public int getScoresSum() {
		return this.getInt("scoresSum");
	}

	public void setScoresSum(int scoresSum) {
		this.put("scoresSum", scoresSum);
	}

	public int getScoresCount() {
		return this.getInt("scoresCount");
	}

	public void setScoresCount(int scoresCount) {
		this.put("scoresCount", scoresCount);
	}

	public AVFile getImageFile() {
		return this.getAVFile("imageFile");
	}

	public void setImageFile(AVFile imageFile) {
		this.put("imageFile", imageFile);
	}

	public String getTitle() {
		return this.getString("title");
	}

	public void setTitle(String title) {
		this.put("title", title);
	}

}
