/*
 * The app's Application: adds the unread-reply flags and sets up the image loader. getInstance
 * casts, so the manifest must name this class.
 */
package com.weldelix.legalassistant;

import com.lantenia.libs.BaseUIApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UIApplication extends BaseUIApplication {

	/** "0" while a correction report has an unread reply. */
	public String errorStatus = "1";
	/** "0" while a feedback has an unread reply. */
	public String fbStatus = "1";

	public static UIApplication getInstance() {
		return (UIApplication) BaseUIApplication.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialized once per process with default settings, before any screen asks ImageLoader
		// for images.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
