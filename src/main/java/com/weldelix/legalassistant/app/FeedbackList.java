/*
 * viewType picks both the title and the fragment, and is passed on as the fragment's argument; the
 * title bar's back button finishes the screen.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.feedbacklist.CorrectHistoryFragment;
import com.weldelix.legalassistant.app.feedbacklist.FeedbackHistoryFragment;

/**
 * My feedback (extra "viewType" 0) or my correction reports (1), each in its history fragment,
 * which reads "viewType" from its arguments.
 */
public class FeedbackList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_list);
		// A missing extra means 0, and any value other than 1 shows feedback.
		int viewType = getIntent().getIntExtra("viewType", 0);
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(viewType == 1 ? R.string.str_feedback_list_title_1 : R.string.str_feedback_list_title_0);
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		// After a recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = viewType == 1 ? new CorrectHistoryFragment() : new FeedbackHistoryFragment();
			Bundle args = new Bundle();
			args.putInt("viewType", viewType);
			fragment.setArguments(args);
			// commit is asynchronous, so the fragment is attached after onCreate returns.
			getSupportFragmentManager().beginTransaction().add(R.id.id_feedback_list_container, fragment).commit();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.id_layout_title_bar_iv_back) {
			finish();
		}
	}
}
