/*
 * Holds one menu name with its list of Secondm entries; with only the implicit constructor, both
 * start null until set.
 */
package com.pelsatra.app.entity;

import java.util.List;

public class Menus {
		private String menuName;
		
		private List<Secondm> secondm;

		public String getMenuName() {
			return menuName;
		}

		public void setMenuName(String menuName) {
			this.menuName = menuName;
		}

		public List<Secondm> getSecondm() {
			return secondm;
		}

		public void setSecondm(List<Secondm> secondm) {
			this.secondm = secondm;
		}
		
		
}
