/*
 * A screen with one checkbox that turns the read-habit setting on or off. The state lives only in
 * the ACache entry. The box starts from whether that entry exists, and every toggle writes or
 * deletes the entry at once.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.util.ACache;
import com.weldelix.legalassistant.util.Constant;

/**
 * 阅读习惯: the switch CaseDetail reads to highlight the search keywords by itself. On, the ACache
 * key Constant.CACHE_READ_HABIT_SIGN holds a value; off, it holds none.
 */
public class ReadHabitAt extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_habit);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		final ACache cache = ACache.get(this);
		CheckBox cb = (CheckBox) findViewById(R.id.id_read_habit_cb);
		// Any stored value counts as on, not only "1".
		cb.setChecked(cache.getAsString(Constant.CACHE_READ_HABIT_SIGN) != null);
		// The listener is attached after setChecked, so setting the starting state does not write
		// to the cache.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cache.put(Constant.CACHE_READ_HABIT_SIGN, "1");
				} else {
					cache.remove(Constant.CACHE_READ_HABIT_SIGN);
				}
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.id_layout_title_bar_iv_back) {
			finish();
		}
	}
}
