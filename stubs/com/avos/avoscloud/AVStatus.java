// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): a status in a user's inbox.
package com.avos.avoscloud;

import java.util.Map;

public class AVStatus extends AVObject {
	public AVStatus() {
		super("_Status");
	}

	/** The statuses of this inbox type sent to the owner. */
	public static AVStatusQuery inboxQuery(AVUser owner, String inboxType) {
		AVStatusQuery query = new AVStatusQuery();
		query.whereEqualTo("owner", owner).whereEqualTo("inboxType", inboxType);
		return query;
	}

	/** The status's data, e.g. "comment" for the comment it tells of. */
	public Map<String, Object> getData() {
		return data;
	}
}
