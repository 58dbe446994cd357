/*
 * Pairs a discount name with its pictures string, using underscored field names that the accessors
 * mirror.
 */
package com.pelsatra.app.entity;

public class DiscountName {
	private String discount_name;
	private String discount_pictures;
	public String getDiscount_name() {
		return discount_name;
	}
	public void setDiscount_name(String discount_name) {
		this.discount_name = discount_name;
	}
	public String getDiscount_pictures() {
		return discount_pictures;
	}
	public void setDiscount_pictures(String discount_pictures) {
		this.discount_pictures = discount_pictures;
	}
}
