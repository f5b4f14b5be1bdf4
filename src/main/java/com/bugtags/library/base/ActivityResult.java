package com.bugtags.library.base;

import android.os.Bundle;

/** A screen's result, handed to the screen that opened it. */
public class ActivityResult {
    public final Object sender;
    public final int resultCode;
    public final int requestCode;
    public final Bundle extras;

    ActivityResult(Object sender, int resultCode, int requestCode, Bundle extras) {
        this.sender = sender;
        this.resultCode = resultCode;
        this.requestCode = requestCode;
        this.extras = extras;
    }
}
