/*
 * List of comments at the bottom of the photo page; a plain ListView that layouts can name.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BattamListView extends ListView {

	public BattamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
