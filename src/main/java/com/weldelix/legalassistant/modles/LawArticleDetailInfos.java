/*
 * Detail response whose data holds a title, content and two LawsItem lists.
 */
package com.weldelix.legalassistant.modles;

import java.util.ArrayList;

public class LawArticleDetailInfos extends ModelUtil {
    LawArticleDetailInfo data;

    public LawArticleDetailInfo getData() {
        return data;
    }
	public static class LawArticleDetailInfo {
		public String title;
		public String content;
		private ArrayList<SearchResultInfo.LawsItem> laws, book;
		public ArrayList<SearchResultInfo.LawsItem> getLawsItems() {
			// A non-null book list wins even when it is empty. laws is returned only when book is
			// null.
			if (book == null) {
				return laws;
			} else {
				return book;
			}
		}
	}
}
