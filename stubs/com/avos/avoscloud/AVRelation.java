// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): the objects that a key of one object relates it to.
package com.avos.avoscloud;

public class AVRelation<T extends AVObject> {
	final AVObject parent;
	final String key;
	private final String className;

	AVRelation(AVObject parent, String key, String className) {
		this.parent = parent;
		this.key = key;
		this.className = className;
	}

	public AVQuery<T> getQuery() {
		return new AVQuery<T>(className).where("objectId", "in", this);
	}
}
