/*
 * Pairs one AVObject, held as pinglun, with a selection flag; pinglun starts null and the flag
 * false until set.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVObject;

public class HeadData {
private AVObject pinglun = null;
private boolean isSelect=false;
public AVObject getPinglun() {
	return pinglun;
}
public void setPinglun(AVObject pinglun) {
	this.pinglun = pinglun;
}
public boolean isSelect() {
	return isSelect;
}
public void setSelect(boolean isSelect) {
	this.isSelect = isSelect;
}
}
