package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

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
	public AVFile getAVFile(){
		return imageFile;
	}
	public void setAVFile(AVFile source){
		this.imageFile = source;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getScoresSum() {
		return scoresSum;
	}

	public void setScoresSum(int scoresSum) {
		this.scoresSum = scoresSum;
	}

	public int getScoresCount() {
		return scoresCount;
	}

	public void setScoresCount(int scoresCount) {
		this.scoresCount = scoresCount;
	}

	public AVFile getImageFile() {
		return (AVFile) this.getAVFile("imageFile");
	}

	public void setImageFile(AVFile imageFile) {
		this.put("imageFile", imageFile);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
