/*
 * Collect response: BaseModel's code and message, two status strings, and a CollectInfo that keeps
 * books and laws as separate LawsItem lists.
 */
package com.weldelix.legalassistant.modles;

import java.util.ArrayList;

public class CollectInfos extends BaseModel {
	CollectInfo data;
	public String error_status;
	public String feedback_status;
	public CollectInfo getData() {
		return data;
	}

	public static class CollectInfo {
		private ArrayList<SearchResultInfo.LawsItem> books;
		private ArrayList<SearchResultInfo.LawsItem> laws;

		public ArrayList<SearchResultInfo.LawsItem> getBooks() {
			return books;
		}

		public ArrayList<SearchResultInfo.LawsItem> getLaws() {
			return laws;
		}

	}
}
