/*
 * One pet species with its name and the list of breeds under it, held as plain get/set fields.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 宠物种类及其下的品种
 */
public class PetSpecies {

	private String name;
	private List<PetType> lastlist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PetType> getLastlist() {
		return lastlist;
	}

	public void setLastlist(List<PetType> lastlist) {
		this.lastlist = lastlist;
	}
}
