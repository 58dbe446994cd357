/*
 * Holds one lazily created AppManager and a static stack of activities; addActivity pushes onto
 * that stack, which every caller shares.
 */
package com.pelsatra.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的Activity栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
