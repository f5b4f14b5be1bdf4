/*
 * Keeps bitmaps in memory by string id, each wrapped in a soft reference so the garbage collector
 * can reclaim it under memory pressure. The map is synchronized and access-ordered.
 */
package com.lorrodex.whysoul.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, SoftReference<Bitmap>> cache=Collections.synchronizedMap(
            new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));//Last argument true for LRU ordering
    
    public Bitmap get(String id){
        Bitmap bitmap=null;
    	if(!cache.containsKey(id)){
            bitmap=null;
        }else
        {
            SoftReference<Bitmap> ref=cache.get(id);
            // Once the bitmap has been reclaimed, this yields null, the same as for an unknown id.
            // The emptied entry remains in the map until clear.
            bitmap=ref.get();
        }
        return bitmap;
    }

    public void put(String id, Bitmap bitmap){
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
