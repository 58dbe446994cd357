/*
 * Represents a question record that links a pet, a doctor, the asker's phone, an image name and a
 * flag, with optional extras such as city, hospital name and question type. The first eleven
 * fields are public and also have getters and setters, so they can be read or changed without
 * going through the accessors; the last five are private. Three constructors exist: empty,
 * ten-argument and sixteen-argument, and the ten-argument one leaves doctor_id and all five
 * private fields null.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;

public class Question implements Serializable{
	/**
	 * Public fields: any code can write them directly, bypassing the setters, so logic added to a
	 * setter won't cover those writes.
	 */
	public String baby_headimg;
	public int task_id;
	public int baby_id;
	public String baby_name;
	public String question_content;
	public String create_time;
	public String phone_num;
	public String doctor_name;
	public String img_name;
	/**
	 * flag and doctor_id are Strings with no allowed values defined here.
	 */
	public String flag;
	public String doctor_id;
	private String ext;
	/**
	 * Kept as spelled; renaming the field alone leaves the accessors getEasemobld and setEasemobld
	 * unchanged.
	 */
	private String easemobld;
	private String city;
	private String hospitalName;
	private String questionType;
	
	
	/**
	 * Leaves task_id and baby_id at 0 and every String null.
	 */
	public Question() {}

	/**
	 * Fills all sixteen fields, running through doctor_id before the private ones; many adjacent
	 * parameters are Strings, so a misplaced argument compiles without error.
	 */
	public Question(String baby_headimg, int task_id, int baby_id,
			String baby_name, String question_content, String create_time,
			String phone_num, String doctor_name, String img_name, String flag,
			String doctor_id, String ext, String easemobld, String city,
			String hospitalName, String questionType) {
		super();
		this.baby_headimg = baby_headimg;
		this.task_id = task_id;
		this.baby_id = baby_id;
		this.baby_name = baby_name;
		this.question_content = question_content;
		this.create_time = create_time;
		this.phone_num = phone_num;
		this.doctor_name = doctor_name;
		this.img_name = img_name;
		this.flag = flag;
		this.doctor_id = doctor_id;
		this.ext = ext;
		this.easemobld = easemobld;
		this.city = city;
		this.hospitalName = hospitalName;
		this.questionType = questionType;
	}

	/**
	 * Sets only the first ten fields; doctor_id, ext, easemobld, city, hospitalName and
	 * questionType stay null, and toString prints them as null.
	 */
	public Question(String baby_headimg, int task_id, int baby_id,
			String baby_name, String question_content, String create_time,
			String phone_num, String doctor_name, String img_name, String flag) {
		super();
		this.baby_headimg = baby_headimg;
		this.task_id = task_id;
		this.baby_id = baby_id;
		this.baby_name = baby_name;
		this.question_content = question_content;
		this.create_time = create_time;
		this.phone_num = phone_num;
		this.doctor_name = doctor_name;
		this.img_name = img_name;
		this.flag = flag;
	}

	public String getBaby_headimg() {
		return baby_headimg;
	}

	public void setBaby_headimg(String baby_headimg) {
		this.baby_headimg = baby_headimg;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getBaby_id() {
		return baby_id;
	}

	public void setBaby_id(int baby_id) {
		this.baby_id = baby_id;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}

	
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getEasemobld() {
		return easemobld;
	}

	public void setEasemobld(String easemobld) {
		this.easemobld = easemobld;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * Prints all sixteen fields, public and private, in declaration order.
	 */
	@Override
	public String toString() {
		return "Question [baby_headimg=" + baby_headimg + ", task_id="
				+ task_id + ", baby_id=" + baby_id + ", baby_name=" + baby_name
				+ ", question_content=" + question_content + ", create_time="
				+ create_time + ", phone_num=" + phone_num + ", doctor_name="
				+ doctor_name + ", img_name=" + img_name + ", flag=" + flag
				+ ", doctor_id=" + doctor_id + ", ext=" + ext
				+ ", easemobld=" + easemobld + ", city=" + city
				+ ", hospitalName=" + hospitalName + ", questionType="
				+ questionType + "]";
	}
	
}
