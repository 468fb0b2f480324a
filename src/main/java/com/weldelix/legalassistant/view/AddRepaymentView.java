/*
 * Builds a vertical list of repayment rows, each backed by a RepaymentItem kept in repaymentItems
 * in the same order as the rows. The widgets in a row write straight into their item: the date
 * button sets item.date, and the amount field sets its money. A centred placeholder text is shown
 * while no rows exist. Deleting a row asks for confirmation through CheckAlterDialog, so
 * setFragmentManager must be called before any delete. After every add or delete, updateName
 * renumbers the row labels.
 */
package com.weldelix.legalassistant.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantenia.libs.util.Util_G;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.modles.RepaymentItem;
import com.weldelix.legalassistant.widget.CheckAlterDialog;

import java.util.ArrayList;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

import org.joda.time.DateTime;

public class AddRepaymentView extends LinearLayout {

	private LayoutInflater mInflater;
	ArrayList<RepaymentItem> repaymentItems = new ArrayList<RepaymentItem>();
	TextView mTvNoData;

	/**
	 * Leaves mInflater, context and mTvNoData unset; only the attribute constructor prepares the
	 * view for addViewItem.
	 */
	public AddRepaymentView(Context context) {
        super(context);
    }
	
	public AddRepaymentView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		mTvNoData = new TextView(context);
		mTvNoData.setText(R.string.str_calculateDelayInterest_15);
		// The empty id lets checkNoItem find the placeholder through findViewById.
		mTvNoData.setId(android.R.id.empty);
		mTvNoData.setTag("empty");
		mTvNoData.setGravity(Gravity.CENTER);
		addView(mTvNoData);
		checkNoItem();
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	FragmentManager fragmentManager;
	Context context;

	public void addViewItem() {
		final RepaymentItem item = new RepaymentItem();
		// Inflated with attachToRoot false so the row gets this layout's params but is attached
		// only by the addView call below.
		final View view = mInflater.inflate(R.layout.list_item_repayment, this, false);
		final TextView tvName = (TextView) view.findViewById(R.id.id_repayment_tv_name);
		final Button btn_date = (Button) view.findViewById(R.id.id_repayment_btn_date);
		btn_date.setText(item.date.toString("yyyy-MM-dd"));
		final EditText et_interestValue = (EditText) view.findViewById(R.id.id_repayment_et_interestValue);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.id_repayment_delete);
        iv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	CheckAlterDialog checkAlterDialog = CheckAlterDialog.newInstance(context,"删除",Util_G.getString(R.string.str_calculateDelayInterest_18));
            	checkAlterDialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
				    	// Only the positive button deletes; any other button just closes the
				    	// dialog.
				    	if(which == DialogInterface.BUTTON_POSITIVE ){
				    		repaymentItems.remove(item);
				    		AddRepaymentView.this.removeView(view);	
				    		checkNoItem();
				    		updateName();
				    	}
				    	dialog.dismiss();
					}
				});
            	// Needs the FragmentManager set through setFragmentManager.
            	checkAlterDialog.show(fragmentManager, "NOT_NEGATIVE_ALTER_DIALOG");  
            }
        });
        btn_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The double-click guard keeps a quick second tap from opening a second picker.
				if(!Util_G.isFastDoubleClick()){
					DatePickerDialog.OnDateSetListener mDateFromSetListener = new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker's month is zero-based and Joda's is one-based, hence +1
							// here and -1 when opening the picker: picking March gives monthOfYear
							// 2 and DateTime month 3.
							DateTime mDateFrom = new DateTime(year, monthOfYear + 1,dayOfMonth, 0, 0, 0, 0);
							item.date = mDateFrom;
							btn_date.setText(mDateFrom.toString("yyyy-MM-dd"));
						}
					};
					DatePickerDialog datePicker = new DatePickerDialog(AddRepaymentView.this.context, mDateFromSetListener, item.date.getYear(),
							item.date.getMonthOfYear() - 1, item.date.getDayOfMonth());
					datePicker.getDatePicker().setCalendarViewShown(false);
					datePicker.show();					
				}
			}
        });
		        
        et_interestValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// 保证小数点后只有两位小数
				int posDot = text.indexOf(".");
				// Keeps at most two decimals by deleting the character right after the second one:
				// for "12.345", posDot is 2 and 6-2-1 is 3, so delete(5,6) leaves "12.34". A
				// leading dot (posDot 0) is not checked. Editing s inside this callback runs the
				// watcher again, so a longer tail is trimmed one character per pass.
				if (posDot > 0) {
					if (text.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}
				String money = s.toString();
				if (!TextUtils.isEmpty(money)) {
					try {
						item.setMoney(Double.valueOf(et_interestValue.getText().toString()));
					} catch (NumberFormatException e) {
						// incomplete input such as "." is not a number yet
					}
				}
			}
		});
		   
		// The item is added before checkNoItem so the placeholder hides, and updateName runs after
		// addView so the new row gets its number.
		repaymentItems.add(item);
		checkNoItem();
		addView(view);
		updateName();
	}

	/**
	 * Returns the live list, so callers see later adds and deletes and can change it.
	 */
	public ArrayList<RepaymentItem> getRepaymentItems() {
		return this.repaymentItems;
	}

	void checkNoItem() {
		int count = repaymentItems.size();
		// The placeholder is the first child with the empty id, so this lookup finds mTvNoData
		// itself. The second setVisibility then decides the result: hidden when at least one item
		// exists, shown when there are none.
		if (findViewById(android.R.id.empty) != null) {
			if (count >= 1) {
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				mTvNoData.setVisibility(View.GONE);
			} else {
				findViewById(android.R.id.empty).setVisibility(View.GONE);
				mTvNoData.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Numbers the rows from 1 in child order. The placeholder has no name view and is skipped, so
	 * a placeholder plus three rows gives the labels prefix+1, prefix+2 and prefix+3.
	 */
	private void updateName(){
		int size = this.getChildCount();
		int cont = 1;
		for (int i = 0; i < size; i++) {
			TextView tvName = (TextView) this.getChildAt(i).findViewById(R.id.id_repayment_tv_name);
			if (tvName != null) {
				final StringBuffer stringBuffer = new StringBuffer(Util_G.getString(R.string.str_calculateDelayInterest_16));
				stringBuffer.append(cont);
				tvName.setText(stringBuffer);
				cont++;
			}
		}
	}
}
