/*
 * Shows four fixed guide images as ViewPager pages. Only the last page reveals a control that
 * opens ActivityMain and finishes the hosting activity.
 */
package com.weldelix.legalassistant.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.weldelix.legalassistant.R;
import com.weldelix.legalassistant.app.ActivityMain;

public class NavigationAdapter extends PagerAdapter {

	/**
	 * Page order and page count come from this array, and getCount returns its length.
	 */
	private int homeNavRes[] = { R.drawable.userguide01,
			R.drawable.userguide02, R.drawable.userguide03, R.drawable.userguide04 };

	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener;

	Activity mContext;

	public NavigationAdapter(Activity context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public interface OnLoadingComplete {
		void onLoadingComplete();
	}

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	@Override
	public int getCount() {
		return homeNavRes.length;
	}

	int index = 0;
	@Override
	public Object instantiateItem(View container, final int position) {
		// Inflated without a parent and then added to the pager by hand, matching the removeView
		// in destroyItem.
		View view = mInflater.inflate(R.layout.layout_navigation_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.id_display_advert_item_image_photo);

		iv.setImageResource( homeNavRes[position]);

		View layout = view.findViewById(R.id.id_recommend_Advert_progressBar);
		// Visible only at the final position, index 3 of 0 to 3.
		layout.setVisibility(position == homeNavRes.length - 1 ? View.VISIBLE : View.GONE);

		
		((ViewPager) container).addView(view);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, ActivityMain.class);
				mContext.startActivity(intent);
				// Finishing the guide keeps Back on the main screen from returning to it.
				mContext.finish();
			}
		});
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

}
