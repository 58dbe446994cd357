/*
 * Describes one service item, with its name, picture, description and further texts for phone,
 * hours, comment state, address, description and longitude. The two-argument constructor sets only
 * the int pic and servicedesc and leaves every other String null; the no-arg constructor leaves
 * pic at 0 and everything else null. No value is checked or derived, and toString prints each
 * field.
 */
package com.pelsatra.app.entity;

public class Service{
	/**
	 * An int with package access, separate from the String servicepic; the two are never linked,
	 * so a caller using the two-argument constructor gets servicepic null.
	 */
	int pic;
	private String service;//# 服务名称
	private String servicepic;//# 服务图片
	private String servicedesc;//# 服务描述
	private String hospitalPhone;//# 联系电话
	private String openTime;// # 开始时间
	private String endTime;// # 结束时间
	private String comment_state;//# 是否评论
	private String adress;//# 地址
	private String hospitalDesc;//# 医院描述
	private String longitude;//# 经度


	
	/**
	 * Sets only pic and servicedesc; the service name stays null, so getService returns null until
	 * setService runs.
	 */
	public Service(int pic, String servicedesc) {
		super();
		this.pic = pic;
		this.servicedesc = servicedesc;
	}

	public Service() {
		super();
	}
	
	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getHospitalPhone() {
		return hospitalPhone;
	}

	public void setHospitalPhone(String hospitalPhone) {
		this.hospitalPhone = hospitalPhone;
	}

	public String getServicedesc() {
		return servicedesc;
	}

	public void setServicedesc(String servicedesc) {
		this.servicedesc = servicedesc;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getComment_state() {
		return comment_state;
	}

	public void setComment_state(String comment_state) {
		this.comment_state = comment_state;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getHospitalDesc() {
		return hospitalDesc;
	}

	public void setHospitalDesc(String hospitalDesc) {
		this.hospitalDesc = hospitalDesc;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getServicepic() {
		return servicepic;
	}

	public void setServicepic(String servicepic) {
		this.servicepic = servicepic;
	}

	/**
	 * Prints pic and every String field, with unset ones shown as null.
	 */
	@Override
	public String toString() {
		return "Service [pic=" + pic + ", service=" + service + ", servicepic="
				+ servicepic + ", servicedesc=" + servicedesc
				+ ", hospitalPhone=" + hospitalPhone + ", openTime=" + openTime
				+ ", endTime=" + endTime + ", comment_state=" + comment_state
				+ ", adress=" + adress + ", hospitalDesc=" + hospitalDesc
				+ ", longitude=" + longitude + "]";
	}


	
}
