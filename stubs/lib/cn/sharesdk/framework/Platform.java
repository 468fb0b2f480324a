/*
 * Stand-in for ShareSDK's platform (see ShareSDK): authorize() is the sign-in stand-in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in at once: the listener hears that the user of this platform is authorised.
	 */
	public void authorize() {
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userID", db.getUserId());
			listener.onComplete(this, ACTION_AUTHORIZING, res);
		}
	}
}
