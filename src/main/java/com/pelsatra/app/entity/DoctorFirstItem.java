/*
 * One doctor filter menu entry, pairing the shown name with the code that is sent. It is
 * Serializable so it can be put in a Bundle or Intent.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

/**
 * 医生筛选菜单的一项：显示名称与提交的编码
 */
public class DoctorFirstItem implements Serializable {

	private String dname;// 显示名称
	private String dcode;// 编码

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}
}
