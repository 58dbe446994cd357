/*
 * Stand-in for ShareSDK's SinaWeibo platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
