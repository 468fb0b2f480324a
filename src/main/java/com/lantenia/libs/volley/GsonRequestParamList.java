/*
 * Volley request that turns a JSON response into an ArrayList of a given element class, plus
 * helpers that parse strings or readers with Gson and org.json. Parsing goes through
 * getParerResult, which switches on parerType. For LIST_FROM_TAG it takes the value under jsontag
 * in the top-level object and hands that text to Gson as listType. Only the two constructors that
 * take a JsonParerType set parerType, jsontag and listType. The other constructors leave them
 * unset. Results reach the listener given at construction through deliverResponse.
 */
package com.lantenia.libs.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequestParamList<T> extends JsonRequestParam<ArrayList<T>>
{

	/**
	 * Wraps a Gson JsonParseException as an IOException, so callers handle parse failures like
	 * other I/O errors. The message is logged under LOG_TAG and the original exception is kept as
	 * the cause.
	 */
	private static class JsonException extends IOException
	{

		private static final long	serialVersionUID	= 3774706606129390273L;

		public JsonException(final JsonParseException cause)
		{
			super(cause.getMessage());
			Log.d(LOG_TAG, "JsonException-->>" + cause.getMessage());
			initCause(cause);
		}
	}

	/**
	 * A parse error is swallowed and null is returned. The elements are bound to target.
	 */
	public <V> ArrayList<V> listFromJson(final InputStreamReader r, final Class<V> target)
	{
		ArrayList<V> data = null;
		// TypeToken.getParameterized builds ArrayList<V> at run time because generics are erased.
		// Plain ArrayList.class would make Gson fill the list with its default types, such as
		// LinkedTreeMap for objects.
		final Type type = TypeToken.getParameterized(ArrayList.class, target).getType();
		try
		{
			// Uses this request's Gson, so adapters of an injected instance apply. The reader is
			// not closed here.
			data = mGson.fromJson(r, type);
		} catch (JsonParseException e)
		{
			// 可能转换错误，不用处理
		}
		return data;
	}

	/**
	 * Builds a new Gson on each call. Malformed text surfaces as JsonException.
	 */
	public static <V> V fromJson(final String data, final Class<V> target) throws IOException
	{
		try
		{
			return new Gson().fromJson(data, target);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		}
	}

	/**
	 * Returns the value under tag in a top-level object. For example, {"msg":"ok"} with tag "msg"
	 * gives "ok". If the text is not an object or lacks the tag, the JSONException is printed and
	 * null is returned.
	 */
	public static String fromJson(final String data, final String tag) throws IOException
	{
		String ret = null;
		try
		{
			ret = new JSONObject(data).getString(tag);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public static enum JsonParerType
	{
		LIST_FROM_TAG
	}

	/**
	 * Log tag read by JsonException when it logs a wrapped message.
	 */
	public static String							LOG_TAG	= "JsonException";

	private final Gson								mGson;
	private final Class<T>							mClazz;
	private final Response.Listener<ArrayList<T>>	mListener;
	private JsonParerType							parerType;
	private String									jsontag;
	/**
	 * Gson target type for the array found under jsontag. The tag constructor derives
	 * ArrayList<clazz>; the other constructor takes the Type as given.
	 */
	Type											listType;

	public GsonRequestParamList(int method, String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		mGson = new Gson();
	}

	public GsonRequestParamList(String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener)
	{
		super(Method.POST, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		mGson = new Gson();
	}

	public GsonRequestParamList(int method, String url, JSONObject jsonRequest, Class<T> clazz, Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener,
			Gson mGson)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.mListener = listener;
		this.mGson = mGson;
	}

	/**
	 * @param tag
	 *        json的tag
	 */
	public GsonRequestParamList(int method, String url, JsonParerType parerType, JSONObject jsonRequest, String tag, Class<T> clazz,
			Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener, Gson mGson)
	{
		super(method, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.parerType = parerType;
		this.mListener = listener;
		this.jsontag = tag;
		this.listType = TypeToken.getParameterized(ArrayList.class, clazz).getType();
		this.mGson = mGson;
	}

	/**
	 * 只解析出List的，不符合其它情况
	 */
	public GsonRequestParamList(String url, JSONObject jsonRequest, JsonParerType parerType, Type type, String jsontag, Class<T> clazz,
			Response.Listener<ArrayList<T>> listener, Response.ErrorListener errorListener)
	{
		// getParerResult returns Gson's result as ArrayList<T>, so the type argument must describe
		// an ArrayList of T.
		super(Method.POST, url, jsonRequest, listener, errorListener);
		this.mClazz = clazz;
		this.parerType = parerType;
		this.mListener = listener;
		this.listType = type;
		this.jsontag = jsontag;
		mGson = new Gson();
	}

	/**
	 * Overrides the base delivery so that only the Response.Listener stored here receives results.
	 */
	@Override
	protected void deliverResponse(ArrayList<T> response)
	{
		mListener.onResponse(response);
	}

	@Override
	protected Response<ArrayList<T>> parseNetworkResponse(NetworkResponse response)
	{
		// Charset, Gson syntax and wrapped parse failures all become a ParseError for the error
		// listener. A null list from getParerResult is still delivered as a success.
		try
		{
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(getParerResult(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e)
		{
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e)
		{
			return Response.error(new ParseError(e));
		} catch (JsonException e)
		{
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * For example, with jsontag "items" and the body {"items":[{..},{..}]}, the array text is
	 * reparsed by Gson into a two-element list. A missing tag or a non-object body raises
	 * JSONException, which is printed, and the method then returns null instead of an error.
	 */
	ArrayList<T> getParerResult(String json) throws JsonException
	{
		try
		{
			switch (parerType)
			{
			case LIST_FROM_TAG:
				return mGson.fromJson(new JSONObject(json).get(jsontag).toString(), listType);
			default:
				break;
			}
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
