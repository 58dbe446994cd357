/*
 * Describes one hospital for listing and location: id, image URL, name, rating, address,
 * coordinates and distance. Fields are public and also have getters and setters, so code can
 * change them either way.
 */
package com.pelsatra.app.entity;

public class CopyOfHospital {

	public int hospitalId;// 医院Id

	public String hospitalImageURL;// 医院图片

	public String hospitalName;// 医院名

	public String hospitalStar;// 评分率

	public String hospitalAddress;// 医院地址

	/**
	 * Longitude and latitude are strings, so any numeric use has to parse them first.
	 */
	public String longitude;// 经度

	public String latitude;// 纬度

	/**
	 * An int, so any fractional part of the distance is lost.
	 */
	public int nears;// 距离，程序获取位置和医院地址

	public int getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(int hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalImageURL() {
		return hospitalImageURL;
	}

	public void setHospitalImageURL(String hospitalImageURL) {
		this.hospitalImageURL = hospitalImageURL;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalStar() {
		return hospitalStar;
	}

	public void setHospitalStar(String hospitalStar) {
		this.hospitalStar = hospitalStar;
	}

	public String getHospitalAddress() {
		return hospitalAddress;
	}

	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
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

	public int getNears() {
		return nears;
	}

	public void setNears(int nears) {
		this.nears = nears;
	}

	@Override
	public String toString() {
		// Prints all eight fields, including both coordinates and the distance.
		return "CopyOfHospital [hospitalId=" + hospitalId
				+ ", hospitalImageURL=" + hospitalImageURL + ", hospitalName="
				+ hospitalName + ", hospitalStar=" + hospitalStar
				+ ", hospitalAddress=" + hospitalAddress + ", longitude="
				+ longitude + ", latitude=" + latitude + ", nears=" + nears
				+ "]";
	}

}
