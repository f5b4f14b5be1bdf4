/*
 * Pairs a HorizontalScrollView with an int index through plain getters and setters; index starts
 * at 0.
 */
package com.lorrodex.whysoul.bean;

import android.widget.HorizontalScrollView;

public class WSGridScrollBean {

	HorizontalScrollView hs;
	int index;

	public HorizontalScrollView getHs() {
		return hs;
	}

	public void setHs(HorizontalScrollView hs) {
		this.hs = hs;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
