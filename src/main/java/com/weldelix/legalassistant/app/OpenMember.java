/*
 * Shows the static open-membership layout with no logic, extending the framework Activity
 * directly.
 */
package com.weldelix.legalassistant.app;

import android.app.Activity;
import android.os.Bundle;

import com.weldelix.legalassistant.R;

/**
 * 开通会员
 * 
 */
public class OpenMember extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_member);
	}

}
