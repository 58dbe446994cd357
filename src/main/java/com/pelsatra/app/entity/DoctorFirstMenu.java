/*
 * A named menu group holding a list of DoctorFirstItem entries. Java serialization of this object
 * also needs every list item to be serializable, and toString prints the name with the nested
 * list.
 */
package com.pelsatra.app.entity;

import java.io.Serializable;
import java.util.List;

public class DoctorFirstMenu implements Serializable {

	private String name;

	private List<DoctorFirstItem> firstm;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DoctorFirstItem> getFirstm() {
		return firstm;
	}

	public void setFirstm(List<DoctorFirstItem> firstm) {
		this.firstm = firstm;
	}

	@Override
	public String toString() {
		return "DoctorFirstMenu [name=" + name + ", firstm=" + firstm + "]";
	}

}
