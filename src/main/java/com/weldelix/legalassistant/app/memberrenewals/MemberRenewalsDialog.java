/*
 * The dialog reads its package from the arguments bundle in onCreate, before the view is built, so
 * the package survives recreation. The pay button hands id, title and pref_price to BillingService
 * along with a callback, and any other view wired to the listener closes the dialog. A payment
 * that goes through shows a toast and closes the dialog; one that does not reveals the result line
 * and leaves the dialog open for another try.
 */
package com.weldelix.legalassistant.app.memberrenewals;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenia.libs.util.MathExtend;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.RenewalsInfos;

import billing.BillingService;

/**
 * The buy step for the package agreed to in MemberAgreement: its title and price and a pay button.
 * The payment goes to the billing service; when it does not go through the dialog says so, stays
 * open, and the membership stays as it was.
 */
public class MemberRenewalsDialog extends DialogFragment implements View.OnClickListener {

	private RenewalsInfos.PackageItem packageItem;
	private TextView tv_result;

	/**
	 * Use this instead of the constructor: the item travels as a Serializable argument, which the
	 * framework restores when it recreates the fragment.
	 */
	public static MemberRenewalsDialog newInstance(RenewalsInfos.PackageItem packageItem) {
		MemberRenewalsDialog dialog = new MemberRenewalsDialog();
		Bundle args = new Bundle();
		args.putSerializable("PackageItem", packageItem);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomDialog);
		// Read here so packageItem is set before onCreateView uses it.
		packageItem = (RenewalsInfos.PackageItem) getArguments().getSerializable("PackageItem");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dlg_member_renewals, container, false);
		((TextView) v.findViewById(R.id.id_dlg_tv_title)).setText(packageItem.title);
		((TextView) v.findViewById(R.id.id_dlg_tv_price)).setText(getString(R.string.str_pay_price,
				MathExtend.getFormatString_(packageItem.pref_price)));
		tv_result = (TextView) v.findViewById(R.id.id_dlg_tv_result);
		v.findViewById(R.id.id_dlg_btn_pay).setOnClickListener(this);
		v.findViewById(R.id.id_dlg_btn_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// The cancel button, and any other view wired to this listener, just closes the dialog.
		if (v.getId() != R.id.id_dlg_btn_pay) {
			dismiss();
			return;
		}
		BillingService.pay(getActivity(), packageItem.id, packageItem.title, packageItem.pref_price,
				new BillingService.OnPayResult() {
					@Override
					public void onPayResult(boolean paid) {
						// The callback can arrive after the dialog is gone. Without this check,
						// getActivity could be null and tv_result could belong to a discarded
						// view.
						if (!isAdded()) {
							return;
						}
						if (paid) {
							Toast.makeText(getActivity(), R.string.str_pay_done, Toast.LENGTH_LONG).show();
							dismiss();
						} else {
							// Shown only after a failed payment; a later success still closes the
							// dialog.
							tv_result.setText(R.string.str_pay_not_done);
							tv_result.setVisibility(View.VISIBLE);
						}
					}
				});
	}
}
