// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): a query on an inbox.
package com.avos.avoscloud;

public class AVStatusQuery extends AVQuery<AVStatus> {
	AVStatusQuery() {
		super("_Status");
	}

	/** Only statuses whose inbox number (messageId, counted from 1) is above the given one. */
	public void setSinceId(long sinceId) {
		where("messageId", "gt", sinceId);
	}
}
