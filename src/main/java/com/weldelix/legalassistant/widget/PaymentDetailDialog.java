/*
 * Fills a payment-detail layout from a key/value map and shows it in an AlertDialog with one
 * button. Three rows (money, nor, delay) each show a value plus its "payback" and "remaining"
 * values, copied from the map by key. A summary line shows only the amount part of the "value"
 * entry.
 */
package com.weldelix.legalassistant.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldelix.legalassistant.R;

import java.util.HashMap;

public class PaymentDetailDialog {

	/**
	 * data must hold a "value" string containing a comma, or indexing split element 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void show(Activity activity, HashMap<String, Object> data) {
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated with no parent, because the dialog takes the view through setView.
		View content = inflater.inflate(R.layout.layout_payment_detail, null);
		
		TextView tvMoney = (TextView) content.findViewById(R.id.tv_money);
		TextView tvMoneyPayback = (TextView) content.findViewById(R.id.tv_money_payback);
		TextView tvMoneyRemaining = (TextView) content.findViewById(R.id.tv_money_remaining);
		
		TextView tvNor = (TextView) content.findViewById(R.id.tv_nor);
		TextView tvNorPayback = (TextView) content.findViewById(R.id.tv_nor_payback);
		TextView tvNorRemaining = (TextView) content.findViewById(R.id.tv_nor_remaining);
		
		TextView tvDelay = (TextView) content.findViewById(R.id.tv_delay);
		TextView tvDelayPayback = (TextView) content.findViewById(R.id.tv_delay_payback);
		TextView tvDelayRemaining = (TextView) content.findViewById(R.id.tv_delay_remaining);
		
		TextView tvPaymoney = (TextView) content.findViewById(R.id.tv_all_money);
		
		// String.valueOf on an Object shows a missing key as the text "null" rather than failing.
		tvMoney.setText(String.valueOf(data.get("money")));
		tvMoneyPayback.setText(String.valueOf(data.get("money_payback")));
		tvMoneyRemaining.setText(String.valueOf(data.get("money_remaining")));
		
		tvNor.setText(String.valueOf(data.get("nor")));
		tvNorPayback.setText(String.valueOf(data.get("nor_payback")));
		tvNorRemaining.setText(String.valueOf(data.get("nor_remaining")));
		
		tvDelay.setText(String.valueOf(data.get("delay")));
		tvDelayPayback.setText(String.valueOf(data.get("delay_payback")));
		tvDelayRemaining.setText(String.valueOf(data.get("delay_remaining")));
		
		// "value" is "label,amount", as in the detail row; only the amount is shown.
		String paymoney = "该段还款" + String.valueOf(data.get("value")).split(",")[1] + "元";
		// For example, value "period2,350" splits into "period2" and "350", so the line reads
		// 该段还款350元.
		tvPaymoney.setText(paymoney);
		// The positive button has no listener, so tapping it only closes the dialog.
		new AlertDialog.Builder(activity)
			.setView(content)
			.setPositiveButton("确定", null)
			.show();
	}
}
