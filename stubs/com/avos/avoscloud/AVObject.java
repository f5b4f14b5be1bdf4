// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): an object of a class in the store.
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class AVObject implements Parcelable, Serializable {
	private static final Map<String, Class<? extends AVObject>> subclasses = new HashMap<>();

	static {
		subclasses.put("_User", AVUser.class);
		subclasses.put("_Installation", AVInstallation.class);
		subclasses.put("_Status", AVStatus.class);
	}

	String className;
	String objectId;
	private Date createdAt;
	final HashMap<String, Object> data = new HashMap<>();
	private final HashSet<String> dirty = new HashSet<>();
	private boolean available = true;
	private boolean fetchWhenSave;

	public AVObject() {
		AVClassName name = getClass().getAnnotation(AVClassName.class);
		className = name == null ? null : name.value();
	}

	public AVObject(String className) {
		this.className = className;
	}

	public static <T extends AVObject> void registerSubclass(Class<T> type) {
		subclasses.put(type.getAnnotation(AVClassName.class).value(), type);
	}

	/** A new instance of the class registered for the cloud class, or a plain AVObject. */
	static AVObject create(String className) {
		Class<? extends AVObject> type = subclasses.get(className);
		if (type == null) {
			return new AVObject(className);
		}
		try {
			AVObject o = type.getDeclaredConstructor().newInstance();
			o.className = className;
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static AVObject createWithoutData(String className, String objectId) {
		AVObject o = create(className);
		o.objectId = objectId;
		o.available = false;
		return o;
	}

	public static AVObject parseAVObject(String s) throws JSONException {
		return (AVObject) decode(new JSONObject(s), true);
	}

	public void put(String key, Object value) {
		data.put(key, value);
		dirty.add(key);
	}

	public Object get(String key) {
		return data.get(key);
	}

	public String getString(String key) {
		Object v = data.get(key);
		return v instanceof String ? (String) v : null;
	}

	public int getInt(String key) {
		Object v = data.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(data.get(key));
	}

	public Number getNumber(String key) {
		Object v = data.get(key);
		return v instanceof Number ? (Number) v : null;
	}

	public AVObject getAVObject(String key) {
		Object v = data.get(key);
		return v instanceof AVObject ? (AVObject) v : null;
	}

	public AVUser getAVUser(String key) {
		Object v = data.get(key);
		return v instanceof AVUser ? (AVUser) v : null;
	}

	public AVFile getAVFile(String key) {
		Object v = data.get(key);
		return v instanceof AVFile ? (AVFile) v : null;
	}

	public <T extends AVObject> AVRelation<T> getRelation(String key) {
		return new AVRelation<>(this, key);
	}

	public String getObjectId() {
		return objectId;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/** False for objects known by their id alone and for objects copied from cloud-function maps. */
	public boolean isDataAvailable() {
		return available;
	}

	/** When set, a save brings back the row as the server left it (counters it keeps included). */
	public void setFetchWhenSave(boolean fetch) {
		fetchWhenSave = fetch;
	}

	public void saveInBackground() {
		// The save runs at once on the calling thread, unlike the cloud SDK, which saves in the
		// background; with no callback, any error is dropped.
		AVOSCloud.call(() -> save(), (r, e) -> {
		});
	}

	public void saveInBackground(SaveCallback callback) {
		AVOSCloud.call(() -> save(), (r, e) -> callback.done(e));
	}

	/** Sends the keys put since the last save; the store sets objectId, createdAt and updatedAt. */
	AVObject save() throws AVException {
		JSONObject changes = new JSONObject();
		for (String key : dirty) {
			Server.set(changes, key, encode(data.get(key), false));
		}
		JSONObject row = Server.save(className, objectId, changes);
		if (fetchWhenSave) {
			fill(row, true);
		} else {
			fillHeader(row);
			dirty.clear();
			available = true;
		}
		return this;
	}

	public void fetchInBackground(String includeKeys, GetCallback<AVObject> callback) {
		AVOSCloud.call(() -> fetch(includeKeys), callback::done);
	}

	public void fetchIfNeededInBackground(String includeKeys, GetCallback<AVObject> callback) {
		// Like the cloud SDK, this fetches only when the data is not yet available, but the fetch
		// runs on the calling thread here.
		AVOSCloud.call(() -> available ? this : fetch(includeKeys), callback::done);
	}

	public void refreshInBackground(String keys, RefreshCallback<AVObject> callback) {
		AVOSCloud.call(() -> fetch(keys), callback::done);
	}

	/** Loads the stored row into this object; the comma-separated keys that hold pointers are included. */
	AVObject fetch(String includeKeys) throws AVException {
		fill(Server.get(className, objectId, includeKeys.split(",")), true);
		return this;
	}

	@Override
	public String toString() {
		return toJSON(true).toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(toString());
	}

	public static final Parcelable.Creator<AVObject> CREATOR = new Parcelable.Creator<AVObject>() {
		@Override
		public AVObject createFromParcel(Parcel in) {
			try {
				return parseAVObject(in.readString());
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public AVObject[] newArray(int size) {
			return new AVObject[size];
		}
	};

	private void fillHeader(JSONObject row) {
		if (row.has("className")) {
			className = row.optString("className");
		}
		objectId = row.optString("objectId", null);
		Object created = row.opt("createdAt");
		createdAt = created instanceof Number ? new Date(((Number) created).longValue()) : null;
	}

	/** Replaces this object's data by a row or map of the store's encoding. */
	void fill(JSONObject row, boolean dataAvailable) {
		fillHeader(row);
		data.clear();
		dirty.clear();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			if (key.equals("className") || key.equals("objectId") || key.equals("createdAt")
					|| key.equals("updatedAt") || key.equals("__type")) {
				continue;
			}
			JSONObject v = row.optJSONObject(key);
			Object value = decode(row.opt(key), dataAvailable);
			if (value != null && (v == null || !v.optString("__type").equals("Relation"))) {
				data.put(key, value);
			}
		}
		available = dataAvailable;
	}

	/** The store's encoding: pointers and included objects carry __type, className and objectId. */
	JSONObject toJSON(boolean deep) {
		JSONObject j = new JSONObject();
		Server.set(j, "__type", deep && available ? "Object" : "Pointer");
		Server.set(j, "className", className);
		Server.set(j, "objectId", objectId);
		if (deep) {
			Server.set(j, "createdAt", createdAt == null ? null : createdAt.getTime());
			for (Map.Entry<String, Object> e : data.entrySet()) {
				Server.set(j, e.getKey(), encode(e.getValue(), true));
			}
		}
		return j;
	}

	static Object encode(Object value, boolean deep) {
		if (value instanceof AVObject) {
			return ((AVObject) value).toJSON(deep);
		} else if (value instanceof AVFile) {
			return ((AVFile) value).toJSON();
		} else if (value instanceof Date) {
			return ((Date) value).getTime();
		} else if (value instanceof Collection) {
			JSONArray a = new JSONArray();
			for (Object o : (Collection<?>) value) {
				a.put(encode(o, deep));
			}
			return a;
		}
		return value == null ? JSONObject.NULL : value;
	}

	static Object decode(Object value, boolean dataAvailable) {
		if (value instanceof JSONObject) {
			JSONObject j = (JSONObject) value;
			String type = j.optString("__type");
			if (type.equals("File")) {
				return new AVFile(j.optString("name"), j.optString("url"));
			}
			AVObject o = create(j.optString("className"));
			o.fill(j, dataAvailable && type.equals("Object"));
			return o;
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < a.length(); i++) {
				list.add(decode(a.opt(i), dataAvailable));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
