/*
 * Sorts HealthyTimer objects in descending order by comparing their String.valueOf text in
 * reverse.
 */
package com.pelsatra.app.util;

import com.pelsatra.app.entity.HealthyTimer;

import java.util.Comparator;

public class DateComparator implements Comparator<HealthyTimer>{

	@Override
	public int compare(HealthyTimer lhs, HealthyTimer rhs) {
		//降序
		return String.valueOf(rhs).compareTo(String.valueOf(lhs));
	}
}
