/*
 * Public string fields only, no methods; each stays null until assigned.
 */
package com.lorrodex.whysoul.bean;

public class DarenData {
	public String headUrl;
	public String name;
	public String content;
	public String meili;
	public String imgurl1;
	public String imgurl2;
	public String imgurl3;
	public String userid;
}
