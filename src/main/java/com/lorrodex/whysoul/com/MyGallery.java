/*
 * Gallery of the comment carousel on the feed cards; a plain Gallery that layouts can name.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
