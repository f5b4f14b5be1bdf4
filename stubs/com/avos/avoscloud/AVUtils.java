// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): copies a cloud function's map into an object.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.Map;

public class AVUtils {
	/** Nested maps become objects of their registered class, and files AVFiles; none has its data loaded. */
	public static void copyPropertiesFromMapToAVObject(Map<String, Object> map, AVObject target) {
		target.fill(new JSONObject(map), false);
	}
}
