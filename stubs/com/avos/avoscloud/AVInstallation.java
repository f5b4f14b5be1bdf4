// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): this device's installation, found again by its installationId.
package com.avos.avoscloud;

import java.util.List;
import java.util.UUID;

public class AVInstallation extends AVObject {
	static AVInstallation current;

	public AVInstallation() {
		super("_Installation");
	}

	public static AVInstallation getCurrentInstallation() {
		if (current == null) {
			String id = AVOSCloud.applicationContext.getSharedPreferences("avoscloud", 0).getString("installationId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				AVOSCloud.applicationContext.getSharedPreferences("avoscloud", 0).edit().putString("installationId", id).commit();
			}
			// Unlike the SDK, this looks the installation up in the store with a query on the
			// calling thread.
			List<AVInstallation> found = new AVQuery<AVInstallation>("_Installation").whereEqualTo("installationId", id).find();
			if (found.isEmpty()) {
				current = new AVInstallation();
				current.put("installationId", id);
			} else {
				current = found.get(0);
			}
		}
		return current;
	}

	public String getInstallationId() {
		return getString("installationId");
	}
}
