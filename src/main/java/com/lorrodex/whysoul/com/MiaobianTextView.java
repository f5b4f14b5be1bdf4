/*
 * Text view with outlined (描边) text: the text is first stroked in outerColor, then filled in innnerColor (or the
 * text colour), as R.styleable.StrokeTextView declares.
 */
package com.lorrodex.whysoul.com;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrodex.whysoul.R;

public class MiaobianTextView extends TextView {
	/**
	 * Stroke colour; it defaults to transparent, so without outerColor only the normal fill shows.
	 */
	private final int outerColor;

	public MiaobianTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
		outerColor = a.getColor(R.styleable.StrokeTextView_outerColor, Color.TRANSPARENT);
		// innnerColor replaces the text colour only when the attribute is present; otherwise the
		// TextView keeps its own colour.
		if (a.hasValue(R.styleable.StrokeTextView_innnerColor)) {
			setTextColor(a.getColor(R.styleable.StrokeTextView_innnerColor, 0));
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(PixValue.dip.valueOf(2));
		paint.setColor(outerColor);
		canvas.save();
		// The Layout draws at its own origin, so the canvas is shifted by the padding to line the
		// stroke up with where super.onDraw places the text.
		canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
		// The paint is switched back to FILL before super.onDraw paints the glyphs, which cover
		// the inner half of the stroke.
		paint.setStyle(Paint.Style.FILL);
		super.onDraw(canvas);
	}
}
