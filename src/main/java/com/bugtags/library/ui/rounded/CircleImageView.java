/*
 * Clips the image to the largest circle that fits the view, shrunk by the border width, then
 * strokes the border ring outside it.
 */
package com.bugtags.library.ui.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image cut to a circle, inside a ring of the border's width and colour. */
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private int borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 100 by 60 view this is 30, so the circle follows the shorter side.
        float radius = Math.min(cx, cy);
        circle.reset();
        circle.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
        // Saving and restoring limits the clip to the image, so the border below can be drawn
        // outside it.
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so this radius puts the ring exactly between the
            // clip edge and the view edge. For example, a radius of 30 and a width of 4 place the
            // path at 28, covering 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
