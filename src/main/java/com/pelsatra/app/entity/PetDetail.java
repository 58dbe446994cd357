/*
 * Describes one pet and its owner: identity, breed, body data, health history and owner fields,
 * all Strings except the int id. Only the implicit no-arg constructor exists, so a new object
 * starts with id 0 and every other field null and is filled through setters. toString prints all
 * sixteen fields in declaration order, which differs from the order of the accessors.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

public class PetDetail implements Serializable{
	/**
	 * An int, while the owner's user_id is a String, so the two ids can't be compared or passed
	 * interchangeably without conversion.
	 */
	private int id;
	private String weight;//体重
	/**
	 * Both varieties and baby_varieties describe breed by their comments; the class keeps them
	 * apart and never copies one into the other, so code reading either must know which one was
	 * filled.
	 */
	private String varieties;//品种
	private String baby_name;//宠物名称
	private String last_needle;//最后一次执行针剂
	private String baby_birthday;//宠物生日
	/**
	 * Yes/no answers such as this one and sterilization are held as Strings; no value set is
	 * enforced, so comparisons must use the exact text that was stored.
	 */
	private String deadFlag;//是否去世
	private String sterilization;//是否绝育
	private String baby_gender;//宠物性别
	private String last_in_insect;//上次体内驱虫
	private String last_out_insect;// 上次体外驱虫
	private String last_vaccine;// 上次疫苗
	/**
	 * Stored as given; no URL format is checked.
	 */
	private String baby_headimg;//宠物头像 url
	private String name;//主人姓名
	private String user_id;//主人id
	private String baby_varieties;//宠物品种

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBaby_gender() {
		return baby_gender;
	}

	public void setBaby_gender(String baby_gender) {
		this.baby_gender = baby_gender;
	}

	public String getVarieties() {
		return varieties;
	}

	public void setVarieties(String varieties) {
		this.varieties = varieties;
	}

	public String getBaby_headimg() {
		return baby_headimg;
	}

	public void setBaby_headimg(String baby_headimg) {
		this.baby_headimg = baby_headimg;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBaby_birthday() {
		return baby_birthday;
	}

	public void setBaby_birthday(String baby_birthday) {
		this.baby_birthday = baby_birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLast_needle() {
		return last_needle;
	}

	public void setLast_needle(String last_needle) {
		this.last_needle = last_needle;
	}

	public String getSterilization() {
		return sterilization;
	}

	public void setSterilization(String sterilization) {
		this.sterilization = sterilization;
	}

	public String getLast_in_insect() {
		return last_in_insect;
	}

	public void setLast_in_insect(String last_in_insect) {
		this.last_in_insect = last_in_insect;
	}

	public String getLast_vaccine() {
		return last_vaccine;
	}

	public void setLast_vaccine(String last_vaccine) {
		this.last_vaccine = last_vaccine;
	}

	public String getDeadFlag() {
		return deadFlag;
	}

	public void setDeadFlag(String deadFlag) {
		this.deadFlag = deadFlag;
	}

	public String getLast_out_insect() {
		return last_out_insect;
	}

	public void setLast_out_insect(String last_out_insect) {
		this.last_out_insect = last_out_insect;
	}

	public String getBaby_varieties() {
		return baby_varieties;
	}

	public void setBaby_varieties(String baby_varieties) {
		this.baby_varieties = baby_varieties;
	}

	/**
	 * Null fields print as "null", and Strings are shown without quotes, so an empty value and a
	 * missing one look different only by that word.
	 */
	@Override
	public String toString() {
		return "PetDetail [id=" + id + ", weight=" + weight + ", varieties="
				+ varieties + ", baby_name=" + baby_name + ", last_needle="
				+ last_needle + ", baby_birthday=" + baby_birthday
				+ ", deadFlag=" + deadFlag + ", sterilization=" + sterilization
				+ ", baby_gender=" + baby_gender + ", last_in_insect="
				+ last_in_insect + ", last_out_insect=" + last_out_insect
				+ ", last_vaccine=" + last_vaccine + ", baby_headimg="
				+ baby_headimg + ", name=" + name + ", user_id=" + user_id
				+ ", baby_varieties=" + baby_varieties + "]";
	}


}
