/*
 * Describes one partner app through its name, icon address, short description and download
 * address. These are plain get/set strings with no validation, each null until its setter runs.
 */
package com.pelsatra.app.entity;

/**
 * 合作应用：名称、图标、简介及下载地址
 */
public class Cooperations {

	private String name;// 应用名称
	private String icon;// 图标地址
	private String desc;// 简介
	private String url;// 下载地址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
