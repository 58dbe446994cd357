/*
 * A local database entity mapped to the pet table through xUtils annotations, with each field
 * bound to the column of the same name. The primary key id comes from EntityBase. petid holds the
 * server-side id, which is separate from that local key.
 */
package com.pelsatra.app.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 宠物（随问题保存在本地数据库中）
 */
@Table(name="pet")
public class Pet extends EntityBase implements Serializable {

	/**
	 * Column names must match the existing table; renaming one stops stored rows from being read
	 * into that field.
	 */
	@Column(column="petid")
	private int petid;// 服务器上的宠物id
	@Column(column="name")
	private String name;
	@Column(column="type")
	private String type;// 种类
	@Column(column="sex")
	private String sex;
	/**
	 * Stored as free text such as 2年3月, not as a number.
	 */
	@Column(column="age")
	private String age;// 年龄，如 2年3月
	@Column(column="img")
	private String img;// 头像
	@Column(column="varieties")
	private String varieties;

	public int getPetid() {
		return petid;
	}

	public void setPetid(int petid) {
		this.petid = petid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVarieties() {
		return varieties;
	}

	public void setVarieties(String varieties) {
		this.varieties = varieties;
	}
}
