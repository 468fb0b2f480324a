/*
 * Shows a bottom dialog with a wheel picker over the strings passed in the "pick" argument.
 * onCreate reads the arguments and preselects the entry equal to "sortID", or the first entry.
 * onCreateView builds the views and stretches the window across the bottom of the screen.
 * onActivityCreated then sets the picker's range, labels and start value. onValueChange keeps
 * curItem in step with the wheel. OK passes curItem to the onTypeChange listener and dismisses,
 * and any other click just dismisses.
 */
package com.weldelix.legalassistant.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.UIApplication;

import net.simonvt.numberpicker.NumberPicker;

public class ShowPickDialog extends DialogFragment implements View.OnClickListener
		, NumberPicker.OnValueChangeListener
{

	/**
	 * Optional: when it is null, OK dismisses without reporting a choice.
	 */
	private onTypeChange		onChange;
	private NumberPicker		wheelView;
	private Button				btn_ok, btn_back;
	private String[]			pickItems;
	private String				title;
	private TextView			tv_title;
	/**
	 * Index into pickItems. Together with curItem it starts as the preselected entry and is then
	 * followed by the picker.
	 */
	private int					selection	= 0;
	private String				curItem;
	
	public void setOnChange(onTypeChange onChange)
	{
		this.onChange = onChange;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(R.style.NPWidget_Theme_Light, R.style.NPWidget_Theme_Light);
		// Arguments must hold a non-empty "pick" array, because the fallback below reads
		// pickItems[0].
		pickItems = getArguments().getStringArray("pick");
		String sortID = getArguments().getString("sortID");
		title = getArguments().getString("title");
		if (!TextUtils.isEmpty(sortID))
		{
			boolean isSelect = false;
			// The loop does not break, so with duplicates the last match wins. For example,
			// {"A","B","A"} with sortID "A" gives selection 2.
			for (int i = 0, size = pickItems.length; i < size; i++)
			{
				String s = pickItems[i];
				if (s.equals(sortID))
				{
					isSelect = true;
					curItem = s;
					selection = i;
				}
			}
			if (!isSelect)
			{
				curItem = pickItems[0];
				selection = 0;
			}
		}
		else
		{
			curItem = pickItems[0];
			selection = 0;
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_shop_type, container,
				false);
		wheelView = (NumberPicker) view
				.findViewById(R.id.id_ChooseAddress_listView_region);
		wheelView.setFocusable(false);
		tv_title = (TextView) view.findViewById(R.id.id_tv_default01);
		wheelView.setWrapSelectorWheel(false);
		wheelView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheelView.setFocusableInTouchMode(false);
		btn_back = (Button) view.findViewById(R.id.id_show_types_btn_back);
		btn_ok = (Button) view.findViewById(R.id.id_show_types_btn_ok);
		btn_ok.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// The window is pinned to the bottom, and its width is set to the screen width reported by
		// UIApplication.
		getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		WindowManager.LayoutParams p = getDialog().getWindow()
				.getAttributes();
		p.width = UIApplication.getInstance().getScreenWidth();
		getDialog().getWindow().setAttributes(p);
		// The title view is made visible only when a non-empty title argument was passed.
		if (!TextUtils.isEmpty(title))
		{
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// With a range of 0..length-1 and the same array as labels, the picker value equals the
		// array index. For example, three items give 0..2.
		wheelView.setMaxValue(pickItems.length - 1);
		wheelView.setMinValue(0);
		wheelView.setWrapSelectorWheel(false);
		wheelView.setDisplayedValues(pickItems);
		wheelView.setOnValueChangedListener(this);
		// curItem already matches selection from onCreate, so the start value needs no separate
		// bookkeeping.
		wheelView.setValue(selection);
		getDialog().setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			// Reports the last entry the wheel settled on, or the preselected one if the wheel was
			// never moved.
			case R.id.id_show_types_btn_ok:
				if (onChange != null)
				{
					onChange.onChange(curItem);
				}
				dismiss();
				break;
			// The back button and any other source close the dialog without notifying the
			// listener.
			default:
				dismiss();
				break;
		}
	}
	
	public interface onTypeChange
	{
		
		public void onChange(String name);
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		// newVal stays within the 0..length-1 range set earlier, so it always indexes a valid
		// entry.
		curItem = pickItems[newVal];
	}
}
