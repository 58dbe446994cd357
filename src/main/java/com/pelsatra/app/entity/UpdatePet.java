/*
 * Carries a pet record's fields as plain Strings, with one getter and setter per field and no
 * other logic. Unlike Task, it has no database annotations, so nothing here maps it to a table.
 */
package com.pelsatra.app.entity;

public class UpdatePet {
	
	/**
	 * Every field, including ids and dates, is a String, so no parsing or range check happens in
	 * this class. An unset field stays null.
	 */
	private String babyid;
	private String babyname;
	private String babytype;
	private String babygender;
	private String babybirthday;
	private String babyvarieties;
	private String userid;
	/**
	 * deadflag is a String like the rest; the values it can take are decided by whatever code
	 * fills it.
	 */
	private String deadflag;
	private String lastvaccine;
	private String lastoutinsect;
	private String lastIninsect;
	private String lastneedle;
	private String sterilization;
	
	/**
	 * Each accessor reads or writes its field directly, so a later getter returns exactly what was
	 * last set, null included.
	 */
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
	public String getBabyname() {
		return babyname;
	}
	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}
	public String getBabytype() {
		return babytype;
	}
	public void setBabytype(String babytype) {
		this.babytype = babytype;
	}
	public String getBabygender() {
		return babygender;
	}
	public void setBabygender(String babygender) {
		this.babygender = babygender;
	}
	public String getBabybirthday() {
		return babybirthday;
	}
	public void setBabybirthday(String babybirthday) {
		this.babybirthday = babybirthday;
	}
	public String getBabyvarieties() {
		return babyvarieties;
	}
	public void setBabyvarieties(String babyvarieties) {
		this.babyvarieties = babyvarieties;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getDeadflag() {
		return deadflag;
	}
	public void setDeadflag(String deadflag) {
		this.deadflag = deadflag;
	}
	public String getLastvaccine() {
		return lastvaccine;
	}
	public void setLastvaccine(String lastvaccine) {
		this.lastvaccine = lastvaccine;
	}
	public String getLastoutinsect() {
		return lastoutinsect;
	}
	public void setLastoutinsect(String lastoutinsect) {
		this.lastoutinsect = lastoutinsect;
	}
	public String getLastIninsect() {
		return lastIninsect;
	}
	public void setLastIninsect(String lastIninsect) {
		this.lastIninsect = lastIninsect;
	}
	public String getLastneedle() {
		return lastneedle;
	}
	public void setLastneedle(String lastneedle) {
		this.lastneedle = lastneedle;
	}
	public String getSterilization() {
		return sterilization;
	}
	public void setSterilization(String sterilization) {
		this.sterilization = sterilization;
	}
	

}
