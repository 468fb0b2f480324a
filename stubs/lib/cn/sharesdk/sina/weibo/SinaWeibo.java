/*
 * Stand-in for ShareSDK's Weibo platform (see cn.sharesdk.framework.ShareSDK): its name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
