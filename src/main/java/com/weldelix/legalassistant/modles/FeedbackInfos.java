/*
 * Feedback list response. FeedbackInfo holds the items and a total. Each FeedbackItem pairs the
 * submitted content with its reply, the times and a status.
 */
package com.weldelix.legalassistant.modles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedbackInfos extends ModelUtil {
	FeedbackInfo data;
	public FeedbackInfo getData() {
		return data;
	}

	public static class FeedbackInfo {
		/**
		 * Gson reads this list from the JSON key feedbacks.
		 */
		@SerializedName("feedbacks")
		ArrayList<FeedbackItem> itemList;
		public int total;
		public ArrayList<FeedbackItem> getItemList() {
			return itemList;
		}
	}

	public static class FeedbackItem {
		public String id;
		public String content;
		public String reply_content;
		public String submit_time;
		public String reply_time;
		public String member_id;
		public int status;
	}
}
