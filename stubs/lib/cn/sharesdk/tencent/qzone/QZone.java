/*
 * Stand-in for ShareSDK's QQ platform (see cn.sharesdk.framework.ShareSDK): its name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
