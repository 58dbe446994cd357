/*
 * Holds one hospital review as three Strings: its text, the reviewer's phone and the score, which
 * stays text so no range or format is checked.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

public class HospitalMsgComment implements Serializable{
	
	private String contents;//# 评价的内容
	private String phone;//# 评价用户
	/**
	 * A String, so values such as "4.5" or an empty string are both accepted as is.
	 */
	private String all_star;//# 评分
	
	/**
	 * Fills contents, phone and all_star in that order.
	 */
	public HospitalMsgComment(String contents, String phone, String all_star) {
		super();
		this.contents = contents;
		this.phone = phone;
		this.all_star = all_star;
	}

	/**
	 * Leaves all three fields null; the setters fill them afterwards.
	 */
	public HospitalMsgComment() {
		super();
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAll_star() {
		return all_star;
	}

	public void setAll_star(String all_star) {
		this.all_star = all_star;
	}

	@Override
	public String toString() {
		return "HospitalMsgComment [contents=" + contents + ", phone=" + phone
				+ ", all_star=" + all_star + "]";
	}
	
	
}
