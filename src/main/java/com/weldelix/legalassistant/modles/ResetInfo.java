/*
 * Response whose public data holds a member_id, a mobile number and a verCode string.
 */
package com.weldelix.legalassistant.modles;

public class ResetInfo extends ModelUtil {

	public Data data;
	public Data getData(){
		return data;
	}

	public static class Data{
		public String member_id;
		public String mobile;
		public String verCode;
	}

	
}
