/*
 * Search response. SearchResultData holds page info and two LawsItem lists. LawsItem keeps
 * alternate server fields behind getters that pick whichever field is filled.
 */
package com.weldelix.legalassistant.modles;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResultInfo extends BaseModel {
	private SearchResultData data;

	public SearchResultData getData() {
		return data;
	}

	public static class LawsItem implements Serializable {
		public String id;
		public String name;
		private String unit, org;
		private String e_date, end_date;
		private String level, word;
		/**
		 * Each getter returns the first field unless it is null or empty, and then the second:
		 * unit or org, word or level, end_date or e_date.
		 */
		public String getUnit() {
			if (TextUtils.isEmpty(unit)) {
				return org;
			} else {
				return unit;
			}
		}

		public String getWord() {
			if (TextUtils.isEmpty(word)) {
				return level;
			} else {
				return word;
			}
		}

		public String getDate() {
			if (TextUtils.isEmpty(end_date)) {
				return e_date;
			} else {
				return end_date;
			}
		}
	}

	public static class SearchResultData {
		private ArrayList<LawsItem> laws, books;

		public int curPage;
		public int total;

		/**
		 * books is returned whenever it is non-null, even when empty. laws is returned only when
		 * books is null.
		 */
		public ArrayList<LawsItem> getLawsItems() {
			if (books == null) {
				return laws;
			} else {
				return books;
			}
		}

	}

}
