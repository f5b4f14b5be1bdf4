// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): a file whose bytes the store keeps under the app's files dir.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.io.Serializable;

public class AVFile implements Serializable {
	private final String name;
	private byte[] bytes;
	private String url;

	public AVFile(String name, byte[] data) {
		this.name = name;
		this.bytes = data;
	}

	AVFile(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public void saveInBackground(SaveCallback callback) {
		AVOSCloud.call(() -> save(), (r, e) -> callback.done(e));
	}

	/** A file put on an object is saved with it, so saving twice stores it once. */
	AVFile save() {
		if (url == null) {
			url = Server.saveFile(name, bytes);
			bytes = null;
		}
		return this;
	}

	/** A file:// URL, which Universal Image Loader shows; null before the file is saved. */
	public String getUrl() {
		return url;
	}

	/** A copy scaled to cover width x height and cropped to it (every caller passes scaleToFit false). */
	public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
		return url == null ? null : Server.thumbnail(url, width, height);
	}

	JSONObject toJSON() {
		save();
		JSONObject j = new JSONObject();
		Server.set(j, "__type", "File");
		Server.set(j, "name", name);
		return Server.set(j, "url", url);
	}
}
