// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): an error of the store or of a cloud function, with its code.
package com.avos.avoscloud;

public class AVException extends Exception {
	private final int code;

	AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
