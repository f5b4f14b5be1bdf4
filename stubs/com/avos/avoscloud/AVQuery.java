// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): a query on one class of the store.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AVQuery<T extends AVObject> {
	final String className;
	/** Constraints as {key, operator, value}; the operators are eq, ne, lt, gt and in (an inner query or a relation). */
	final List<Object[]> where = new ArrayList<>();
	/** Keys to sort on, each descending. */
	final List<String> orders = new ArrayList<>();
	final List<String> includes = new ArrayList<>();
	int limit = -1;

	public AVQuery(String className) {
		this.className = className;
	}

	public static <T extends AVObject> AVQuery<T> getQuery(String className) {
		return new AVQuery<>(className);
	}

	AVQuery<T> where(String key, String operator, Object value) {
		where.add(new Object[] { key, operator, value });
		return this;
	}

	/** Pointers match by objectId. */
	public AVQuery<T> whereEqualTo(String key, Object value) {
		return where(key, "eq", value);
	}

	/** A row without the key matches. */
	public AVQuery<T> whereNotEqualTo(String key, Object value) {
		return where(key, "ne", value);
	}

	public AVQuery<T> whereLessThan(String key, Object value) {
		return where(key, "lt", value);
	}

	public AVQuery<T> whereMatchesQuery(String key, AVQuery<?> query) {
		return where(key, "in", query);
	}

	/** A pointer key, or a dotted path of pointer keys, whose objects come with the results. */
	public AVQuery<T> include(String path) {
		includes.add(path);
		return this;
	}

	public AVQuery<T> limit(int n) {
		limit = n;
		return this;
	}

	public AVQuery<T> setLimit(int n) {
		return limit(n);
	}

	public AVQuery<T> orderByDescending(String key) {
		orders.clear();
		return addDescendingOrder(key);
	}

	public AVQuery<T> addDescendingOrder(String key) {
		orders.add(key);
		return this;
	}

	@SuppressWarnings("unchecked")
	ArrayList<T> find() {
		ArrayList<T> list = new ArrayList<>();
		for (JSONObject row : Server.find(this, false)) {
			list.add((T) AVObject.decode(row, true));
		}
		return list;
	}

	/** Every match when no limit is set; an empty list when none. */
	public void findInBackground(FindCallback<T> callback) {
		AVOSCloud.call(this::find, callback::done);
	}

	/** No match is an error (101). */
	public void getFirstInBackground(GetCallback<T> callback) {
		AVOSCloud.call(() -> {
			int n = limit;
			limit = 1;
			List<T> list = find();
			limit = n;
			if (list.isEmpty()) {
				throw new AVException(101, "No results matched the query.");
			}
			return list.get(0);
		}, callback::done);
	}

	public void countInBackground(CountCallback callback) {
		AVOSCloud.call(() -> Server.find(this, true).size(), callback::done);
	}
}
