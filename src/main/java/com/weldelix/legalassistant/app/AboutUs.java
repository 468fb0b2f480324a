/*
 * Puts the screen's label in the title bar, hides the share button and shows the version; back
 * finishes the screen.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUs extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_version = (TextView) findViewById(R.id.id_about_tv_version);
		// The manifest version is passed as an argument to the formatted string; if the package
		// lookup fails, it is empty.
		tv_version.setText(getString(R.string.str_about_version, UIApplication.getInstance().getVersion()));
	}

	public void onClick(View v) {
		// Only the back button is handled; other clicks do nothing.
		if (v.getId() == R.id.id_layout_title_bar_iv_back) {
			finish();
		}
	}
}
