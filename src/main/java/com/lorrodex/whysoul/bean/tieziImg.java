/*
 * Plain holder for two strings, headStr and imgStr, both null until assigned.
 */
package com.lorrodex.whysoul.bean;

public class tieziImg {

	public String headStr;
	public String imgStr;
}
