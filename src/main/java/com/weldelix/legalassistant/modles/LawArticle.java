/*
 * Paged response of article hits. LawArticleData holds the current page, the total and a LawsItem
 * list, where each item has an l_id, a two-part Name and a percent string. Both item types are
 * Serializable.
 */
package com.weldelix.legalassistant.modles;

import java.io.Serializable;
import java.util.ArrayList;

public class LawArticle extends BaseModel {

	private LawArticleData data;

	public LawArticleData getData() {
		return data;
	}

	public static class Name implements Serializable {
		public String f_name;
		public String l_name;
	}

	public static class LawsItem implements Serializable {
		public String l_id;
        public Name name;
		public String percent;
	}

	public static class LawArticleData {
		public int curPage;
		public int total;
		private ArrayList<LawsItem> laws;

		public ArrayList<LawsItem> getLawsItems() {
			return laws;
		}
	}

}
