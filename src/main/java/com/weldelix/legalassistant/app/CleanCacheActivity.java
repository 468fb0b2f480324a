/*
 * One button clears three caches in turn and then shows the done text, both in the tip and as a
 * toast; the title bar's back button finishes the screen.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.ConstsAble;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.ACache;

import java.io.File;

/**
 * 清除缓存: clears what the app caches (ACache, the WebView cache, the temp image folder) and
 * says so.
 */
public class CleanCacheActivity extends BaseActivity implements ConstsAble {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_cache);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_btn_submit:
			ACache.get(this).clear();
			// The WebView cache is shared by the whole app, so clearing it through a throwaway
			// view clears it for every page; destroy frees that view at once.
			WebView webView = new WebView(this);
			webView.clearCache(true);
			webView.destroy();
			// the camera's pictures go where PersonalInformation puts them, beside the app's own
			for (String dir : new String[] { LOCAL_TEMPIMG_DIR, LOCAL_TEMPIMG_DIR.replace("/data/data", "/sdcard/Android/data") }) {
				// listFiles gives null when the folder is missing, which the check skips. Only
				// direct entries are deleted, and delete fails for a folder that still has
				// content.
				File[] files = new File(dir).listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			}
			((TextView) findViewById(R.id.id_clean_cache_tv_tip)).setText(R.string.str_clean_cache_done);
			Util_G.DisplayToast(R.string.str_clean_cache_done, Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
}
