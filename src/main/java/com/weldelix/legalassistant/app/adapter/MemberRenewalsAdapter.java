/*
 * Lists membership renewal packages, each row showing the package title, its original price and,
 * when the two prices differ, the preferential price drawn struck through. Tapping a package opens
 * MemberAgreement for result with request code 32, passing the package item as an extra.
 */
package com.weldelix.legalassistant.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenia.libs.util.MathExtend;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.MemberAgreement;
import com.weldelix.legalassistant.modles.RenewalsInfos.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class MemberRenewalsAdapter extends BaseAdapter {
	private List<PackageItem> mList;
	private LayoutInflater layoutInflater;
	private Activity context;

	public MemberRenewalsAdapter(Activity context, List<PackageItem> mList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// A null list becomes empty here, but setItemList stores null as given, so getCount checks
		// for it.
		this.mList = mList == null ? new ArrayList<PackageItem>() : mList;
	}

	public void setItemList(List<PackageItem> mData) {
		this.mList = mData;
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
    public PackageItem getItem(int position) {
		return mList.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderPackage holder;
		if (convertView == null) {
			// New rows get a holder stored as their tag; recycled rows read it back instead of
			// looking the views up again.
			convertView = layoutInflater.inflate(R.layout.list_item_package, null);
			holder = new ViewHolderPackage();

			holder.tv_limitDate = (TextView) convertView.findViewById(R.id.id_list_item_tv_limitDate);
			holder.tv_originPrice = (TextView) convertView.findViewById(R.id.id_list_item_tv_originPrice);
			holder.tv_pref = (TextView) convertView.findViewById(R.id.id_list_item_tv_pref);
			holder.btn_open = (TextView) convertView.findViewById(R.id.id_list_item_btn_book);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderPackage) convertView.getTag();
		}

		final PackageItem item = getItem(position);
		// When the prices differ both views are shown; when they are equal only the original price
		// is visible. Both texts are still set below in either case.
		if (item.orig_price != item.pref_price) {
			holder.tv_originPrice.setVisibility(View.VISIBLE);
			holder.tv_pref.setVisibility(View.VISIBLE);
		} else {
			holder.tv_originPrice.setVisibility(View.VISIBLE);
			holder.tv_pref.setVisibility(View.GONE);
		}

		// Both prices go through the same MathExtend formatting before being placed into their
		// string resources.
		holder.tv_originPrice.setText(context.getString(R.string.str_setting_22,
				MathExtend.getFormatString_(item.orig_price)));
		holder.tv_pref.setText(context.getString(R.string.str_setting_23,
				MathExtend.getFormatString_(item.pref_price)));
		// setFlags replaces every paint flag with strike-through plus anti-aliasing and runs on
		// each bind, so the preferential price view is always struck through.
		holder.tv_pref.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The package title is shown in the view named for the limit date.
		holder.tv_limitDate.setText(item.title);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PackageItem", item);
				intent.setClass(context, MemberAgreement.class);
				context.startActivityForResult(intent, 32);
			}
		});

		return convertView;
	}

	class ViewHolderPackage {
		TextView tv_limitDate;
		TextView tv_originPrice;
		TextView tv_pref;
		TextView btn_open;
	}
}
