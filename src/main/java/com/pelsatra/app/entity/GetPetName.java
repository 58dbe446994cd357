/*
 * One pet breed search hit: a numeric id, the breed name and the species it belongs to, held in
 * plain get/set fields.
 */
package com.pelsatra.app.entity;

/**
 * 宠物品种搜索结果
 */
public class GetPetName {

	private int id;
	private String varieties;// 品种名称
	private String type;// 所属种类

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
