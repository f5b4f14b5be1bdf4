// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): the app's cloud functions, run on the store as the logged-in user.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AVCloud {
	private static final int PAGE = 10;

	/** Results are ArrayList, Integer, String or Map<String, Object>; objects inside them are maps of the store's encoding. */
	@SuppressWarnings("unchecked")
	public static <T> void callFunctionInBackground(String name, Map<String, ?> params, FunctionCallback<T> callback) {
		// The function runs at once on the calling thread against the store on this device, and
		// only the callback is posted to the main looper, whereas the cloud SDK sends the call to
		// the server and waits for it in the background.
		AVOSCloud.call(() -> (T) run(name, params), callback::done);
	}

	private static Object run(String name, Map<String, ?> params) throws AVException {
		synchronized (Server.class) {
			AVUser user = AVUser.getCurrentUser();
			String me = user == null ? null : user.objectId;
			// Only the function names handled in these two switches give a result here; the cloud
			// SDK passes any name on to the app's cloud code on the server.
			switch (name) {
			case "getSelectedPhotos":
				return selectedPhotos((String) params.get("photoId"));
			case "getCommentsIncludeReply":
				return comments((String) params.get("photoId"));
			case "cumulativeScoreHelp":
				return "魅力值：你发布的照片每得到一次评分，分数就计入你的魅力值。";
			case "userInfo":
				return userInfo((String) params.get("userId"));
			case "certificate":
				return certificate(existing("Photo", params.get("photoId")));
			case "getExperts":
				return experts((String) params.get("objectId"));
			}
			if (me == null) {
				throw new AVException(206, "The user must be logged in.");
			}
			switch (name) {
			case "report":
				return report("reportedPhoto", pointer("Photo", params.get("photoId")), me);
			case "reportComment":
				return report("reportedComment", pointer("Comment", params.get("commentId")), me);
			case "deletePhoto":
				JSONObject photo = owned(existing("Photo", params.get("objectId")), "owner", me);
				Server.set(photo, "deleted", true);
				Server.increment(Server.row(photo.opt("topic")), "photosCount", -1);
				Server.flush();
				return null;
			case "deleteComment":
				JSONObject comment = owned(existing("Comment", params.get("commentId")), "author", me);
				Server.set(comment, "deleted", true);
				Server.increment(Server.row(comment.opt("photo")), "commentsCount", -1);
				Server.flush();
				return null;
			case "replyComment":
				JSONObject reply = Server.set(new JSONObject(), "photo", pointer("Photo", params.get("photoId")));
				Server.set(reply, "replyComment", pointer("Comment", params.get("commentId")));
				Server.set(reply, "author", Server.pointer("_User", me));
				Server.set(reply, "content", params.get("content"));
				Server.set(reply, "isReplyComment", true);
				return toMap(Server.save("Comment", null, reply));
			case "fetchSystemStatus":
				return systemMessages(me, (Integer) params.get("maxId"));
			case "countUnreadSystemStatus":
				int unread = 0;
				for (JSONObject m : Server.rows("SystemMessage")) {
					unread += me.equals(Server.idOf(m.opt("owner"))) && !m.optBoolean("read") ? 1 : 0;
				}
				return unread;
			}
			throw new AVException(141, "Cloud function not found: " + name);
		}
	}

	private static JSONObject existing(String className, Object objectId) throws AVException {
		JSONObject row = Server.row(className, (String) objectId);
		if (row == null) {
			throw new AVException(101, className + " not found.");
		}
		return row;
	}

	private static JSONObject owned(JSONObject row, String key, String me) throws AVException {
		if (!me.equals(Server.idOf(row.opt(key)))) {
			throw new AVException(119, "Only its " + key + " may do that.");
		}
		return row;
	}

	private static JSONObject pointer(String className, Object objectId) throws AVException {
		return Server.pointer(className, existing(className, objectId).optString("objectId"));
	}

	/** One report per user and reported object, in the Report class. */
	private static Object report(String key, JSONObject reported, String me) {
		for (JSONObject r : Server.rows("Report")) {
			if (me.equals(Server.idOf(r.opt("reporter"))) && Server.idOf(reported).equals(Server.idOf(r.opt(key)))) {
				return null;
			}
		}
		JSONObject r = Server.set(new JSONObject(), "reporter", Server.pointer("_User", me));
		Server.insert("Report", Server.set(r, key, reported));
		Server.flush();
		return null;
	}

	/** Rows as the map a client copies with AVUtils: nested objects and lists become maps and lists. */
	@SuppressWarnings("unchecked")
	private static <T> T toMap(Object value) {
		if (value instanceof JSONObject) {
			JSONObject j = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<>();
			for (Iterator<String> keys = j.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toMap(j.opt(key)));
			}
			return (T) map;
		} else if (value instanceof JSONArray) {
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				list.add(toMap(((JSONArray) value).opt(i)));
			}
			return (T) list;
		}
		return (T) value;
	}

	private static ArrayList<Map<String, Object>> maps(AVQuery<?> query) {
		ArrayList<Map<String, Object>> list = new ArrayList<>();
		for (JSONObject row : Server.find(query, false)) {
			list.add(toMap(row));
		}
		return list;
	}

	/** The page after the cursor's row (from the start when the cursor is null or ""). */
	private static <T> List<T> page(List<T> rows, List<String> ids, String after) {
		int start = after == null || after.isEmpty() ? 0 : ids.contains(after) ? ids.indexOf(after) + 1 : rows.size();
		return rows.subList(start, Math.min(rows.size(), start + PAGE));
	}

	/** Today's picks: photos an editor gave a superOrder above 0, highest first, newest first within one. */
	private static ArrayList<Map<String, Object>> selectedPhotos(String after) {
		AVQuery<AVObject> query = new AVQuery<>("Photo").whereEqualTo("deleted", false).where("superOrder", "gt", 0);
		query.addDescendingOrder("superOrder").addDescendingOrder("createdAt");
		ArrayList<Map<String, Object>> all = maps(query);
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> m : all) {
			ids.add((String) m.get("objectId"));
		}
		return new ArrayList<>(page(all, ids, after));
	}

	/** A photo's comments and replies, newest first, with their authors, scores and replied comments. */
	private static ArrayList<Map<String, Object>> comments(String photoId) {
		AVQuery<AVObject> query = new AVQuery<>("Comment").whereEqualTo("photo", Server.pointer("Photo", photoId))
				.whereNotEqualTo("deleted", true).orderByDescending("createdAt");
		for (String path : Arrays.asList("author", "score", "replyComment", "replyComment.author")) {
			query.include(path);
		}
		return maps(query);
	}

	private static HashMap<String, Object> userInfo(String userId) {
		HashMap<String, Object> info = new HashMap<>();
		int published = 0, likes = 0;
		for (JSONObject p : Server.rows("Photo")) {
			published += userId.equals(Server.idOf(p.opt("owner"))) && !p.optBoolean("deleted") ? 1 : 0;
		}
		for (JSONObject like : Server.rows("LikeComment")) {
			JSONObject comment = Server.row(like.opt("comment"));
			likes += comment != null && userId.equals(Server.idOf(comment.opt("author"))) ? 1 : 0;
		}
		info.put("publishedCount", published);
		info.put("likeCount", likes);
		info.put("scoredCount", Server.count("Score", "scorer", userId));
		info.put("followeesCount", Server.count("_Followee", "user", userId));
		info.put("followersCount", Server.count("_Follower", "user", userId));
		return info;
	}

	/** [titles for the photo's average band, description, the photo's certificate number, share of scored photos below it]. */
	private static ArrayList<Object> certificate(JSONObject photo) {
		double average = photo.optDouble("scoresAverage");
		int below = 0, scored = 0, last = 0;
		for (JSONObject p : Server.rows("Photo")) {
			last = Math.max(last, p.optInt("certificateNumber"));
			if (p.optInt("scoresCount") > 0 && !p.optBoolean("deleted")) {
				scored++;
				below += p.optDouble("scoresAverage") < average ? 1 : 0;
			}
		}
		if (photo.optInt("certificateNumber") == 0) {
			Server.set(photo, "certificateNumber", last + 1);
			Server.flush();
		}
		ArrayList<Object> result = new ArrayList<>();
		result.add(new ArrayList<>(average >= 9 ? Arrays.asList("倾国倾城", "颜值爆表")
				: average >= 7 ? Arrays.asList("秀色可餐", "眉清目秀")
				: average >= 5 ? Arrays.asList("清新脱俗", "越看越耐看") : Arrays.asList("潜力无限", "气质担当")));
		result.add(photo.optInt("scoresCount") + "人评分，平均" + average + "分");
		result.add(photo.optInt("certificateNumber"));
		result.add(scored == 0 ? 0.0 : (double) below / scored);
		return result;
	}

	/** Users with at least three photos, by charm (scoresSum), a page after the cursor user. */
	private static ArrayList<Map<String, Object>> experts(String after) {
		AVQuery<AVUser> query = AVUser.getQuery().orderByDescending("scoresSum");
		List<Map<String, Object>> users = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (Map<String, Object> u : maps(query)) {
			int photos = 0;
			for (JSONObject p : Server.rows("Photo")) {
				photos += u.get("objectId").equals(Server.idOf(p.opt("owner"))) && !p.optBoolean("deleted") ? 1 : 0;
			}
			if (photos >= 3) {
				users.add(u);
				ids.add((String) u.get("objectId"));
			}
		}
		return new ArrayList<>(page(users, ids, after));
	}

	/** The user's system messages, newest first, a page from maxId down; they count as read once fetched. */
	private static ArrayList<Map<String, Object>> systemMessages(String me, Integer maxId) {
		AVQuery<AVObject> query = new AVQuery<>("SystemMessage").whereEqualTo("owner", Server.pointer("_User", me))
				.orderByDescending("messageId").limit(PAGE);
		query.include("sender");
		query.include("obj");
		query.include("obj.coverPhoto");
		if (maxId != null) {
			query.where("messageId", "lt", maxId + 1);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ArrayList<Map<String, Object>> list = maps(query);
		for (Map<String, Object> m : list) {
			Server.set(Server.row("SystemMessage", (String) m.get("objectId")), "read", true);
			m.put("createdAt", format.format(new Date(((Number) m.get("createdAt")).longValue())));
		}
		Server.flush();
		return list;
	}
}
