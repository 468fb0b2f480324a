/*
 * Response whose data lists FeatureItem entries, each with an id, title, link and is_read string.
 * FeatureItem is Serializable.
 */
package com.weldelix.legalassistant.modles;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeaturesInfo extends BaseModel {
	Data data;
	public Data getData() {
		return data;
	}
	public static class Data {
		/**
		 * The JSON key introArticles maps to itemList.
		 */
		@SerializedName("introArticles")
		ArrayList<FeatureItem> itemList;
		public ArrayList<FeatureItem> getItemList() {
			return itemList;
		}
	}
	public static class FeatureItem implements Serializable {
		public String id;
		public String title;
		public String content_link;
		public String is_read;
	}
}
