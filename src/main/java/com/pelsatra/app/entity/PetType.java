/*
 * One breed with an id, a name and an uppercase initial letter, held in plain get/set fields.
 */
package com.pelsatra.app.entity;

/**
 * 宠物品种，letter 为品种名拼音的首字母（大写）
 */
public class PetType {

	private int id;
	private String varieties;
	/**
	 * Stored as given; nothing here derives it from the name.
	 */
	private String letter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVarieties() {
		return varieties;
	}

	public void setVarieties(String varieties) {
		this.varieties = varieties;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
