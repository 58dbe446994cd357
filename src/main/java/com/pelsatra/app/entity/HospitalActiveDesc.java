/*
 * Carries the detail view of one activity: display texts, the integer flags isFree, isTime,
 * isTimed and prefStatus, a received count and a list of users. Unlike HospitalActive it keeps
 * prefTime as a String and spells the discount field prefDiscount, so values moved between the two
 * need conversion and renaming by the caller. The object only stores what it is given; no flag is
 * derived from another, and toString prints everything including the nested user list.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;
import java.util.List;

public class HospitalActiveDesc implements Serializable{
	
	 private String prefPic;
	 private String prefDiscount;
	 private String prefName;//服务
	 private String prefDesc;//活动
	 private String useRule;//使用规则
	 private String prefTime;//有效期
	 
	 /**
	  * The no-arg constructor leaves this at 0, the first code listed, so an unfilled object reads
	  * as free.
	  */
	 private int isFree;//是否免费（0:免费(剩余时间继续显示在优惠券面板)，1:无剩余时间，2:不免费）
	 private int isTime;//是否过期（0:不过期，1:已过期），不显示在优惠券内
     private int isTimed;//是否定时（0:非定时推送，1:定时推送）
     private int receivedCount;//领取人数
	 /**
	  * A 0/1 flag here, not the five-state code that HospitalActive keeps under the same name.
	  */
	 private int prefStatus;//是否领取(0:没有领取，1:已经领取)
	 private String statusDesc;//已经领取，或者：已经领完（不能微预约）
	 /**
	  * Stored by reference: the list passed to the constructor or setHavUsers is the one
	  * getHavUsers returns, so changes made through either side show through; it stays null unless
	  * set.
	  */
	 private List<HospitalActiveDList> havUsers;
	public HospitalActiveDesc() {
		super();
	}
	
	/**
	 * Fills every field in declaration order.
	 */
	public HospitalActiveDesc(String prefPic, String prefDiscount,
			String prefName, String prefDesc, String useRule, String prefTime,
			int isFree, int isTime, int isTimed, int receivedCount,
			int prefStatus, String statusDesc, List<HospitalActiveDList> havUsers) {
		// Arguments of the same type sit next to each other (six Strings, then five ints), so a
		// swapped pair compiles without error.
		super();
		this.prefPic = prefPic;
		this.prefDiscount = prefDiscount;
		this.prefName = prefName;
		this.prefDesc = prefDesc;
		this.useRule = useRule;
		this.prefTime = prefTime;
		this.isFree = isFree;
		this.isTime = isTime;
		this.isTimed = isTimed;
		this.receivedCount = receivedCount;
		this.prefStatus = prefStatus;
		this.statusDesc = statusDesc;
		this.havUsers = havUsers;
	}

	public String getPrefPic() {
		return prefPic;
	}

	public void setPrefPic(String prefPic) {
		this.prefPic = prefPic;
	}

	public String getPrefDiscount() {
		return prefDiscount;
	}

	public void setPrefDiscount(String prefDiscount) {
		this.prefDiscount = prefDiscount;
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

	public String getUseRule() {
		return useRule;
	}

	public void setUseRule(String useRule) {
		this.useRule = useRule;
	}

	public String getPrefTime() {
		return prefTime;
	}

	public void setPrefTime(String prefTime) {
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

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public int getIsTime() {
		return isTime;
	}

	public void setIsTime(int isTime) {
		this.isTime = isTime;
	}

	public int getIsTimed() {
		return isTimed;
	}

	public void setIsTimed(int isTimed) {
		this.isTimed = isTimed;
	}

	public List<HospitalActiveDList> getHavUsers() {
		return havUsers;
	}

	public void setHavUsers(List<HospitalActiveDList> havUsers) {
		this.havUsers = havUsers;
	}

	/**
	 * havUsers prints through the List's own toString, which calls HospitalActiveDList.toString
	 * for each entry, or as null when unset.
	 */
	@Override
	public String toString() {
		return "HospitalActiveDesc [prefPic=" + prefPic + ", prefDiscount="
				+ prefDiscount + ", prefName=" + prefName + ", prefDesc="
				+ prefDesc + ", useRule=" + useRule + ", prefTime=" + prefTime
				+ ", isFree=" + isFree + ", isTime=" + isTime + ", isTimed="
				+ isTimed + ", receivedCount=" + receivedCount
				+ ", prefStatus=" + prefStatus + ", statusDesc=" + statusDesc
				+ ", havUsers=" + havUsers + "]";
	}


	 
}
