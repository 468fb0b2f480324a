/*
 * An update prompt. show copies the version, description and download address from a CheckUpdate
 * into the arguments and adds the dialog; onCreateView fills the title and text from those
 * arguments. The OK button opens the address in whatever app handles ACTION_VIEW, and both buttons
 * close the dialog.
 */
package com.weldelix.legalassistant.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.CheckUpdate;

/**
 * The new version's description and a button that opens its download address (appUrl), or one that
 * puts it off.
 */
public class UpdateFragment extends DialogFragment implements View.OnClickListener {

	public static UpdateFragment newInstance() {
		return new UpdateFragment();
	}

	/** The caller's flag (false) asks for nothing more than this. */
	public void show(FragmentManager manager, CheckUpdate update, boolean force) {
		Bundle args = new Bundle();
		// getData() must be non-null here, because all three fields are read from it.
		args.putString("version", update.getData().version);
		args.putString("description", update.getData().description);
		args.putString("appUrl", update.getData().appUrl);
		setArguments(args);
		// commitAllowingStateLoss lets the prompt be added even after the activity has saved its
		// state, but then it won't be restored.
		manager.beginTransaction().add(this, "UpdateFragment").commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update, container, false);
		((TextView) view.findViewById(R.id.id_update_tv_title)).setText(getString(R.string.str_update_title, getArguments().getString("version")));
		((TextView) view.findViewById(R.id.id_update_tv_description)).setText(getArguments().getString("description"));
		view.findViewById(R.id.id_update_btn_ok).setOnClickListener(this);
		view.findViewById(R.id.id_update_btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_update_btn_ok) {
			// The catch covers a device with no app for the address, shown as
			// str_update_no_browser, and also an address that can't be parsed.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getArguments().getString("appUrl"))));
			} catch (Exception e) {
				Util_G.DisplayToast(R.string.str_update_no_browser, Toast.LENGTH_LONG);
			}
		}
		// Reached for both buttons, including after a launch that failed.
		dismiss();
	}
}
