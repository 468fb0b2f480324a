/*
 * Keeps the running Application in a static field, set in onCreate, so helpers without a Context
 * (Util_G, Util_File, AsyncNetLoaderWithDialog) can reach resources and the one request queue.
 * getInstance returns null before onCreate has run.
 */
package com.lantenia.libs;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: the one Volley queue and the device facts that every request carries.
 */
public class BaseUIApplication extends Application
{

	private static BaseUIApplication	instance;

	private RequestQueue				mRequestQueue;

	public static BaseUIApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	/**
	 * The versionName of the manifest.
	 */
	public String getVersion()
	{
		try
		{
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// An empty string, never null, when the package manager cannot find the app's own
			// package.
			return "";
		}
	}

	/**
	 * Screen size as "width x height" in pixels.
	 */
	public String getScreenWH()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public RequestQueue getRequestQueue()
	{
		// Built on first use and started at once; responses are cached in a volley folder under
		// the cache directory, so clearing the app's cache also drops them.
		if (mRequestQueue == null)
		{
			mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	public void addToRequestQueue(Request<?> request)
	{
		getRequestQueue().add(request);
	}
}
