/*
 * Pairs a head image string with a mobile number for one entry of the havUsers list in
 * HospitalActiveDesc; neither value is checked.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

public class HospitalActiveDList implements Serializable{
	private String headImg;
	private String mobileNum;
	public HospitalActiveDList(String headImg, String mobileNum) {
		super();
		this.headImg = headImg;
		this.mobileNum = mobileNum;
	}
	/**
	 * Leaves both fields null until the setters run.
	 */
	public HospitalActiveDList() {
		super();
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getMobileNum() {
		return mobileNum;
	}
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
	@Override
	public String toString() {
		return "HospitalActiveDList [headImg=" + headImg + ", mobileNum="
				+ mobileNum + "]";
	}
	 
}
