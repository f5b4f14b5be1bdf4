/*
 * Scales density-independent values into whole pixels. The single constant dip multiplies by the
 * system display density and rounds, for example 10 at density 2.0 gives 20.
 */
package com.lorrodex.whysoul.com;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public enum PixValue{
    /**
     * Defines the density-independent pixel.
     */
    dip { public int valueOf(float v) { return Math.round(m.density * v); } };
    /**
     * Defines the display metrics
     */
    static public DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
    /**
     * Convert v in other units into pixels
     * @param v A single value to convert.
     * @return The int value, in pixels.
     */
    abstract public int valueOf(float v);
}
