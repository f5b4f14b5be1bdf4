package com.bugtags.library.base;

import android.os.Bundle;

/** What a screen is opened with; setParams copies it into the screen. */
public class FragmentParams {
    public Bundle arguments;
    public int layoutId;
}
