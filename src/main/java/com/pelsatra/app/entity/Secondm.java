/*
 * One hospital filter menu item. threem nests further Secondm items, so the menu forms a tree;
 * threem stays null unless set.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 医院筛选菜单的一项，threem 为其下一级选项
 */
public class Secondm {

	private String dname;// 显示名称
	private String dcode;// 编码
	private List<Secondm> threem;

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

	public List<Secondm> getThreem() {
		return threem;
	}

	public void setThreem(List<Secondm> threem) {
		this.threem = threem;
	}
}
