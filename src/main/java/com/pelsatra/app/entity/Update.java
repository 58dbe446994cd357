/*
 * Holds the fields of one app update record, with a getter and setter for each field and a
 * toString that prints them all. No field is checked or converted.
 */
package com.pelsatra.app.entity;

public class Update{
	private String apkurl;
	private String appType;
	private String clientType;
	/**
	 * id is the only numeric field and reads 0 until set.
	 */
	private int id;
	/**
	 * isNew and isforceup are Strings, not booleans, so callers compare text values rather than
	 * test a flag.
	 */
	private String isNew;
	private String isforceup;
	private String updatecontent;
	/**
	 * versionNumber and versionTime are also Strings, so comparing two of them is a text
	 * comparison unless the caller parses them.
	 */
	private String versionNumber;
	private String versionTime;
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getClientType() {
		return clientType;
	}
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getIsforceup() {
		return isforceup;
	}
	public void setIsforceup(String isforceup) {
		this.isforceup = isforceup;
	}
	public String getUpdatecontent() {
		return updatecontent;
	}
	public void setUpdatecontent(String updatecontent) {
		this.updatecontent = updatecontent;
	}
	public String getVersionNumber() {
		return versionNumber;
	}
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	public String getVersionTime() {
		return versionTime;
	}
	public void setVersionTime(String versionTime) {
		this.versionTime = versionTime;
	}
	@Override
	public String toString() {
		return "Update [apkurl=" + apkurl + ", appType=" + appType
				+ ", clientType=" + clientType + ", id=" + id + ", isNew="
				+ isNew + ", isforceup=" + isforceup + ", updatecontent="
				+ updatecontent + ", versionNumber=" + versionNumber
				+ ", versionTime=" + versionTime + "]";
	}
	
}
