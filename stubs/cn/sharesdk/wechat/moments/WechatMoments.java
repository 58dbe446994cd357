/*
 * Stand-in for ShareSDK's WechatMoments platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
