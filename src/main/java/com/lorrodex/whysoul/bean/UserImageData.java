/*
 * Plain holder pairing a userid with an imgUrl; both start null.
 */
package com.lorrodex.whysoul.bean;

public class UserImageData {
	public String userid;
	public String imgUrl;
}
