/*
 * Holds one message body with the uuid it is filed under, its text and its type, as plain get/set
 * fields with no checks.
 */
package com.pelsatra.app.entity;

/**
 * 消息体：按用户uuid存放的一条消息内容及其类型
 */
public class BodiesBean {

	private String uuid;
	private String msg;
	private String type;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
