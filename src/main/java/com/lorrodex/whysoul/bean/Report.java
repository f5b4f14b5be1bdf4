/*
 * AVObject subclass bound to the cloud class Report, with a public no-argument constructor.
 */
package com.lorrodex.whysoul.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Report")
public class Report extends AVObject {
	Photo reportedPhoto;
	User reporter;
	public Report() {
	}
}
