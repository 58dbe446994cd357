package com.pelsatra.app.entity;

public class Url {
	
	private static String url = "";
	private static String token = "";
	/**
	 * Read once when the class loads, so a later change to the system property does not reach this
	 * field.
	 */
	public static String USER_HEAD_URL = getBaseUrl();
	
	
	
	public static String getUrl() {
		return url;
	}
	/**
	 * The argument is stored as the token; url is always reset to the base address, and getUrl
	 * returns "" until this runs.
	 */
	public static void setUrl(String token) {
		Url.url = getBaseUrl();
		Url.token = token;
	}
	/** The system property "pelsatra.baseUrl" names another server than the given one. */
	public static String getBaseUrl() {
		return System.getProperty("pelsatra.baseUrl", "http://203.0.113.10:8088/");
	}
	public static String getToken() {
		return token;
	}

}
