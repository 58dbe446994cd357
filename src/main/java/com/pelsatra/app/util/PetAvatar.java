/*
 * Subclass of CircleImageView with no added behavior, giving pet avatars their own view type in
 * layouts.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.pelsatra.app.view.CircleImageView;

/**
 * 宠物圆形头像
 */
public class PetAvatar extends CircleImageView {

	public PetAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
