/*
 * Stand-in for ShareSDK's platform, written for this project because the social-sharing SDK can't
 * be had here: a platform is its name.
 */
package cn.sharesdk.framework;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String mName;

	public Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
