// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): the server's side, a store of rows by class name in one JSON file.
package com.avos.avoscloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps every row in memory as one JSONObject whose tables are keyed by class name and map each
 * objectId to its row, so open must run before any other call, as dir and db stay null until then;
 * most writes end by rewriting the whole store through flush. save applies beforeSave's defaults
 * and, for a new row, inserts it and runs afterCreate, which updates counters, writes _Status
 * inbox rows and queues pushes. find keeps the rows that pass every where clause (eq, ne, lt, gt,
 * or membership in the ids of an inner query or relation), sorts and limits them, and hands back
 * copies through out, which expands include paths. Users, SMS codes, follows and pushes are
 * further tables, and files are written to local storage.
 */
final class Server {
	static final String INBOX = "ReceiveComment";
	private static final String PUSH_ACTION = "com.lorrodex.whysoul.push";
	private static final SecureRandom random = new SecureRandom();
	private static File dir;
	private static JSONObject db;

	private Server() {
	}

	static synchronized void open(Context context) {
		dir = new File(context.getFilesDir(), "avoscloud");
		File file = new File(dir, "store.json");
		try {
			db = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					: new JSONObject();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static void flush() {
		try {
			dir.mkdirs();
			Files.write(new File(dir, "store.json").toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static JSONObject set(JSONObject j, String key, Object value) {
		try {
			return j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONObject pointer(String className, String objectId) {
		JSONObject p = set(new JSONObject(), "__type", "Pointer");
		set(p, "className", className);
		return set(p, "objectId", objectId);
	}

	static String idOf(Object value) {
		return value instanceof JSONObject ? ((JSONObject) value).optString("objectId", null) : (String) value;
	}

	private static JSONObject table(String className) {
		JSONObject t = db.optJSONObject(className);
		if (t == null) {
			set(db, className, t = new JSONObject());
		}
		return t;
	}

	static JSONObject row(String className, String objectId) {
		JSONObject t = className == null ? null : db.optJSONObject(className);
		return t == null || objectId == null ? null : t.optJSONObject(objectId);
	}

	static JSONObject row(Object pointer) {
		return pointer instanceof JSONObject ? row(((JSONObject) pointer).optString("className"), idOf(pointer)) : null;
	}

	static List<JSONObject> rows(String className) {
		List<JSONObject> list = new ArrayList<>();
		JSONObject t = className == null ? null : db.optJSONObject(className);
		for (Iterator<String> ids = t == null ? Collections.emptyIterator() : t.keys(); ids.hasNext();) {
			list.add(t.optJSONObject(ids.next()));
		}
		return list;
	}

	private static Object copy(Object value) {
		if (value instanceof JSONObject) {
			JSONObject j = (JSONObject) value, c = new JSONObject();
			for (Iterator<String> keys = j.keys(); keys.hasNext();) {
				String key = keys.next();
				set(c, key, copy(j.opt(key)));
			}
			return c;
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value, c = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				c.put(copy(a.opt(i)));
			}
			return c;
		}
		return value;
	}

	/** A row as a client gets it: a copy with its class, the given pointer paths included, no password. */
	static JSONObject out(String className, JSONObject row, Iterable<String> includes) {
		JSONObject o = (JSONObject) copy(row);
		set(o, "__type", "Object");
		set(o, "className", className);
		o.remove("password");
		for (String path : includes) {
			include(o, path.trim());
		}
		return o;
	}

	private static void include(JSONObject o, String path) {
		int dot = path.indexOf('.');
		String key = dot < 0 ? path : path.substring(0, dot);
		JSONObject v = o.optJSONObject(key);
		if (v != null && v.optString("__type").equals("Pointer") && row(v) != null) {
			set(o, key, v = out(v.optString("className"), row(v), Collections.emptyList()));
		}
		if (v != null && dot >= 0 && v.optString("__type").equals("Object")) {
			include(v, path.substring(dot + 1));
		}
	}

	static JSONObject insert(String className, JSONObject row) {
		long now = System.currentTimeMillis();
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		set(row, "objectId", id);
		set(row, "createdAt", now);
		set(row, "updatedAt", now);
		set(table(className), id, row);
		return row;
	}

	static synchronized JSONObject save(String className, String objectId, JSONObject changes) throws AVException {
		JSONObject row = objectId == null ? new JSONObject() : row(className, objectId);
		if (row == null) {
			throw new AVException(101, "Object not found.");
		}
		beforeSave(className, row, changes);
		for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
			String key = keys.next();
			set(row, key, key.equals("password") ? hash(changes.optString(key)) : changes.opt(key));
		}
		if (objectId == null) {
			insert(className, row);
			afterCreate(className, row);
		} else {
			set(row, "updatedAt", System.currentTimeMillis());
		}
		flush();
		return out(className, row, Collections.emptyList());
	}

	/** The rules a new row meets: unique likes, and the defaults that the app's queries match on. */
	private static void beforeSave(String className, JSONObject row, JSONObject changes) throws AVException {
		if (row.has("objectId")) {
			return;
		}
		if (className.equals("LikeComment")) {
			for (JSONObject like : rows(className)) {
				if (idOf(like.opt("user")).equals(idOf(changes.opt("user")))
						&& idOf(like.opt("comment")).equals(idOf(changes.opt("comment")))) {
					throw new AVException(137, "A unique field was given a value that is already taken.");
				}
			}
			set(row, "deleted", false);
		} else if (className.equals("Photo")) {
			set(row, "deleted", false);
			set(row, "superOrder", 0);
			set(row, "scoresCount", 0);
		}
	}

	/** What the server does when a row is created: counters, the scorer's relation, inboxes and pushes. */
	private static void afterCreate(String className, JSONObject row) {
		JSONObject photo = row(row.opt("photo"));
		switch (className) {
		case "Comment":
			increment(photo, "commentsCount", 1);
			JSONObject replied = row(row.opt("replyComment"));
			notifyComment(replied != null ? idOf(replied.opt("author")) : photo != null ? idOf(photo.opt("owner")) : null, row);
			break;
		case "Score":
			scored(row, photo, row(row.opt("scorer")));
			break;
		case "LikeComment":
			increment(row(row.opt("comment")), "likeCount", 1);
			break;
		case "Photo":
			increment(row(row.opt("topic")), "photosCount", 1);
			for (JSONObject f : rows("_Follower")) {
				if (idOf(f.opt("user")).equals(idOf(row.opt("owner")))) {
					push(idOf(f.opt("follower")), "followeeNewPhoto", row.optString("objectId"), "你关注的人发布了新照片");
				}
			}
			break;
		case "SystemMessage":
			set(row, "messageId", count("SystemMessage", "owner", idOf(row.opt("owner"))));
			push(idOf(row.opt("owner")), "system", "", row.optString("text"));
			break;
		}
	}

	/** A score adds to the photo's sum, count and average and to its owner's sum; the scorer's scoredPhotos gains the photo. */
	private static void scored(JSONObject score, JSONObject photo, JSONObject scorer) {
		if (photo == null || scorer == null) {
			return;
		}
		int value = score.optInt("value");
		increment(photo, "scoresSum", value);
		increment(photo, "scoresCount", 1);
		set(photo, "scoresAverage", photo.optDouble("scoresSum") / photo.optInt("scoresCount"));
		increment(row(photo.opt("owner")), "scoresSum", value);
		JSONObject scored = scorer.optJSONObject("scoredPhotos");
		if (scored == null) {
			set(scorer, "scoredPhotos", scored = set(set(new JSONObject(), "__type", "Relation"), "className", "Photo"));
			set(scored, "objects", new JSONArray());
		}
		scored.optJSONArray("objects").put(photo.optString("objectId"));
	}

	/** How many rows of the class point to the object with this id under the key. */
	static int count(String className, String key, String id) {
		int n = 0;
		for (JSONObject row : rows(className)) {
			n += id != null && id.equals(idOf(row.opt(key))) ? 1 : 0;
		}
		return n;
	}

	static void increment(JSONObject row, String key, int by) {
		if (row != null) {
			set(row, key, row.optInt(key) + by);
		}
	}

	/** A comment goes to the photo owner's inbox, a reply to the replied author's, with a push, unless that user wrote it. */
	private static void notifyComment(String userId, JSONObject comment) {
		String author = idOf(comment.opt("author"));
		if (userId == null || userId.equals(author)) {
			return;
		}
		JSONObject status = set(new JSONObject(), "owner", pointer("_User", userId));
		set(status, "inboxType", INBOX);
		set(status, "comment", pointer("Comment", comment.optString("objectId")));
		insert("_Status", status);
		set(status, "messageId", count("_Status", "owner", userId));
		JSONObject writer = row("_User", author);
		String name = writer == null ? "" : writer.optString("nickname");
		push(userId, "comment", idOf(comment.opt("photo")), name + "评论了你");
	}

	static synchronized JSONObject get(String className, String objectId, String[] includes) throws AVException {
		JSONObject row = row(className, objectId);
		if (row == null) {
			throw new AVException(101, "Object not found.");
		}
		List<String> paths = new ArrayList<>();
		Collections.addAll(paths, includes);
		return out(className, row, paths);
	}

	/** The rows the query matches, in its order, cut to its limit unless counting. */
	static synchronized List<JSONObject> find(AVQuery<?> query, boolean count) {
		List<Set<String>> sets = new ArrayList<>();
		for (Object[] w : query.where) {
			sets.add(ids(w[2]));
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject row : rows(query.className)) {
			if (matches(row, query, sets)) {
				found.add(row);
			}
		}
		Collections.sort(found, (a, b) -> {
			for (String key : query.orders) {
				// Every order key sorts descending here, with larger or later values first,
				// because compare is called with b before a; the SDK's queries can also ask for
				// ascending order.
				int c = compare(b.opt(key), a.opt(key));
				if (c != 0) {
					return c;
				}
			}
			return 0;
		});
		if (!count && query.limit >= 0 && found.size() > query.limit) {
			found = found.subList(0, query.limit);
		}
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject row : found) {
			result.add(out(query.className, row, query.includes));
		}
		return result;
	}

	/** The ids an inner query or a relation stands for. */
	private static Set<String> ids(Object value) {
		Set<String> ids = new HashSet<>();
		if (value instanceof AVQuery) {
			for (JSONObject row : find((AVQuery<?>) value, false)) {
				ids.add(row.optString("objectId"));
			}
		} else if (value instanceof AVRelation) {
			AVRelation<?> r = (AVRelation<?>) value;
			JSONObject parent = row(r.parent.className, r.parent.objectId);
			JSONObject relation = parent == null ? null : parent.optJSONObject(r.key);
			JSONArray objects = relation == null ? new JSONArray() : relation.optJSONArray("objects");
			for (int i = 0; i < objects.length(); i++) {
				ids.add(objects.optString(i));
			}
		}
		return ids;
	}

	private static boolean matches(JSONObject row, AVQuery<?> query, List<Set<String>> sets) {
		for (int i = 0; i < query.where.size(); i++) {
			Object[] w = query.where.get(i);
			Object v = row.opt((String) w[0]), x = AVObject.encode(w[2], false);
			boolean ok;
			switch ((String) w[1]) {
			case "eq":
				ok = same(v, x);
				break;
			case "ne":
				ok = !same(v, x);
				break;
			case "lt":
				ok = v != null && compare(v, x) < 0;
				break;
			case "gt":
				ok = v != null && compare(v, x) > 0;
				break;
			default:
				ok = sets.get(i).contains(idOf(v));
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(Object v, Object x) {
		if (v instanceof JSONObject && x instanceof JSONObject) {
			return String.valueOf(idOf(v)).equals(idOf(x));
		} else if (v instanceof Number && x instanceof Number) {
			return ((Number) v).doubleValue() == ((Number) x).doubleValue();
		}
		return v != null && v.equals(x);
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		} else if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
			return ((Comparable<Object>) a).compareTo(b);
		}
		return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : 0);
	}

	// Users

	private static String hash(String password) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte b : h) {
				s.append(String.format("%02x", b));
			}
			return s.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user with this user name; sign-up makes the phone number the user name. */
	private static JSONObject user(String name) {
		for (JSONObject u : rows("_User")) {
			if (name.equals(u.optString("username"))) {
				return u;
			}
		}
		return null;
	}

	static synchronized JSONObject signUp(JSONObject changes) throws AVException {
		if (user(changes.optString("username")) != null) {
			throw new AVException(202, "Username has already been taken.");
		}
		return save("_User", null, changes);
	}

	static synchronized JSONObject logIn(String username, String password) throws AVException {
		JSONObject u = user(username);
		if (u == null) {
			throw new AVException(211, "Could not find user.");
		} else if (!hash(password).equals(u.optString("password"))) {
			throw new AVException(210, "The username and password mismatch.");
		}
		return out("_User", u, Collections.emptyList());
	}

	/** Makes a six-digit code for the phone and writes it to the log, where a person reads it as the SMS. */
	static synchronized Void sendCode(String phone, String appName, String operation, int ttlMinutes) {
		String code = String.format("%06d", random.nextInt(1000000));
		JSONObject row = set(new JSONObject(), "phone", phone);
		set(row, "code", code);
		set(row, "operation", operation);
		set(row, "expiresAt", System.currentTimeMillis() + ttlMinutes * 60000L);
		insert("_SmsCode", row);
		flush();
		Log.i("AVOSCloud", "SMS to " + phone + " (" + appName + ", " + operation + "): " + code);
		return null;
	}

	private static JSONObject code(String code, String phone, String operation) throws AVException {
		for (JSONObject c : rows("_SmsCode")) {
			if (c.optString("code").equals(code) && c.optLong("expiresAt") > System.currentTimeMillis()
					&& (phone == null || phone.equals(c.optString("phone")))
					&& (operation == null || operation.equals(c.optString("operation")))) {
				return c;
			}
		}
		throw new AVException(603, "Invalid SMS code.");
	}

	static synchronized Void verifyCode(String code, String phone) throws AVException {
		code(code, phone, null);
		return null;
	}

	static synchronized Void requestPasswordReset(String phone) throws AVException {
		if (user(phone) == null) {
			throw new AVException(213, "Could not find user with that phone number.");
		}
		return sendCode(phone, "", "reset", 10);
	}

	static synchronized Void resetPassword(String code, String password) throws AVException {
		JSONObject c = code(code, null, "reset");
		table("_SmsCode").remove(c.optString("objectId"));
		set(user(c.optString("phone")), "password", hash(password));
		flush();
		return null;
	}

	static synchronized JSONObject follow(String userId, String followeeId) throws AVException {
		if (row("_User", followeeId) == null) {
			throw new AVException(211, "Could not find user.");
		}
		for (JSONObject f : rows("_Followee")) {
			if (userId.equals(idOf(f.opt("user"))) && followeeId.equals(idOf(f.opt("followee")))) {
				return out("_Followee", f, Collections.emptyList());
			}
		}
		JSONObject followee = set(new JSONObject(), "user", pointer("_User", userId));
		insert("_Followee", set(followee, "followee", pointer("_User", followeeId)));
		JSONObject follower = set(new JSONObject(), "user", pointer("_User", followeeId));
		insert("_Follower", set(follower, "follower", pointer("_User", userId)));
		push(followeeId, "follower", userId, row("_User", userId).optString("nickname") + "关注了你");
		flush();
		return out("_Followee", followee, Collections.emptyList());
	}

	static synchronized Void unfollow(String userId, String followeeId) {
		for (JSONObject f : rows("_Followee")) {
			if (userId.equals(idOf(f.opt("user"))) && followeeId.equals(idOf(f.opt("followee")))) {
				table("_Followee").remove(f.optString("objectId"));
			}
		}
		for (JSONObject f : rows("_Follower")) {
			if (followeeId.equals(idOf(f.opt("user"))) && userId.equals(idOf(f.opt("follower")))) {
				table("_Follower").remove(f.optString("objectId"));
			}
		}
		flush();
		return null;
	}

	// Pushes: kept per user and handed to this device while that user is logged in on it.

	static void push(String userId, String type, String more, String alert) {
		JSONObject data = set(new JSONObject(), "action", PUSH_ACTION);
		set(data, "type", type);
		set(data, "more", more);
		set(data, "alert", alert);
		JSONObject row = set(new JSONObject(), "user", pointer("_User", userId));
		set(row, "action", PUSH_ACTION);
		insert("_Push", set(row, "data", data.toString()));
		deliverPushes();
	}

	static synchronized void deliverPushes() {
		AVUser me = AVUser.getCurrentUser();
		if (me == null || PushService.defaultCallback == null) {
			return;
		}
		for (JSONObject p : rows("_Push")) {
			if (me.objectId.equals(idOf(p.opt("user")))) {
				table("_Push").remove(p.optString("objectId"));
				PushService.deliver(p.optString("action"), p.optString("data"));
			}
		}
		flush();
	}

	// Files

	static synchronized String saveFile(String name, byte[] bytes) {
		File file = new File(new File(dir, "files"), UUID.randomUUID() + "-" + name);
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return "file://" + file.getPath();
	}

	static synchronized String thumbnail(String url, int width, int height) {
		File source = new File(url.substring("file://".length()));
		File thumb = new File(source.getParentFile(), width + "x" + height + "-" + source.getName());
		if (!thumb.exists()) {
			Bitmap b = BitmapFactory.decodeFile(source.getPath());
			if (b == null) {
				return url;
			}
			float scale = Math.max((float) width / b.getWidth(), (float) height / b.getHeight());
			Bitmap s = Bitmap.createScaledBitmap(b, Math.max(width, Math.round(b.getWidth() * scale)),
					Math.max(height, Math.round(b.getHeight() * scale)), true);
			s = Bitmap.createBitmap(s, (s.getWidth() - width) / 2, (s.getHeight() - height) / 2, width, height);
			try (OutputStream out = new FileOutputStream(thumb)) {
				s.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return "file://" + thumb.getPath();
	}
}
