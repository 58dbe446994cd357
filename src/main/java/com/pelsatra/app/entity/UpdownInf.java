/*
 * Server version info for update checks: version text, download address and description as plain
 * get/set strings. Comparing versions is left to the callers.
 */
package com.pelsatra.app.entity;

/**
 * 服务器版本信息（升级检查）
 */
public class UpdownInf {

	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
