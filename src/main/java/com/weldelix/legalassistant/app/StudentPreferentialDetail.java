/*
 * A fixed screen describing the student offer, titled from the activity label. The apply button
 * opens ApplyPromotions and back finishes.
 */
package com.weldelix.legalassistant.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;

/**
 * 学生优惠: the student offer, with the way on to its application (ApplyPromotions).
 */
public class StudentPreferentialDetail extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_preferential_detail);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_apply:
			Intent intent = new Intent();
			intent.setClass(instance, ApplyPromotions.class);
			// ApplyPromotions opens on top of this screen, so going back from it returns here.
			startActivity(intent);
			break;
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
