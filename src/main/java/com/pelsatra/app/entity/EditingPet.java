/*
 * Maps a row of the xUtils table editingpet that points to the pet being edited. The annotations
 * bind the id field to the editingpet_id column, and link the Pet field to that pet's id through
 * the editingpetId column.
 */
package com.pelsatra.app.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 正在编辑的宠物表
 */
@Table(name = "editingpet")
public class EditingPet extends EntityBase implements Serializable {

	@Column(column = "editingpet_id")
	private int editingpet_id;
	/**
	 * Public as well as exposed by getPet and setPet, so either path replaces the linked Pet.
	 */
	@Foreign(column = "editingpetId", foreign = "id")
	public Pet pet;

	
	
	public int getEditingpet_id() {
		return editingpet_id;
	}

	public void setEditingpet_id(int editingpet_id) {
		this.editingpet_id = editingpet_id;
	}

	public Pet getPet() {
		return pet;
	}

	public void setPet(Pet pet) {
		this.pet = pet;
	}

	@Override
	public String toString() {
		return "EditingPet [editingpet_id=" + editingpet_id + ", pet=" + pet
				+ "]";
	}

	
	
}
