/*
 * Image view drawn inside a circle (attr type="circle", the default) or inside a rectangle whose corners are
 * rounded by borderRadius (type="round"), as R.styleable.RoundImageView declares.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorrodex.whysoul.R;

public class RoundImageView extends ImageView {
	/**
	 * Value of the type attribute that selects a circle; any other value selects the rounded
	 * rectangle.
	 */
	private static final int TYPE_CIRCLE = 0;

	private final int type;
	private final float borderRadius;
	/**
	 * A single Path is kept and reset on each draw, so drawing creates no new Path.
	 */
	private final Path clip = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, 0);
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		if (type == TYPE_CIRCLE) {
			// The radius is half the shorter side: a 200×100 view gets a circle of radius 50
			// centred at (100, 50).
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
					Path.Direction.CW);
		} else {
			clip.addRoundRect(0, 0, getWidth(), getHeight(), borderRadius, borderRadius, Path.Direction.CW);
		}
		// save and restore keep the clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
