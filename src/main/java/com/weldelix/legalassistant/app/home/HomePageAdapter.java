/*
 * Supplies exactly two pager pages, each a new LegalItemFragment; index 0 gets home type 0 and
 * index 1 gets type 1.
 */
package com.weldelix.legalassistant.app.home;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.weldelix.legalassistant.ConstsAble;

public class HomePageAdapter extends FragmentStatePagerAdapter implements ConstsAble {

	public HomePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public LegalItemFragment getItem(int i) {
		return LegalItemFragment
				.newInstance(i == 0 ? 0 : 1);
	}

}
