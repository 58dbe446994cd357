/*
 * Holds one doctor's details: id, name, image, hospital, satisfaction, a goods string, distance,
 * comment count and three separate phone fields. It is Serializable, and toString prints every
 * field.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

/**
 * 医生详情表
 */

public class Doctors implements Serializable {

	private int doctorId;

	private String doctorName;

	private String doctorImg;

	private String hospitalName;

	/**
	 * A String, so any numeric comparison has to parse it.
	 */
	private String satisfaction;

	private String doctorGoods;
	/**
	 * A String here, unlike the int distance in CopyOfHospital.
	 */
	private String distance;

	/**
	 * phoneNum, doctorPhone and phone_num are independent fields, so setting one never changes the
	 * others.
	 */
	private String phoneNum;// 联系方式

	private String doctorPhone;// 医生电话

	/**
	 * Keeps its underscored name, and so do its accessors getPhone_num and setPhone_num.
	 */
	private String phone_num;
	
	/**
	 * An int that starts at 0 until it is set.
	 */
	private int doctorComment;

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorImg() {
		return doctorImg;
	}

	public void setDoctorImg(String doctorImg) {
		this.doctorImg = doctorImg;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}

	public String getDoctorGoods() {
		return doctorGoods;
	}

	public void setDoctorGoods(String doctorGoods) {
		this.doctorGoods = doctorGoods;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getDoctorComment() {
		return doctorComment;
	}

	public void setDoctorComment(int doctorComment) {
		this.doctorComment = doctorComment;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getDoctorPhone() {
		return doctorPhone;
	}

	public void setDoctorPhone(String doctorPhone) {
		this.doctorPhone = doctorPhone;
	}

	@Override
	public String toString() {
		return "Doctors [doctorId=" + doctorId + ", doctorName=" + doctorName
				+ ", doctorImg=" + doctorImg + ", hospitalName=" + hospitalName
				+ ", satisfaction=" + satisfaction + ", doctorGoods="
				+ doctorGoods + ", distance=" + distance + ", phoneNum="
				+ phoneNum + ", doctorPhone=" + doctorPhone + ", phone_num="
				+ phone_num + ", doctorComment=" + doctorComment + "]";
	}

	
}
