/*
 * Carries the values entered when adding a pet: its name, type, gender, birthday and breed, the
 * owning user's id, and the last vaccination, deworming and injection times plus sterilization
 * status. Every field is a plain String with a getter and setter, and nothing here validates or
 * converts the values.
 */
package com.pelsatra.app.entity;

/**
 * 添加宠物信息
 */

public class AddPet {

	private String babyname;// 宠物名称
	private String babytype;// 宠物品种
	private String babygender;// 宠物性别
	/**
	 * Kept as text, so no date format is enforced at this point.
	 */
	private String babybirthday;// 宠物生日
	private String babyvarieties;// 宠物品种
	/**
	 * Holds only the owner's id string, not a user object.
	 */
	private String userid;// 用户
	private String lastvaccine; // 上次接种时间

	private String lastoutinsect; // 上次体外驱虫时间

	private String lastininsect; // 上次体内驱虫时间

	private String lastneedle; // 上次打针时间

	/**
	 * A String, not a boolean, so the encoding of yes or no is up to whoever fills it in.
	 */
	private String sterilization; // 是否绝育

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}

	public String getBabytype() {
		return babytype;
	}

	public void setBabytype(String babytype) {
		this.babytype = babytype;
	}

	public String getBabygender() {
		return babygender;
	}

	public void setBabygender(String babygender) {
		this.babygender = babygender;
	}

	public String getBabybirthday() {
		return babybirthday;
	}

	public void setBabybirthday(String babybirthday) {
		this.babybirthday = babybirthday;
	}

	public String getBabyvarieties() {
		return babyvarieties;
	}

	public void setBabyvarieties(String babyvarieties) {
		this.babyvarieties = babyvarieties;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLastvaccine() {
		return lastvaccine;
	}

	public void setLastvaccine(String lastvaccine) {
		this.lastvaccine = lastvaccine;
	}

	public String getLastoutinsect() {
		return lastoutinsect;
	}

	public void setLastoutinsect(String lastoutinsect) {
		this.lastoutinsect = lastoutinsect;
	}

	public String getLastininsect() {
		return lastininsect;
	}

	public void setLastininsect(String lastininsect) {
		this.lastininsect = lastininsect;
	}

	public String getLastneedle() {
		return lastneedle;
	}

	public void setLastneedle(String lastneedle) {
		this.lastneedle = lastneedle;
	}

	public String getSterilization() {
		return sterilization;
	}

	public void setSterilization(String sterilization) {
		this.sterilization = sterilization;
	}

}
