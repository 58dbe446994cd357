/*
 * Holds one discount or promotion entry: its name, id, description, discount text, two pictures,
 * type, time, the user-activity id, colour, used state, timed flag and link. Every member is a
 * plain field with a getter and setter and no logic.
 */
package com.pelsatra.app.entity;

public class DiscountBean {

	private String prefName;//优惠活动名称
	private int prefId;
	private String prefDesc;//优惠券简介
	/**
	 * A String, so any arithmetic on the discount needs parsing first.
	 */
	private String prefDiscount; 
	private String pic1;
	private String pic2;
	private String type;
	private String prefTime;
	/**
	 * An id kept as a String, unlike prefId, which is an int.
	 */
	private String userActivityId;
	private String color;
	/**
	 * A String, while isTimed below is an int, so the two flags are read differently.
	 */
	private String isUsed;
	public String getUserActivityId() {
		return userActivityId;
	}
	public void setUserActivityId(String userActivityId) {
		this.userActivityId = userActivityId;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int getPrefId() {
		return prefId;
	}
	public void setPrefId(int prefId) {
		this.prefId = prefId;
	}
	public String getPrefDesc() {
		return prefDesc;
	}
	public void setPrefDesc(String prefDesc) {
		this.prefDesc = prefDesc;
	}
	public String getPrefDiscount() {
		return prefDiscount;
	}
	public void setPrefDiscount(String prefDiscount) {
		this.prefDiscount = prefDiscount;
	}
	public String getPic1() {
		return pic1;
	}
	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}
	public String getPic2() {
		return pic2;
	}
	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}
	public String getPrefTime() {
		return prefTime;
	}
	public void setPrefTime(String prefTime) {
		this.prefTime = prefTime;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getIsTimed() {
		return isTimed;
	}
	public void setIsTimed(int isTimed) {
		this.isTimed = isTimed;
	}
	/**
	 * Declared after its accessors; Java allows this, and it is still a normal instance field.
	 */
	private int isTimed;
	
	/**
	 * Only stored and returned here; nothing in this class opens or checks it.
	 */
	private String href;
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public String getPrefName() {
		return prefName;
	}
	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	
}
