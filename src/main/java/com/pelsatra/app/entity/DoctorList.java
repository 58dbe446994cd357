/*
 * Holds one page of the nearby-doctors screen: the page number, the menu groups, and the DoctorMsg
 * entries for that page.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发现附近医师页面实体
 */
public class DoctorList implements Serializable {

	/**
	 * An int that starts at 0 until it is set.
	 */
	private int currentPage;

	private List<DoctorFirstMenu> menu;

	private List<DoctorMsg> list;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public List<DoctorFirstMenu> getMenu() {
		return menu;
	}

	public void setMenu(List<DoctorFirstMenu> menu) {
		this.menu = menu;
	}

	public List<DoctorMsg> getList() {
		return list;
	}

	public void setList(List<DoctorMsg> list) {
		this.list = list;
	}

}
