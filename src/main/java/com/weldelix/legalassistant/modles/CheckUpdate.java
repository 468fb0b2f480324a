/*
 * Update-check response: ModelUtil's code and message plus a VersionInfo in data. NewVersionInfo
 * has similar fields, with its own android_url and no update type.
 */
package com.weldelix.legalassistant.modles;

public class CheckUpdate extends ModelUtil {
    VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public static class VersionInfo {
        public String version;
       public String description;
        public String appUrl;

        public String iphone_url;

        int update_type;
        public int getUpdate_type() {
    		return update_type;
    	}
    }

	public static class NewVersionInfo  {
		public String version;
		public String iphone_url;
		public String android_url;
		public String description;
	}
}
