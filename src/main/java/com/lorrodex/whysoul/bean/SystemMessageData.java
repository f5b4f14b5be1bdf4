/*
 * Holder of public fields; createdAt is kept as text, and obj and sender as AVObjects.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVObject;

public class SystemMessageData {
	public AVObject obj;
	public int messageId;
	public String type;
	public AVObject sender;
	public String text;
	public String url;
	public String photoUrl;
	public String createdAt;
}
