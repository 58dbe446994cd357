/*
 * Holds the address of one hospital activity icon.
 */
package com.pelsatra.app.entity;

/**
 * 医院活动图标
 */
public class Icons {

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
