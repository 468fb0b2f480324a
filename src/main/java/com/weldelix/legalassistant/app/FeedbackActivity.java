/*
 * Send checks the text, then doneSubmit posts the member id and the trimmed text through
 * AsyncNetLoaderWithDialog. The answer's message is toasted, and a key of 200 closes the screen.
 */
package com.weldelix.legalassistant.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.AsyncNetLoaderWithDialog;
import com.lantenia.libs.util.Util_G;
import com.lantenia.libs.volley.VolleyGsonRequest;
import com.weldelix.legalassistant.BaseActivity;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.ModelUtil;
import com.weldelix.legalassistant.util.StringUtils;
import com.weldelix.legalassistant.util.Util_Configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: a text box and send. Its callers see to the login; the reply shows in FeedbackList.
 */
public class FeedbackActivity extends BaseActivity {

	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		TextView tv_title = (TextView) findViewById(R.id.id_layout_title_bar_tv_title);
		tv_title.setText(getTitle());
		findViewById(R.id.id_layout_title_bar_iv_share).setVisibility(View.GONE);
		et_content = (EditText) findViewById(R.id.id_feedback_et_content);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_layout_title_bar_iv_back:
			finish();
			break;
		case R.id.id_btn_submit:
			// Clears the old error first, so a valid second attempt does not keep it.
			et_content.setError(null);
			if (StringUtils.isBlank(et_content.getText().toString())) {
				et_content.setError(getString(R.string.str_feedback_empty));
				et_content.requestFocus();
			} else {
				doneSubmit();
			}
			break;
		default:
			break;
		}
	}

	protected void doneSubmit() {
		AsyncNetLoaderWithDialog<ModelUtil> async = new AsyncNetLoaderWithDialog<ModelUtil>(this);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("member_id", Util_Configuration.getInstance().getMemberId());
			jsonParams.put("content", et_content.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Calling startLoad before the listener is set works, because the loader reads the
		// listener only when the answer arrives.
		async.startLoad("http://api.example/Home/V200/feedbackSubmit", jsonParams, ModelUtil.class);
		async.setOnLoadCompleteListener(new VolleyGsonRequest.OnLoadCompleteListener<ModelUtil>() {

			@Override
			public void onLoadComplete(ModelUtil result) {
				// A null result means the request failed; when present, the server's message is
				// shown for success and refusal alike.
				if (result != null) {
					if (!TextUtils.isEmpty(result.getMessage())) {
						Util_G.DisplayToast(result.getMessage(), Toast.LENGTH_SHORT);
					}
					// Only key 200 closes the screen; any other key keeps the text for another
					// try.
					if (result.getKey() == 200) {
						finish();
					}
				} else {
					Util_G.DisplayToast(getString(R.string.str_public_retry), Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
