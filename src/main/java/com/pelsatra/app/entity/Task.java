/*
 * Persists one task row through the xUtils database annotations: each annotated field becomes a
 * column of table "task", and the pet field is stored as a foreign-key column pointing at a Pet's
 * id. The getters and setters only read and write the fields, so the database layer and every
 * caller share the same mutable object. toString joins all fields, including the linked Pet, into
 * one line for logging.
 */
package com.pelsatra.app.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * This string, not the class name, decides which table the rows are read from and written to.
 */
@Table(name="task")
public class Task extends EntityBase implements Serializable{

	/**
	 * An int column that reads 0 on a new Task until setTask_id is called.
	 */
	@Column(column="task_id")
	private int task_id;
	/**
	 * The row stores only the referenced Pet's id in column petId, matched against the Pet's id
	 * column. Changing either name breaks the link when rows are loaded.
	 */
	@Foreign(column="petId",foreign="id")
	private Pet pet;
	@Column(column="question_content")
	private String question_content;
	/**
	 * Like the other boolean columns here, this starts as false on a fresh Task.
	 */
	@Column(column="isContentSend")
	private boolean isContentSend;
	/**
	 * Kept as a String, so the database does no date ordering or validation on it.
	 */
	@Column(column="create_time")
	private String create_time;
	@Column(column="doctor_id")
	private String doctor_id;
	@Column(column="doctor_name")
	private String doctor_name;
	@Column(column="img_name")
	private String img_name;
	@Column(column="isReceive")
	private boolean isReceive;
	@Column(column="isAssess")
	private boolean isAssess;
	@Column(column="flag")
	private String flag;
	@Column(column="unreadnum")
	private int unreadnum;
	@Column(column="doctor_tags")
	private String doctor_tags;
	@Column(column="doctor_hospital")
	private String doctor_hospital;
	@Column(column="questionType")
	private String questionType;
	@Column(column="questionCate")
	private String questionCate;
	/**
	 * The Java field is head_img, but the column is doctor_img, so queries written against column
	 * names must use doctor_img.
	 */
	@Column(column="doctor_img")
	private String head_img;
	
	
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public String getQuestion_content() {
		return question_content;
	}
	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}
	/**
	 * Like isReceive and isAssess, the accessors drop the "is" from the field name, so bean-style
	 * tools see the property as contentSend.
	 */
	public boolean isContentSend() {
		return isContentSend;
	}
	public void setContentSend(boolean isContentSend) {
		this.isContentSend = isContentSend;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	public String getDoctor_id() {
		return doctor_id;
	}
	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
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
	public boolean isReceive() {
		return isReceive;
	}
	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}
	public boolean isAssess() {
		return isAssess;
	}
	public void setAssess(boolean isAssess) {
		this.isAssess = isAssess;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public int getUnreadnum() {
		return unreadnum;
	}
	public void setUnreadnum(int unreadnum) {
		this.unreadnum = unreadnum;
	}
	/**
	 * Returns the Pet object held in memory; no lookup happens here.
	 */
	public Pet getPet() {
		return pet;
	}
	public void setPet(Pet pet) {
		this.pet = pet;
	}
	public String getDoctor_tags() {
		return doctor_tags;
	}
	public void setDoctor_tags(String doctor_tags) {
		this.doctor_tags = doctor_tags;
	}
	public String getDoctor_hospital() {
		return doctor_hospital;
	}
	public void setDoctor_hospital(String doctor_hospital) {
		this.doctor_hospital = doctor_hospital;
	}
	public String getQuestionType() {
		return questionType;
	}
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
	public String getQuestionCate() {
		return questionCate;
	}
	public void setQuestionCate(String questionCate) {
		this.questionCate = questionCate;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	/**
	 * Builds one line from all seventeen fields. The pet is appended through its own toString, and
	 * a null pet or String prints as null.
	 */
	@Override
	public String toString() {
		return "Task [task_id=" + task_id + ", pet=" + pet
				+ ", question_content=" + question_content + ", isContentSend="
				+ isContentSend + ", create_time=" + create_time
				+ ", doctor_id=" + doctor_id + ", doctor_name=" + doctor_name
				+ ", img_name=" + img_name + ", isReceive=" + isReceive
				+ ", isAssess=" + isAssess + ", flag=" + flag + ", unreadnum="
				+ unreadnum + ", doctor_tags=" + doctor_tags
				+ ", doctor_hospital=" + doctor_hospital + ", questionType="
				+ questionType + ", questionCate=" + questionCate
				+ ", head_img=" + head_img + "]";
	}

}
