/*
 * Horizontal scroll view of the feed cards that tells a WSViewScrollViewListener each time it scrolls.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WSViewScrollView extends HorizontalScrollView {
	private WSViewScrollViewListener listener;

	public WSViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(WSViewScrollViewListener listener) {
		this.listener = listener;
	}

	/** The horizontal scroll offset, in pixels. */
	public int getOffsetX() {
		return getScrollX();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
