// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): the objects that a key of one object relates it to.
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVRelation<T extends AVObject> {
	final AVObject parent;
	final String key;

	AVRelation(AVObject parent, String key) {
		this.parent = parent;
		this.key = key;
	}

	/** Reads the relation as the store holds it now, whatever the parent object has loaded. */
	public AVQuery<T> getQuery() {
		JSONObject row = Server.row(parent.className, parent.objectId);
		JSONObject relation = row == null ? null : row.optJSONObject(key);
		return new AVQuery<T>(relation == null ? null : relation.optString("className")).where("objectId", "in", this);
	}
}
