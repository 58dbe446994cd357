/*
 * Stand-in for ShareSDK's QQ platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
