/*
 * Holds three strings, pinglunImage, fenStr and tucaoStr, and two Bitmaps, biaoqingImage and
 * jianImage, behind plain getters and setters with no checks, so each stays null until set.
 */
package com.lorrodex.whysoul.bean;

import android.graphics.Bitmap;

public class xiaorenData {
	private String pinglunImage;
	private String fenStr;
	private String tucaoStr;
	/**
	 * The Bitmaps are stored by reference, so a caller that recycles the same object changes what
	 * the getters return.
	 */
	private Bitmap biaoqingImage;
	private Bitmap jianImage;

	public String getPinglunImage() {
		return pinglunImage;
	}

	public void setPinglunImage(String pinglunImage) {
		this.pinglunImage = pinglunImage;
	}

	public String getFenStr() {
		return fenStr;
	}

	public void setFenStr(String fenStr) {
		this.fenStr = fenStr;
	}

	public String getTucaoStr() {
		return tucaoStr;
	}

	public void setTucaoStr(String tucaoStr) {
		this.tucaoStr = tucaoStr;
	}

	public Bitmap getBiaoqingImage() {
		return biaoqingImage;
	}

	public void setBiaoqingImage(Bitmap biaoqingImage) {
		this.biaoqingImage = biaoqingImage;
	}

	public Bitmap getJianImage() {
		return jianImage;
	}

	public void setJianImage(Bitmap jianImage) {
		this.jianImage = jianImage;
	}

}
