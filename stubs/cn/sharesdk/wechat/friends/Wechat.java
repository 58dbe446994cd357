/*
 * Stand-in for ShareSDK's Wechat platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
