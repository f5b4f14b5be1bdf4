/*
 * The library's network access: one Volley queue and the current RequestConfig, replaced whenever
 * the access token or language changes. Images are loaded into views with the same headers.
 */
package com.bugtags.library.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class ImageLoader {
    private static ImageLoader instance;
    /**
     * Final per instance: init swaps in a whole new ImageLoader and stops the old queue, rather
     * than replacing the queue inside it.
     */
    final RequestQueue queue;
    /**
     * Not final, so setConfig can replace it. Requests read the headers from it only when Volley
     * sends them, so a new config also reaches requests still waiting in the queue.
     */
    RequestConfig config;

    private ImageLoader(RequestQueue queue, RequestConfig config) {
        this.queue = queue;
        this.config = config;
    }

    public static void init(Context context, RequestConfig config) {
        if (instance != null) {
            // Stops the old queue's dispatchers so a second init does not leave two queues
            // running. Requests still in the old queue are not moved to the new one.
            instance.queue.stop();
        }
        instance = new ImageLoader(Volley.newRequestQueue(context), config);
    }

    /**
     * Null until init has run. JsonRequest and load dereference it without a check, so init must
     * come first.
     */
    public static ImageLoader getInstance() {
        return instance;
    }

    public void setConfig(RequestConfig config) {
        this.config = config;
    }

    /**
     * Static but goes through instance, so it also needs init first. Because the error listener is
     * null, a failed load reaches no listener and leaves the view as it was.
     */
    public static void load(final ImageView view, String url) {
        Response.Listener<Bitmap> show = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        };
        // A maximum width and height of 0 let Volley decode the image at its own size, in full
        // ARGB_8888 colour.
        instance.queue.add(new ImageRequest(url, show, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null) {
            @Override
            public Map<String, String> getHeaders() {
                return instance.config.headers;
            }
        });
    }
}
