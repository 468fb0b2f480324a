/*
 * Decides whether the first-run guide is due and shows it as pages in a ViewPager. isFirstStart
 * compares the saved first-start flag and version code with the installed package's version code.
 * Opening the guide saves the flag as false together with the current version, so the check stays
 * false until the version code changes.
 */
package com.weldelix.legalassistant.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.home.NavigationAdapter;
import com.weldelix.legalassistant.util.Util_Configuration;

/**
 * The user guide, which the main screen opens on a first start of this version; its last page goes
 * on to the main screen.
 */
public class NavigationActivity extends BaseActivity {

	/** True until the guide has been shown for this version. */
	static boolean isFirstStart(Context context) {
		Util_Configuration configuration = Util_Configuration.getInstance();
		// Example: with saved version 3 and installed version 4 this returns true even though the
		// flag is already false, so an update shows the guide again.
		return configuration.isFirst() || configuration.getVersionCode() != versionCode(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is saved before the pages appear, so leaving the guide early still counts as having
		// seen it.
		Util_Configuration.getInstance().SaveIsFirst(false, versionCode(this));
		setContentView(R.layout.activity_navigation);
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_navigation_viewPager);
		viewPager.setAdapter(new NavigationAdapter(this));
	}

	private static int versionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives 0, which is then compared against the saved code like any
			// other value.
			return 0;
		}
	}
}
