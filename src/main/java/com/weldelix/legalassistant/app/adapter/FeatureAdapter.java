/*
 * Lists feature items as titles and marks unread ones with a small icon on the right. Tapping an
 * item that has a content link opens FeatureDetail for result, passing the item and its position.
 * The same tap posts the device token and item id to the intro-read endpoint and ignores the
 * response.
 */
package com.weldelix.legalassistant.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantenia.libs.util.Util_DeviceToken;
import com.lantenia.libs.util.Util_G;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.FeatureDetail;
import com.weldelix.legalassistant.modles.FeaturesInfo.FeatureItem;
import com.weldelix.legalassistant.util.HiHttpTool;

import java.util.ArrayList;
import java.util.List;

public class FeatureAdapter extends BaseAdapter {
	Activity context;
	private List<FeatureItem> mList;
	private LayoutInflater layoutInflater;

	public FeatureAdapter(Activity context, List<FeatureItem> mList) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// A null list becomes an empty one here, but setItemList stores whatever it is given,
		// which is why getCount also guards against null.
		this.mList = mList == null ? new ArrayList<FeatureItem>() : mList;

	}

	public void setItemList(List<FeatureItem> mData) {
		this.mList = mData;
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
    public FeatureItem getItem(int position) {
		return mList.get(position);
	}

	@Override
    public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Rows are reused through convertView, and every bind resets the title, the drawable
			// and the click listener, so a recycled row keeps nothing from its previous item.
			view = layoutInflater.inflate(R.layout.list_item_feature, null);
		}
		final FeatureItem item = this.getItem(position);
		TextView tv_title = (TextView) view.findViewById(R.id.text1);
		tv_title.setText(item.title);

		Drawable img = context.getResources().getDrawable(R.drawable.icon_new_tip);
		// The icon gets explicit bounds of 20 by 15 dp converted to pixels, because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		img.setBounds(0, 0, Util_G.dip2px(20f), Util_G.dip2px(15f));
		// Only the exact string "1" counts as read; any other value shows the icon.
		if (item.is_read.equals("1")) {
			tv_title.setCompoundDrawables(null, null, null, null);
		} else {
			tv_title.setCompoundDrawables(null, null, img, null);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items without a content link do nothing on tap, and no read report is sent for
				// them.
				if (!TextUtils.isEmpty(item.content_link)) {
					Intent intent = new Intent();
					intent.putExtra("FeatureItem", item);
					intent.putExtra("pos", position);
					intent.setClass(context, FeatureDetail.class);
					// The result comes back under request code 1, and the row position travels in
					// the "pos" extra.
					context.startActivityForResult(intent, 1);

					// report the item as read
					RequestParams requestParams = new RequestParams();
					requestParams
							.addBodyParameter("deviceid", Util_DeviceToken.getInstance().getDeviceToken());
					requestParams.addBodyParameter("id", item.id);
					HiHttpTool hiHttpTool = new HiHttpTool(context);
					// Both callbacks are empty, so the icon on this row changes only when the list
					// data itself is replaced.
					hiHttpTool.sendPost(1, requestParams, "http://api.example/Home/V200/introReaded",
							new HiHttpTool.HiRequestCallBack() {
								
								@Override
								public void onSuccess(int key, ResponseInfo<String> responseInfo) {
									
								}
								
								@Override
								public void onFailure(int key, HttpException error, String msg) {
									
								}
							});

				}

			}
		});

		return view;
	}
}
