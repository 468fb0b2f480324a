/*
 * Keeps one process-wide list of live activities: BaseActivity adds itself in onCreate and removes
 * itself in onDestroy, and finishActivity both drops one from the list and ends it.
 */
package com.lantenia.libs;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities.
 */
public class AppManager
{

	private static AppManager	instance;

	private final Stack<Activity>	activityStack	= new Stack<Activity>();

	public static AppManager getAppManager()
	{
		if (instance == null)
		{
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity)
	{
		activityStack.add(activity);
	}

	/**
	 * Takes the activity off the stack, once it is destroyed.
	 */
	public void removeActivity(Activity activity)
	{
		activityStack.remove(activity);
	}

	/**
	 * Takes the activity off the stack and finishes it if it is still running.
	 */
	public void finishActivity(Activity activity)
	{
		if (activity != null)
		{
			activityStack.remove(activity);
			// An activity that is already finishing is only dropped from the list, so finish is
			// not called on it twice.
			if (!activity.isFinishing())
			{
				activity.finish();
			}
		}
	}
}
