/*
 * Plain holder of five public fields with no accessors, printed together by toString.
 */
package com.pelsatra.app.entity;

public class Timer {
	
	public String nian;
	public String monthday;
	public int text;
	public String todo;
	public String state;
	@Override
	public String toString() {
		return "Timer [nian=" + nian + ", monthday=" + monthday + ", text="
				+ text + ", todo=" + todo + ", state=" + state + "]";
	}
	

}
