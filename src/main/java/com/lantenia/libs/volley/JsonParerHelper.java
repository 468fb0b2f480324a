/*
 * Static helpers that turn JSON text or a reader into an object, a list or an array, mostly
 * through the shared GSON instance. Variants that take a tag first read the top-level object with
 * org.json, pick the value under that tag and pass its text to Gson. Gson parse errors are
 * rethrown as JsonException, an IOException, except in the reader variant, which swallows them.
 * org.json errors such as a missing tag are printed, and the method returns null.
 */
package com.lantenia.libs.volley;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParerHelper
{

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
	 * Builds a new Gson on each call instead of using GSON.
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

	/**
	 * For example, data {"user":{"id":1}} with tag "user" hands Gson the text {"id":1} to bind to
	 * target.
	 */
	public static <V> V fromJson(final String data, final String tag, final Class<V> target) throws IOException
	{
		V v = null;
		try
		{
			v = GSON.fromJson(new JSONObject(data).get(tag).toString(), target);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return v;
	}

	private static <V> ArrayList<V> listFromJson(final String data, final Class<V> target) throws IOException
	{
		ArrayList<V> list = null;
		// ArrayList<V> is built at run time so Gson knows the element class despite erasure.
		Type type = TypeToken.getParameterized(ArrayList.class, target).getType();
		try
		{
			list = GSON.fromJson(data, type);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		}
		return list;
	}

	public static <V> ArrayList<V> listFromJson(final String data, final String tag, Type type) throws IOException
	{
		ArrayList<V> v = null;
		try
		{
			v = GSON.fromJson(new JSONObject(data).get(tag).toString(), type);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * The shape of the result comes from type alone, for example a TypeToken type for ArrayList of
	 * the element class.
	 */
	public static <V> ArrayList<V> listFromJson(final String data, Type type, Class<V> target) throws IOException
	{
		ArrayList<V> list = null;
		try
		{
			list = GSON.fromJson(data, type);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		}
		return list;
	}

	public static <V> V[] arrayFromJson(final String data, Type type, Class<V> target) throws IOException
	{
		V[] array = null;
		try
		{
			// Null data returns null without reaching Gson. type must be an array type, such as
			// Foo[].class.
			array = data == null ? null : GSON.fromJson(data, type);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		}
		return array;
	}

	public static <V> V[] arrayFromJson(final String data, Type type, String tag, Class<V> target) throws IOException
	{
		V[] v = null;
		try
		{
			v = GSON.fromJson(new JSONObject(data).get(tag).toString(), type);
		} catch (JsonParseException e)
		{
			throw new JsonException(e);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public static <V> ArrayList<V> listFromJson(final InputStreamReader r, final Class<V> target)
	{
		// Unlike the String variants, a Gson parse error here is dropped and null is returned.
		ArrayList<V> data = null;
		Type type = TypeToken.getParameterized(ArrayList.class, target).getType();
		try
		{
			data = GSON.fromJson(r, type);
		} catch (JsonParseException e)
		{
		}
		return data;
	}

	/**
	 * Shared by the static helpers and returned by getGson. Gson instances are thread-safe, so
	 * concurrent parses can use this one.
	 */
	public static final Gson	GSON							= new Gson();

	public static String		LOG_TAG							= "JsonException";

	public static Gson getGson()
	{
		return GSON;
	}

}
