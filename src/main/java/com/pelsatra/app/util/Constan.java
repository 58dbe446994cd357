/*
 * Holds process-wide static state that screens write and read to pass data to one another:
 * navigation markers, the user's pets and chosen pet type, the chosen hospital, the location,
 * device and screen values, and two shared image-loading option sets. These are plain static
 * fields, so each value lasts as long as the process, and each write replaces it for every reader.
 */
package com.pelsatra.app.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.CopyOfHospital;
import com.pelsatra.app.entity.Pet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面之间共享的静态数据
 */
public class Constan {

	/** 聊天账号前缀，服务器给的环信账号为 "user_" + 手机号 */
	public static final String COMMEN = "user_";

	/** 页面来源和去向；from 起初为 null，启动时的聊天登录据此留在首页 */
	public static String from;
	/**
	 * Starts as an empty string rather than null, unlike from, so callers can compare it without a
	 * null check.
	 */
	public static String to = "";
	public static String fromToChat = "";

	/** 我的宠物 */
	public static List<Pet> petList = new ArrayList<Pet>();
	public static List<String> baby_nameList = new ArrayList<String>();
	public static Pet pet;
	public static String petName;
	/** 选择的宠物类型：varieties, babyVarieties, babyType */
	public static HashMap<String, String> petType;

	public static List<CopyOfHospital> hospitalList = new ArrayList<CopyOfHospital>();
	public static int hospitalId;
	public static String hospitalName;
	public static String hospitalUrl;

	/** 当前使用的城市和定位到的城市 */
	public static String myLocation = "";
	/**
	 * Kept apart from myLocation; this one starts null while myLocation starts empty.
	 */
	public static String mCurrentCity;

	public static String imei;
	public static Bitmap photo;
	public static int currentLVPosition;
	public static boolean isFirstCommit = true;
	public static int mScreenWidth;
	public static int mScreenHeight;

	/** 头像图片 */
	public static DisplayImageOptions mLoadOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).build();
	/** 医院图片 */
	public static DisplayImageOptions mLoadOtherOpts = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_hospital)
			.showImageForEmptyUri(R.drawable.default_hospital)
			.showImageOnFail(R.drawable.default_hospital)
			.cacheInMemory(true).cacheOnDisk(true).build();
}
