/*
 * Describes one file part for ElnPublicTool: the filename sent to the server, the local file whose
 * bytes are streamed, the form field name and the MIME type written into the part header. Values
 * are fixed at construction.
 */
package com.pelsatra.app.util;

import java.io.File;

/**
 * 表单中上传的文件
 */
public class FormFile {

	private String filename;
	private File file;
	private String parameterName;
	private String contentType;

	/**
	 * @param filename 文件名
	 * @param file 上传的文件
	 * @param parameterName 表单字段名
	 * @param contentType 内容类型
	 */
	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
