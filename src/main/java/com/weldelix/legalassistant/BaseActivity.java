/*
 * Registers each screen with AppManager for its lifetime: it is added in onCreate and removed in
 * onDestroy, before the framework teardown.
 */
package com.weldelix.legalassistant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lantenia.libs.AppManager;

/**
 * Every screen's base. Subclasses call initView() and initDate() themselves after
 * setContentView; title-bar buttons reach their onClick(View) through android:onClick.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Set to this in onCreate, for inner classes that need the activity.
	 */
	protected BaseActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	protected void initView() {
	}

	protected void initDate() {
	}
}
