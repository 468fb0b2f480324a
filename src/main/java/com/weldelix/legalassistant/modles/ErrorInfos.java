/*
 * Response listing error reports. ErrorInfo holds the list and a total. Each ErrorItem carries the
 * report, its article, and any reply with its times and status.
 */
package com.weldelix.legalassistant.modles;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ErrorInfos extends ModelUtil {
    ErrorInfo data;

    public ErrorInfo getData() {
        return data;
    }

    public static class ErrorInfo {
        /**
         * Gson fills itemList from the JSON key errors, not from the field name.
         */
        @SerializedName("errors")
        ArrayList<ErrorItem> itemList;
        public int total;

        public ArrayList<ErrorItem> getItemList() {
            return itemList;
        }
    }

    public static class ErrorItem {
        public String description;
        public String error_type;
        public int type;
        public String article_id;
        public String article_title;
        public String submit_time;
        public String reply_content;
        public String reply_time;
        public int status;
    }
}
