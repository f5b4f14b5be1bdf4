/*
 * Horizontal scroll view of the feed cards.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WSViewScrollView extends HorizontalScrollView {

	public WSViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The horizontal scroll offset, in pixels. */
	public int getOffsetX() {
		return getScrollX();
	}
}
