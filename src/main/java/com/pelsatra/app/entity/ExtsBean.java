/*
 * Mirrors one row of the exts table as plain get/set string fields, with no conversion. Even the
 * id, creation time and read flag are strings, so any numeric or boolean meaning is left to the
 * callers.
 */
package com.pelsatra.app.entity;

/**
 * 消息扩展记录，对应exts表的一行
 */
public class ExtsBean {

	private String type;
	private String code;
	private String title;
	private String id;
	private String content;
	private String createTime;
	private String uuid;
	/**
	 * Read state as text; compare with equals, and null means it was never set.
	 */
	private String isread;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}
