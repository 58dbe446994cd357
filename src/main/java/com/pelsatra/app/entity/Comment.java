/*
 * Holds one user review: the reviewer's phone, the text, the score as a string, the related
 * question and a list of tags. Each tag wraps a single content string. All fields are plain
 * get/set with no validation.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 用户评价
 */
public class Comment {

	private String phone;
	private String contents;
	private String all_star;// 评分
	private String question_content;
	/**
	 * Null until set; getCommessage returns the stored list itself, not a copy.
	 */
	private List<Commessage> commessage;// 评价标签

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAll_star() {
		return all_star;
	}

	public void setAll_star(String all_star) {
		this.all_star = all_star;
	}

	public String getQuestion_content() {
		return question_content;
	}

	public void setQuestion_content(String question_content) {
		this.question_content = question_content;
	}

	public List<Commessage> getCommessage() {
		return commessage;
	}

	public void setCommessage(List<Commessage> commessage) {
		this.commessage = commessage;
	}

	/**
	 * 评价标签
	 */
	public static class Commessage {

		/**
		 * Tag text; null until setContent runs.
		 */
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
