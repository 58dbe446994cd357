/*
 * Wraps one hospital image name; Serializable so lists of it can be passed between screens.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

/**
 * 医院图片
 */
public class HospitalMsgPic implements Serializable {

	private String img_name;

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}
}
