// Stand-in for the BlueWare performance agent (an outside monitoring service): it lets the app start and measures nothing.
package com.blueware.agent.android;

import android.content.Context;

public final class BlueWare {
	private BlueWare() {
	}

	public static BlueWare withApplicationToken(String token) {
		return new BlueWare();
	}

	public void start(Context appContext) {
	}
}
