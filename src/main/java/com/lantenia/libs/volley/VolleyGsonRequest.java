/*
 * Only the nested listener interface; it is called on the main thread once per request.
 */
package com.lantenia.libs.volley;

/**
 * Holds the callback through which AsyncNetLoaderWithDialog hands on a typed answer.
 */
public class VolleyGsonRequest
{

	public static interface OnLoadCompleteListener<T>
	{
		/**
		 * result is null when the request failed.
		 */
		public void onLoadComplete(T result);
	}
}
