/*
 * A chat record from the server: sender, receiver, a long timestamp and a Payload holding a list
 * of bodies plus an Ext. The type string decides how a Body is read: text uses msg, audio and
 * image use url, and audio also uses file_length. Ext carries the orderId of the question the chat
 * belongs to. Every class here is a plain get/set holder.
 */
package com.pelsatra.app.entity;

import java.util.List;

/**
 * 服务器保存的一条聊天记录
 */
public class Message {

	private String uuid;
	private String from;
	private String to;
	/**
	 * A primitive long that reads 0 until set.
	 */
	private long timestamp;
	private Payload payload;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	/**
	 * 消息内容：消息体列表与扩展字段
	 */
	public static class Payload {

		private List<Body> bodies;
		private Ext ext;

		public List<Body> getBodies() {
			return bodies;
		}

		public void setBodies(List<Body> bodies) {
			this.bodies = bodies;
		}

		public Ext getExt() {
			return ext;
		}

		public void setExt(Ext ext) {
			this.ext = ext;
		}

		/**
		 * 消息体：type 为 txt、audio 或 img
		 */
		public static class Body {

			private String type;
			private String msg;// 文本
			private String url;// 语音或图片地址
			/**
			 * An int, so it reads 0 on bodies that never set it, such as text or image.
			 */
			private int file_length;// 语音时长

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

			public String getMsg() {
				return msg;
			}

			public void setMsg(String msg) {
				this.msg = msg;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public int getFile_length() {
				return file_length;
			}

			public void setFile_length(int file_length) {
				this.file_length = file_length;
			}
		}

		/**
		 * 扩展字段
		 */
		public static class Ext {

			/**
			 * An int, so a missing question id reads 0.
			 */
			private int orderId;// 问题id

			public int getOrderId() {
				return orderId;
			}

			public void setOrderId(int orderId) {
				this.orderId = orderId;
			}
		}
	}
}
