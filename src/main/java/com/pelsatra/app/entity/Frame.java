/*
 * Marks a medication-record time that starts editable and unselected.
 */
package com.pelsatra.app.entity;

/**
 * 添加用药记录的时间和是否可以修改的标记以及是否被选中的标记
 */
public class Frame {
	public String time;// 用药记录时间
	public boolean iscan;// 是否可以修改
	public boolean isseleted;// 是否被选中

	public Frame(String time) {
		super();
		this.time = time;
		this.iscan = true;
		this.isseleted = false;
	}

}
