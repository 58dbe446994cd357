/*
 * Response body for the nearby hospitals request, pairing the filter menu list with the hospital
 * list; either list stays null until set.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 附近医院请求返回的数据：筛选菜单与医院列表
 */
public class Hospital {

	private List<Menus> menus;
	private List<Hospitals> hospitals;

	public List<Menus> getMenus() {
		return menus;
	}

	public void setMenus(List<Menus> menus) {
		this.menus = menus;
	}

	public List<Hospitals> getHospitals() {
		return hospitals;
	}

	public void setHospitals(List<Hospitals> hospitals) {
		this.hospitals = hospitals;
	}
}
