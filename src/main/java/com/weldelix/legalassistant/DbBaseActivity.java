/*
 * Gets an ORMLite helper on the first getHelper call and releases it in onDestroy, so each
 * activity holds at most one reference to the shared helper.
 */
package com.weldelix.legalassistant;

import android.support.v4.app.FragmentActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * A screen with the database: getHelper() gives the helper named by the type argument.
 */
public class DbBaseActivity<H extends OrmLiteSqliteOpenHelper> extends FragmentActivity {

	private H helper;

	@SuppressWarnings({ "unchecked", "deprecation" })
	public H getHelper() {
		if (helper == null) {
			helper = (H) OpenHelperManager.getHelper(this);
		}
		return helper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released only when acquired, since OpenHelperManager counts getHelper and releaseHelper
		// calls in pairs.
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}

	protected void initView() {
	}

	protected void initDate() {
	}
}
