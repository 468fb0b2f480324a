/*
 * Shows a list of CaseType rows, each displaying its caseName, and opens CaseDetail with that
 * row's data when the row is tapped. getView reuses recycled rows through a ViewHolder kept in the
 * view's tag, then binds the item at the given position. setItemList swaps the backing list and
 * redraws it.
 */
package com.weldelix.legalassistant.app.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.CaseDetail;
import com.weldelix.legalassistant.modles.CaseType;

import java.util.List;

public class CaseTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<CaseType> itemList;
	private LayoutInflater mInflater;
	private int type;

	public CaseTypeAdapter(Context ctx, List<CaseType> itemList, int type) {
		this.mContext = ctx;
		this.itemList = itemList;
		mInflater = LayoutInflater.from(ctx);
		this.type = type;
	}

	public void setItemList(List<CaseType> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	public List<CaseType> getItemList() {
		return itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public CaseType getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable once setItemList replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_home_legal, null);
			holder.tv_legal_title = (TextView) convertView.findViewById(R.id.id_home_tv_legal_title);
			// Storing the holder in the tag lets a recycled row skip findViewById on later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CaseType item = getItem(position);
		holder.tv_legal_title.setText(item.caseName);
		// The listener is set again on every bind because a recycled row may have been showing
		// another position; the final item captured here is the one just displayed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CaseDetail.class);
				intent.putExtra("id", item.id);
				// The whole CaseType is passed alongside its id and caseType, so the putExtra
				// overload used depends on CaseType being Serializable or Parcelable.
				intent.putExtra("CaseType", item);
				intent.putExtra("searchType", item.caseType);
				intent.putExtra("CaseLoadType", CaseDetail.CaseLoadType.CASE_LOAD_TYPE_LOCALE);
				mContext.startActivity(intent);

			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_legal_title;

	}

}
