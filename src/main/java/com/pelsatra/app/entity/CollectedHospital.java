/*
 * Wraps the list of hospitals the user has collected; toString prints the list through each
 * CopyOfHospital's own toString.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 我已收藏的医院信息
 */

public class CollectedHospital {

	//实体 类里面引用 别的实体类 
	private List<CopyOfHospital> hospitals;

	public List<CopyOfHospital> getHospitals() {
		return hospitals;
	}

	public void setHospitals(List<CopyOfHospital> hospitals) {
		this.hospitals = hospitals;
	}

	@Override
	public String toString() {
		return "CollectedHospital [hospitals=" + hospitals + "]";
	}

}
