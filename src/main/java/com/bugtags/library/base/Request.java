package com.bugtags.library.base;

import android.os.Bundle;

/**
 * A result a screen submits: code is its result code; it goes to target (null: the screen that
 * opened the sender) for the sender's request code, and the sender closes unless it is to stay.
 */
public class Request {
    final BaseFragment sender;
    final BaseFragment target;
    final Bundle extras;
    final int requestCode;
    final boolean stay;
    public int code;

    private Request(BaseFragment sender, BaseFragment target, Bundle extras, int requestCode, boolean stay) {
        this.sender = sender;
        this.target = target;
        this.extras = extras;
        this.requestCode = requestCode;
        this.stay = stay;
    }

    public static Request create(BaseFragment sender, BaseFragment target, Bundle extras, int requestCode, boolean stay) {
        return new Request(sender, target, extras, requestCode, stay);
    }
}
