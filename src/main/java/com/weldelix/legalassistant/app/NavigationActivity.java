package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.home.NavigationAdapter;
import com.weldelix.legalassistant.util.Util_Configuration;

/**
 * The start: the user guide on a first start of this version, whose last page goes on to the
 * main screen; any other start goes straight there.
 */
public class NavigationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int versionCode = getVersionCode();
		Util_Configuration configuration = Util_Configuration.getInstance();
		if (!configuration.isFirst() && configuration.getVersionCode() == versionCode) {
			startActivity(new Intent(this, ActivityMain.class));
			finish();
			return;
		}
		configuration.SaveIsFirst(false, versionCode);
		setContentView(R.layout.activity_navigation);
		ViewPager viewPager = (ViewPager) findViewById(R.id.id_navigation_viewPager);
		viewPager.setAdapter(new NavigationAdapter(this));
	}

	private int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
