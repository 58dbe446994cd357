/*
 * Stand-in for ShareSDK's QZone platform, written for this project because the social-sharing SDK
 * can't be had here: only its name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
