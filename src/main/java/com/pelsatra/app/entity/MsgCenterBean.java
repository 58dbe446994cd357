/*
 * One message center entry, filled either through setters or through one of two constructors that
 * differ only in whether fromName is given. String codes carry the kind, the read state and the
 * creation time in milliseconds. id has a getter but no setter, so only the constructors set it.
 */
package com.pelsatra.app.entity;

/**
 * 消息中心的一条消息
 */
public class MsgCenterBean {

	private int id;
	private String fromName;
	private String from;
	private String to;
	private String msgid;
	private String type;
	private String title;
	private String code;// "1" 优惠券，"2" 问诊，"3" 已支付待提问
	private String content;
	/**
	 * Milliseconds as text; parse with Long.parseLong before building a date.
	 */
	private String createTime;// 毫秒数
	private String isread;// "1" 未读，"2" 已读
	/**
	 * Set by neither constructor, only by setOverTakInfo.
	 */
	private String overTakInfo;// 医生小结

	/**
	 * Leaves id at 0 and every string null.
	 */
	public MsgCenterBean() {
	}

	/**
	 * Mind the argument order: msgid comes before to, although the fields are declared from, to,
	 * msgid.
	 */
	public MsgCenterBean(String fromName, String from, String msgid, String to, String type, String title,
			String code, int id, String content, String createTime, String isread) {
		this.fromName = fromName;
		this.from = from;
		this.msgid = msgid;
		this.to = to;
		this.type = type;
		this.title = title;
		this.code = code;
		this.id = id;
		this.content = content;
		this.createTime = createTime;
		this.isread = isread;
	}

	/**
	 * Same as the longer constructor without fromName, which stays null.
	 */
	public MsgCenterBean(String from, String msgid, String to, String type, String title,
			String code, int id, String content, String createTime, String isread) {
		this.from = from;
		this.msgid = msgid;
		this.to = to;
		this.type = type;
		this.title = title;
		this.code = code;
		this.id = id;
		this.content = content;
		this.createTime = createTime;
		this.isread = isread;
	}

	public int getId() {
		return id;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getOverTakInfo() {
		return overTakInfo;
	}

	public void setOverTakInfo(String overTakInfo) {
		this.overTakInfo = overTakInfo;
	}
}
