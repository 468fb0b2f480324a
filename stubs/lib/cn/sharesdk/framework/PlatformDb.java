/*
 * Stand-in for ShareSDK's account store (see ShareSDK): the signed-in user of a platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String platform;

	PlatformDb(String platform) {
		this.platform = platform;
	}

	/**
	 * A fixed id made from the platform name, where ShareSDK returns the authorized user's stored
	 * id.
	 */
	public String getUserId() {
		return platform.toLowerCase() + "-user";
	}

	public String exportData() {
		return "{\"platform\":\"" + platform + "\",\"userID\":\"" + getUserId() + "\",\"nickname\":\"" + platform + "用户\"}";
	}
}
