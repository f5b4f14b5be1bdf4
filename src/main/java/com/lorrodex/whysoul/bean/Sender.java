/*
 * Two public string fields, both null after the empty constructor runs.
 */
package com.lorrodex.whysoul.bean;

public class Sender {
	public String avatarUrl;
	public String name;
	public Sender() {
	}
}
