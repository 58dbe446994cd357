/*
 * An immutable city record: fields are set only in the constructor and read through getters.
 * MyLocalFragment builds these with id 0 from the cities resource.
 */
package com.pelsatra.app.entity;

/**
 * 城市：编号、名称、拼音与城市编码
 */
public class City {

	private int id;
	private String cname;
	private String pinyi;
	private String ccode;

	public City(int id, String cname, String pinyi, String ccode) {
		this.id = id;
		this.cname = cname;
		this.pinyi = pinyi;
		this.ccode = ccode;
	}

	public int getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}

	public String getPinyi() {
		return pinyi;
	}

	public String getCcode() {
		return ccode;
	}
}
