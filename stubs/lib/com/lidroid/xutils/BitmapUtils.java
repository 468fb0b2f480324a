/*
 * Stand-in for the image loader of xUtils 2 (com.lidroid.xutils), which is not served: the image
 * is fetched through Volley and shown in the view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/**
	 * Both cache settings are ignored here, so no image is cached, while xUtils turns its disk and
	 * memory caches on or off with them.
	 */
	public void configDiskCacheEnabled(boolean enabled) {
	}

	public void configMemoryCacheEnabled(boolean enabled) {
	}

	public void display(final ImageView view, String url) {
		final RequestQueue queue = HttpUtils.newQueue();
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				queue.stop();
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
			}
		}));
	}
}
