/*
 * Holds one first-time offer activity as a plain bean whose eleven fields are set either all at
 * once through the full constructor or one by one through setters. toString prints every field for
 * logging. Nothing checks or derives any value, so prefStatus, isTimed and statusDesc carry
 * whatever the caller stores, and they can disagree unless callers keep them in step.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

public class HospitalActive implements Serializable{

	private int prefId;//首惠活动id
	private String prefPic;//首惠活动图片
	private String prefDisCount;//折扣
	private String prefName;//服务内容
	private String prefDesc;//描述
	/**
	 * A long here, while HospitalActiveDesc keeps its prefTime as a ready String, so moving a
	 * value between the two needs a conversion by the caller.
	 */
	private long prefTime;//时间
	private int receivedCount;//领取数量
	private int	prefStatus;//活动状态（0：未开始 1：可领取 2：推荐中 3：已领取 4：已结束）
	/**
	 * Nothing in this class derives this text from prefStatus; the two are set independently.
	 */
	private String statusDesc;
	
	@Override
	public String toString() {
		return "HospitalActive [prefId=" + prefId + ", prefPic=" + prefPic
				+ ", prefDisCount=" + prefDisCount + ", prefName=" + prefName
				+ ", prefDesc=" + prefDesc + ", prefTime=" + prefTime
				+ ", receivedCount=" + receivedCount + ", prefStatus="
				+ prefStatus + ", statusDesc=" + statusDesc + ", isTimed="
				+ isTimed + ", href=" + href + "]";
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	/**
	 * Declared after the first accessors, yet still filled by the full constructor and printed by
	 * toString.
	 */
	private int isTimed;//是否定时（0无 1有）
	private String href;//推送H5地址
	/**
	 * Leaves the ints and prefTime at 0 and the Strings null, so prefStatus reads as 0, the first
	 * code in its list, until set.
	 */
	public HospitalActive() {
		super();
	}
	/**
	 * Arguments follow field declaration order; receivedCount, prefStatus and isTimed are all
	 * ints, so a misplaced one compiles silently.
	 */
	public HospitalActive(int prefId, String prefPic, String prefDisCount,
			String prefName, String prefDesc, long prefTime,
			int receivedCount, int prefStatus, String statusDesc,int isTimed, String href) {
		super();
		this.prefId = prefId;
		this.prefPic = prefPic;
		this.prefDisCount = prefDisCount;
		this.prefName = prefName;
		this.prefDesc = prefDesc;
		this.prefTime = prefTime;
		this.receivedCount = receivedCount;
		this.prefStatus = prefStatus;
		this.statusDesc = statusDesc;
		this.isTimed = isTimed;
		this.href = href;
	}
	public int getPrefId() {
		return prefId;
	}
	public void setPrefId(int prefId) {
		this.prefId = prefId;
	}
	public String getPrefPic() {
		return prefPic;
	}
	public void setPrefPic(String prefPic) {
		this.prefPic = prefPic;
	}
	public String getPrefDisCount() {
		return prefDisCount;
	}
	public void setPrefDisCount(String prefDisCount) {
		this.prefDisCount = prefDisCount;
	}
	public String getPrefName() {
		return prefName;
	}
	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}
	public String getPrefDesc() {
		return prefDesc;
	}
	public void setPrefDesc(String prefDesc) {
		this.prefDesc = prefDesc;
	}
	public long getPrefTime() {
		return prefTime;
	}
	public void setPrefTime(long prefTime) {
		this.prefTime = prefTime;
	}
	public int getReceivedCount() {
		return receivedCount;
	}
	public void setReceivedCount(int receivedCount) {
		this.receivedCount = receivedCount;
	}
	public int getPrefStatus() {
		return prefStatus;
	}
	public void setPrefStatus(int prefStatus) {
		this.prefStatus = prefStatus;
	}
	public int getIsTimed() {
		return isTimed;
	}
	public void setIsTimed(int isTimed) {
		this.isTimed = isTimed;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	
}
