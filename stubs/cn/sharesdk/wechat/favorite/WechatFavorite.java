/*
 * Stand-in for ShareSDK's WechatFavorite platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
