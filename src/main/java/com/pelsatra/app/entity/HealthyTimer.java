package com.pelsatra.app.entity;

/**
 * 健康时光机的一条记录
 */
public class HealthyTimer {

	/**
	 * Zero-padded yyyy-MM-dd, so comparing the text orders by date as well.
	 */
	private String date;// 日期 yyyy-MM-dd
	/**
	 * One of four fixed category names, stored as text.
	 */
	private String type;// 突发事件、遗传病、驱虫、疫苗
	private String content;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The date comes first, so DateComparator orders the records by date.
	 */
	@Override
	public String toString() {
		return date + " " + type + " " + content;
	}
}
