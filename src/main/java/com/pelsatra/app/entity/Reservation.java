/*
 * One of the user's reservations: the hospital id and reservation key, pet name, time text,
 * hospital, service, status code, address and coordinates. All are plain get/set fields.
 */
package com.pelsatra.app.entity;

/**
 * 我的预约
 */
public class Reservation {

	private int hospitalId;
	private int reservId;// 订单idKey
	private String name;// 宠物名
	/**
	 * Time as text; no format is enforced here.
	 */
	private String timer;// 预约时间
	private String hospital;
	private String service;
	/**
	 * A code from 1 to 5 as listed; an unset value reads 0, since ints default to 0.
	 */
	private int status;// 1 已确定，2 已完成，3 已取消，4 已评价，5 已过期
	private String address;
	/**
	 * Coordinates as strings, to be parsed before use; null until set.
	 */
	private String latitude;
	private String longitude;

	public int getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(int hospitalId) {
		this.hospitalId = hospitalId;
	}

	public int getReservId() {
		return reservId;
	}

	public void setReservId(int reservId) {
		this.reservId = reservId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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
}
