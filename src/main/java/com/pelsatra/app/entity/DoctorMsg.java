/*
 * Carries one doctor's data for the nearby list and the detail page, as plain get/set fields with
 * no logic. Status flags are strings compared against "0" and coordinates are strings, while the
 * rating is an int and the distance a double. It is Serializable so the whole object can be passed
 * between screens.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

/**
 * 医生信息（附近医生列表与医生详情）
 */
public class DoctorMsg implements Serializable {

	/**
	 * Numeric id, kept apart from the string doctor_id; nothing here links the two.
	 */
	private int id;
	private String doctor_id;
	private String doctor_name;
	private String img_name;
	private String hospital_name;
	private String goodname;// 擅长
	private String status;// "0" 不在线
	/**
	 * Both flags are strings, so compare with equals; a null flag equals neither "0" nor any other
	 * value.
	 */
	private String isCooperation;// "0" 未开通问诊
	private String qualification;// 资质图片
	private String doctor_desc;
	private String adress;
	/**
	 * Latitude and longitude are text and must be parsed before any distance maths; either may be
	 * null.
	 */
	private String latitude;
	private String longitude;
	/**
	 * A primitive int, so an unset rating reads 0.
	 */
	private int all_star;// 评分
	/**
	 * A primitive boolean that reads false until set.
	 */
	private boolean collectionState;// 是否已收藏
	private String phone_num;// 医生账号
	/**
	 * Negative is the unknown marker, so 0 is a real distance of zero metres.
	 */
	private double distance;// 距离（米），负数表示未知

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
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

	public String getGoodname() {
		return goodname;
	}

	public void setGoodname(String goodname) {
		this.goodname = goodname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsCooperation() {
		return isCooperation;
	}

	public void setIsCooperation(String isCooperation) {
		this.isCooperation = isCooperation;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getDoctor_desc() {
		return doctor_desc;
	}

	public void setDoctor_desc(String doctor_desc) {
		this.doctor_desc = doctor_desc;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getAll_star() {
		return all_star;
	}

	public void setAll_star(int all_star) {
		this.all_star = all_star;
	}

	public boolean isCollectionState() {
		return collectionState;
	}

	public void setCollectionState(boolean collectionState) {
		this.collectionState = collectionState;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
