/*
 * Subclass of CircleImageView with no added behavior, giving user avatars their own view type in
 * layouts.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.util.AttributeSet;

import com.pelsatra.app.view.CircleImageView;

/**
 * 用户（及添加宠物页）圆形头像
 */
public class PeopleAvatar extends CircleImageView {

	public PeopleAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
