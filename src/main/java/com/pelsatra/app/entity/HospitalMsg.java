/*
 * Aggregates the data for a single hospital page into one bean, combining texts and counts with
 * nested objects: one HospitalMsgComment and lists of Service, HospitalMsgPic and Doctors items.
 * Everything is filled by the sixteen-argument constructor or by setters, and toString walks the
 * nested objects through their own toString methods. Coordinates, times and the two state flags
 * are Strings, so no numeric, time or range check happens here. Counts are stored separately from
 * the lists and are never computed from them.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;
import java.util.List;

public class HospitalMsg implements Serializable{
	
	private String adress;//# 医院地址
	private List<Service> services;//# 医院提供的服务
	private String hospitalDesc;//# 医院描述
	private String discountName;//# 首惠名称
	private String openTime;//# 营业开始时间
	/**
	 * Kept as text together with latitude, so callers parse both before using them as numbers; a
	 * null or non-numeric value passes through unchanged.
	 */
	private String longitude;//# 经度
	private String collection_state;//# 是否收藏
	/**
	 * Not derived from any list in this class; it is whatever the caller sets.
	 */
	private int countActivity;//# 发行活动个数
	private String latitude;//# 纬度
	private String endTime;//# 营业结束时间
	private String comment_state;//# 是否评论
	/**
	 * Holds a single record while countComments gives the total; nothing here keeps the two
	 * consistent.
	 */
	private HospitalMsgComment comment;//# 评论的一条记录
	private List<HospitalMsgPic> picList;//# 医院图片集合
	private int countComments;//# 医院评论数
	private String hospitalPhone;
	private List<Doctors> doctors;
	
	/**
	 * Leaves both counts at 0 and every other field null, so the list getters return null rather
	 * than empty lists.
	 */
	public HospitalMsg() {
		super();
	}

	/**
	 * Arguments follow field order, which separates longitude from latitude and places many String
	 * parameters side by side, so a misplaced String compiles silently. The lists and the comment
	 * are stored as given, so later changes to them by the caller show through.
	 */
	public HospitalMsg(String adress, List<Service> services,
			String hospitalDesc, String discountName, String openTime,
			String longitude, String collection_state, int countActivity,
			String latitude, String endTime, String comment_state,
			HospitalMsgComment comment, List<HospitalMsgPic> picList, int countComments,String hospitalPhone,List<Doctors> doctors) {
		super();
		this.adress = adress;
		this.services = services;
		this.hospitalDesc = hospitalDesc;
		this.discountName = discountName;
		this.openTime = openTime;
		this.longitude = longitude;
		this.collection_state = collection_state;
		this.countActivity = countActivity;
		this.latitude = latitude;
		this.endTime = endTime;
		this.comment_state = comment_state;
		this.comment = comment;
		this.picList = picList;
		this.countComments = countComments;
		this.hospitalPhone = hospitalPhone;
		this.doctors = doctors;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

	public String getHospitalDesc() {
		return hospitalDesc;
	}

	public void setHospitalDesc(String hospitalDesc) {
		this.hospitalDesc = hospitalDesc;
	}

	public String getDiscountName() {
		return discountName;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCollection_state() {
		return collection_state;
	}

	public void setCollection_state(String collection_state) {
		this.collection_state = collection_state;
	}

	public String getComment_state() {
		return comment_state;
	}

	public void setComment_state(String comment_state) {
		this.comment_state = comment_state;
	}

	public int getCountActivity() {
		return countActivity;
	}

	public void setCountActivity(int countActivity) {
		this.countActivity = countActivity;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public int getCountComments() {
		return countComments;
	}

	public void setCountComments(int countComments) {
		this.countComments = countComments;
	}

	public HospitalMsgComment getComment() {
		return comment;
	}

	public void setComment(HospitalMsgComment comment) {
		this.comment = comment;
	}


	public List<HospitalMsgPic> getPicList() {
		return picList;
	}

	public void setPicList(List<HospitalMsgPic> picList) {
		this.picList = picList;
	}

	public String getHospitalPhone() {
		return hospitalPhone;
	}

	public void setHospitalPhone(String hospitalPhone) {
		this.hospitalPhone = hospitalPhone;
	}
	/**
	 * @return the doctors
	 */
	public List<Doctors> getDoctors() {
		return doctors;
	}

	/**
	 * @param doctors the doctors to set
	 */
	public void setDoctors(List<Doctors> doctors) {
		this.doctors = doctors;
	}

	/**
	 * Nested values print through their own toString; unset ones print as null.
	 */
	@Override
	public String toString() {
		return "HospitalMsg [adress=" + adress + ", services=" + services
				+ ", hospitalDesc=" + hospitalDesc + ", discountName="
				+ discountName + ", openTime=" + openTime + ", longitude="
				+ longitude + ", collection_state=" + collection_state
				+ ", countActivity=" + countActivity + ", latitude=" + latitude
				+ ", endTime=" + endTime + ", comment_state=" + comment_state
				+ ", comment=" + comment + ", picList=" + picList
				+ ", countComments=" + countComments + ", hospitalPhone="
				+ hospitalPhone + ", doctors=" + doctors + "]";
	}

	
	
}
