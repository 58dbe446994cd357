/*
 * One hospital in the nearby list, held in plain get/set fields: id, image, name, address, a
 * fractional star rating, distance in metres as an int, string flags and a list of activity icons.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 附近医院列表中的一家医院
 */
public class Hospitals {

	private int id;
	private String img_name;
	private String hospital_name;
	private String adress;
	/**
	 * A double, so half stars such as 4.5 are kept.
	 */
	private double stars;// 星级
	private int nears;// 距离（米）
	/**
	 * A string flag; compare with equals, and null means it was never set.
	 */
	private String is24hours;// "1" 24小时营业
	private String isSigned;
	/**
	 * Null until set; getIcons returns the stored list itself.
	 */
	private List<Icons> icons;// 活动图标

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public double getStars() {
		return stars;
	}

	public void setStars(double stars) {
		this.stars = stars;
	}

	public int getNears() {
		return nears;
	}

	public void setNears(int nears) {
		this.nears = nears;
	}

	public String getIs24hours() {
		return is24hours;
	}

	public void setIs24hours(String is24hours) {
		this.is24hours = is24hours;
	}

	public String getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}

	public List<Icons> getIcons() {
		return icons;
	}

	public void setIcons(List<Icons> icons) {
		this.icons = icons;
	}
}
