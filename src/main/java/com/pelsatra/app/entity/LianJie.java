/*
 * One home carousel slide: the image address, the activity page it opens, a title, an activity id
 * and a time. All are plain strings with get/set and no parsing.
 */
package com.pelsatra.app.entity;

/**
 * 首页轮播图链接
 */
public class LianJie {

	private String imgurl;// 图片地址
	private String href;// 活动页面地址
	private String title;
	private String acticityId;
	/**
	 * Kept as raw text; no format is applied here.
	 */
	private String time;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActicityId() {
		return acticityId;
	}

	public void setActicityId(String acticityId) {
		this.acticityId = acticityId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
