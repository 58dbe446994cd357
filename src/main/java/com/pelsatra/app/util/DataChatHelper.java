/*
 * Converts server chat records and question data into Easemob EMMessage objects and stores them
 * locally through EMChatManager.importMessage. createMessageDB walks a list of Message entities
 * and hands the first body of each usable one to importMessage. importMessage picks a sent or
 * received builder by comparing the sender and receiver with the stored easemob_name. Image and
 * voice builders get their media through generatorFile and getFileFromServer, which share the
 * static http client and the static file field. Other entry points copy a temporary conversation,
 * build text or image messages from scratch, and move summary fields between EMMessage attributes,
 * question ext JSON and an output JSON string.
 */
package com.pelsatra.app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.pelsatra.app.entity.Message;
import com.pelsatra.app.entity.Message.Payload.Body;
import com.pelsatra.app.entity.Question;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 会话，消息的document转换成java的entity, 以及数据库存储的helper类 
 * 
 */
public class DataChatHelper {
	/**
	 * Shared download client with a 30000 ms timeout; getFileFromServer recreates it with the same
	 * timeout if it has been set to null.
	 */
	private static HttpUtils http = new HttpUtils(30000);

	/**
	 * Attribute key that both importOverTask overloads set to 1 on the summary messages they
	 * build.
	 */
	public static String mOverTaskTag = "overtaskdesc";

	/**
	 * Returns true whenever the list is non-empty, even if no message ends up imported; a null or
	 * empty list returns false. Messages with a null payload, null or empty bodies, or a null
	 * first body are skipped silently.
	 */
	public static boolean createMessageDB(Context context,
			List<Message> messages, String toChatUsername) {
		boolean result = false;
		if (messages != null && messages.size() > 0) {
			for (Message message : messages) {
				if (message != null) {
					Message.Payload payload = message.getPayload();
					if (payload != null) {
						List<Body> bodies = payload.getBodies();
						Body body = null;
						if (bodies != null && bodies.size() > 0) {
							// Only the first body is converted; any further bodies in the same
							// payload are ignored.
							body = bodies.get(0);
							if (body != null) {
								importMessage(context, message, body,
										toChatUsername);
							}
						}
					}
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * Direction comes from the stored easemob_name: if the sender matches, a send-type message is
	 * built; otherwise, if the receiver matches, a receive-type one is built; if neither matches,
	 * msg stays null and nothing is imported. Types other than txt, audio and img also leave msg
	 * null. getFrom, getTo and getType must be non-null, because equals is called on them
	 * directly.
	 */
	private static void importMessage(Context context, Message message,
			Body body, String toChatUsername) {
		EMMessage msg = null;
		String type = body.getType();
		if (message.getFrom().equals(
				SharedPreferencesUtil.getData(context, "easemob_name", ""))) {

			if (type.equals("txt")) {
				msg = createSendTextMsg(message, body);
			} else if (type.equals("audio")) {
				msg = createSendVoiceMsg(message, body);
			} else if (type.equals("img")) {
				msg = createSendImageMsg(message, body);
			}

		} else if (message.getTo().equals(
				SharedPreferencesUtil.getData(context, "easemob_name", ""))) {
			if (type.equals("txt")) {
				msg = createReceivedTextMsg(message, body);
			} else if (type.equals("audio")) {
				msg = createReceivedVoiceMsg(message, body);

			} else if (type.equals("img")) {
				msg = createReceivedImageMsg(message, body);

			}
		}

		// Builders return only a bodied message, so all header fields are filled in here in one
		// place; a null from a builder, for example after a failed media fetch, skips the import
		// entirely.
		if (msg != null) {
			msg.setTo(message.getTo());
			msg.setFrom(message.getFrom());
			msg.setMsgTime(message.getTimestamp());
			msg.setChatType(ChatType.Chat);
			// The server uuid becomes the local message id.
			msg.setMsgId(message.getUuid());
			msg.setReceipt(msg.getTo());
			// getExt() must be non-null here, because the payload's ext object is read without a
			// check.
			msg.setAttribute("orderId", message.getPayload().getExt().getOrderId());

			EMChatManager.getInstance().importMessage(msg, true);

		}
	}

	/**
	 * Returns null when no local file is available.
	 */
	private static EMMessage createReceivedImageMsg(Message message, Body body) {
		EMMessage msg = EMMessage.createReceiveMessage(Type.IMAGE);
		// The timestamp name is only a fallback. generatorFile calls getFileFromServer only for a
		// non-empty URL, and getFileFromServer then replaces the name with the URL's last segment.
		// For example, a URL ending in x/y/a1.jpg is saved as images/a1.jpg.
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File file = generatorFile(body.getUrl(), "jpg", fileName);

		if (file != null && file.exists()) {
			ImageMessageBody imageBody = new ImageMessageBody(file);
			if (msg != null) {
				msg.addBody(imageBody);
			}
		} else {
			msg = null;
		}

		return msg;
	}

	/**
	 * Follows the same flow as the image builder, but for .amr files under the voices folder. The
	 * body's file_length value is passed as the voice body's length argument.
	 */
	private static EMMessage createReceivedVoiceMsg(Message message, Body body) {
		EMMessage msg = EMMessage.createReceiveMessage(Type.VOICE);
		File file;
		String fileName = String.valueOf(System.currentTimeMillis()) + ".amr";

		// If one of the caught runtime exceptions is thrown, the message is returned with no body
		// attached, not null, so importMessage still imports it.
		try {
			file = generatorFile(body.getUrl(), "amr", fileName);

			if (file != null && file.exists()) {
				VoiceMessageBody voiceBody = new VoiceMessageBody(file,
						body.getFile_length());
				msg.addBody(voiceBody);
			} else {
				msg = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Needs no file: the text is copied straight from the server body's msg field, and
	 * importMessage sets the headers.
	 */
	private static EMMessage createReceivedTextMsg(Message chatMsg, Body body) {
		EMMessage msg = EMMessage.createReceiveMessage(Type.TXT);
		TextMessageBody textBody = new TextMessageBody(body.getMsg());
		msg.addBody(textBody);
		return msg;
	}

	/**
	 * Send-side counterpart of createReceivedTextMsg; only the message direction differs.
	 */
	private static EMMessage createSendTextMsg(Message chatMsg, Body body) {
		EMMessage msg = EMMessage.createSendMessage(Type.TXT);
		TextMessageBody textBody = new TextMessageBody(body.getMsg());
		msg.addBody(textBody);

		return msg;
	}

	/**
	 * Send-side counterpart of createReceivedVoiceMsg, with the same null result when no file is
	 * found and the same body-less result when an exception is caught.
	 */
	private static EMMessage createSendVoiceMsg(Message message, Body body) {
		EMMessage msg = EMMessage.createSendMessage(Type.VOICE);
		File file;
		String fileName = String.valueOf(System.currentTimeMillis()) + ".amr";

		try {
			file = generatorFile(body.getUrl(), "amr", fileName);

			if (file != null && file.exists()) {
				VoiceMessageBody voiceBody = new VoiceMessageBody(file,
						body.getFile_length());
				msg.addBody(voiceBody);
			} else {
				msg = null;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Send-side image builder; it returns null when no file exists at the resolved path.
	 */
	private static EMMessage createSendImageMsg(Message message, Body body) {
		EMMessage msg = EMMessage.createSendMessage(Type.IMAGE);
		File file;
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		file = generatorFile(body.getUrl(), "jpg", fileName);

		if (file != null && file.exists()) {
			ImageMessageBody imageBody = new ImageMessageBody(file);
			msg.addBody(imageBody);
		} else {
			msg = null;
		}
		return msg;
	}

	/**
	 * 从网络请求文件，并生成本地文件
	 * 
	 * @param path
	 * @param format
	 * @param fileName
	 * @return
	 */
	public static File generatorFile(String path, String format, String fileName) {
		File file = null;
		if (HaveSdCard.hasSdcard()) {
			try {
				if (!TextUtils.isEmpty(path)) { // 请求文件
					file = getFileFromServer(path, format, fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Shared across all calls: the download callback in getFileFromServer writes it, and that
	 * method reads it back as its result when the target file did not already exist.
	 */
	static File file;

	/**
	 * 本地不存在时从服务器下载文件
	 * @param url
	 * @param format
	 * @param fileName
	 * @return
	 */
	public static File getFileFromServer(String url, String format,
			String fileName) {
		String target = null;
		if ("jpg".equals(format)) {
			if (!TextUtils.isEmpty(url)) {
				String[] urlSplit = url.split("/");
				fileName = urlSplit[urlSplit.length - 1];
			}
			target = Environment.getExternalStorageDirectory() + File.separator
					+ "ucys" + File.separator + "images" + File.separator
					+ fileName;
		} else if ("amr".equals(format)) {
			if (!TextUtils.isEmpty(url)) {
				String[] urlSplit = url.split("/");
				fileName = urlSplit[urlSplit.length - 1];
			}
			target = Environment.getExternalStorageDirectory() + File.separator
					+ "ucys" + File.separator + "voices" + File.separator
					+ fileName;
		}

		// Any format other than jpg or amr leaves target null, and new File(null) throws
		// NullPointerException.
		File historyFile = new File(target);
		if (!historyFile.exists()) {
			if (http == null) {
				http = new HttpUtils(30 * 1000);
			}
			
			// The callback only records a successful, existing result in the static file field;
			// failures are ignored, so file keeps its previous value.
			http.download(HttpMethod.GET, url, target, null, true, true,
					new RequestCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							if (responseInfo.result.exists()) {
								file = responseInfo.result;
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}

					});

			// historyFile is replaced by the current value of the shared static field. That value
			// is null until some download's onSuccess has stored a file, and after that it holds
			// the last file stored.
			historyFile = file;
		}

		return historyFile;
	}

	/**
	 * 创建发送的EMMessage
	 * 
	 * @param messages
	 * @param tempChatUser
	 * @param toChatUsername
	 * @param myaccount
	 * @return
	 */
	public static synchronized boolean createSendEMMessageDB(
			List<EMMessage> messages, String tempChatUser,
			String toChatUsername, String myaccount) {
		if (messages != null && messages.size() > 0) {

			for (EMMessage message : messages) {
				if (message != null) {
					Type type = message.getType();
					EMMessage msg = null;
					if (Type.TXT == type) {
						msg = EMMessage.createSendMessage(Type.TXT);
						TextMessageBody txtBody = (TextMessageBody) message
								.getBody();
						TextMessageBody body = new TextMessageBody(
								txtBody.getMessage());
						msg.addBody(body);
					} else if (Type.IMAGE == type) {
						msg = EMMessage.createSendMessage(Type.IMAGE);

						ImageMessageBody imageBody = (ImageMessageBody) message
								.getBody();

						// Image bodies are copied field by field, keeping both the local and
						// remote URLs and secrets, so the copy refers to the same stored and
						// remote files.
						ImageMessageBody body = new ImageMessageBody();
						body.setFileName(imageBody.getFileName());
						body.setSecret(imageBody.getSecret());
						body.setLocalUrl(imageBody.getLocalUrl());
						body.setRemoteUrl(imageBody.getRemoteUrl());
						body.setThumbnailUrl(imageBody.getThumbnailUrl());
						body.setThumbnailSecret(imageBody.getThumbnailSecret());
						msg.addBody(body);
					} else if (Type.VOICE == type) {
						msg = EMMessage.createSendMessage(Type.VOICE);
						VoiceMessageBody voiceBody = (VoiceMessageBody) message
								.getBody();
						int voiceLength = voiceBody.getLength();
						String voiceUrl = voiceBody.getLocalUrl();

						// The copy is built from the old local path and length, then given the
						// remote URL, secret and file name. getLocalUrl must be non-null, because
						// new File rejects null.
						VoiceMessageBody body = new VoiceMessageBody(new File(
								voiceUrl), voiceLength);

						body.setRemoteUrl(voiceBody.getRemoteUrl());
						body.setSecret(voiceBody.getSecret());
						body.setFileName(voiceBody.getFileName());
						msg.addBody(body);
					}

					if (msg != null) {
						// orderId is read as an int with default 0, so a missing attribute becomes
						// 0.
						msg.setAttribute("orderId",
								message.getIntAttribute("orderId", 0));
						msg.setFrom(myaccount);
						msg.setReceipt(toChatUsername);
						msg.setMsgTime(message.getMsgTime());
						// A failed import is logged and the loop moves on, so one bad message
						// stops neither the remaining imports nor the conversation delete below.
						try {
							EMChatManager.getInstance()
									.importMessage(msg, true);
						} catch (Exception e) {
							Utils.log("datachat import temp data exception:"+e.toString());
						}
						
					}
				}
			}
			// 转换之后，删除暂时的会话。
			EMChatManager.getInstance().deleteConversation(tempChatUser);
			return true;
		}

		return false;
	}

	/**
	 * 消息导入功能实现
	 * 
	 * @param content
	 */
	public static void importEMmessage(String content, String to,
			String from, int orderId) {
		// Passes a null file; only content is used for a text message.
		generatorEMmessage(Type.TXT, to, from, orderId, content, null);
	}

	/**
	 * 消息导入功能实现
	 * 
	 * @param mUploadFile
	 */
	public static void importEMmessage(File mUploadFile, String to,
			String from, int orderId) {
		// Passes null content; only the file is used for an image message.
		generatorEMmessage(Type.IMAGE, to, from, orderId, null, mUploadFile);
	}

	/**
	 * Builds a send-type message, stamps it with the current time and orderId as an int, then
	 * imports it. A type other than IMAGE or TXT gets no body but is still imported.
	 */
	private static void generatorEMmessage(Type type, String to, String from,
			int orderId, String content, File genFile) {
		EMMessage msg = EMMessage.createSendMessage(type);
		if (Type.IMAGE == type) {
			ImageMessageBody body = new ImageMessageBody(genFile);
			msg.addBody(body);
		} else if (Type.TXT == type) {
			TextMessageBody body = new TextMessageBody(content);
			msg.addBody(body);
		}

		msg.setTo(to);
		msg.setFrom(from);
		msg.setAttribute("orderId", orderId);
		msg.setMsgTime(System.currentTimeMillis());
		Utils.log("执行消息导入功能：-------");
		EMChatManager.getInstance().importMessage(msg, true);
	}

	/**
	 * 导入小结数据
	 * 
	 * @param message
	 * @return
	 */
	public static EMMessage importOverTask(EMMessage message) {
		Utils.log("执行导入小结记录：importOverTask");
		EMMessage taskMessage = null;
		if (message != null) {
			taskMessage = EMMessage.createReceiveMessage(Type.TXT);
			TextMessageBody body = new TextMessageBody("");
			try {
				taskMessage.setAttribute("docAdvise",
						message.getStringAttribute("docAdvise", ""));
				taskMessage.setAttribute("docAnalyze",
						message.getStringAttribute("docAnalyze", ""));
				taskMessage.setAttribute("questionContent",
						message.getStringAttribute("questionContent", ""));
				taskMessage.setAttribute("contentImg",
						message.getStringAttribute("contentImg", ""));
				taskMessage.setAttribute("babyName",
						message.getStringAttribute("babyName", ""));
				taskMessage.setAttribute("babyVariety",
						message.getStringAttribute("babyVariety", ""));
				taskMessage.setAttribute("lastVaccinea",
						message.getStringAttribute("lastVaccinea", ""));
				taskMessage.setAttribute("lastOutinsecta",
						message.getStringAttribute("lastOutinsecta", ""));
				taskMessage.setAttribute("lastIninsecta",
						message.getStringAttribute("lastIninsecta", ""));
				taskMessage.setAttribute("lastNeedlea",
						message.getStringAttribute("lastNeedlea", ""));
				taskMessage.setAttribute("lastVaccine",
						message.getStringAttribute("lastVaccine", ""));
				taskMessage.setAttribute("lastOutinsect",
						message.getStringAttribute("lastOutinsect", ""));
				taskMessage.setAttribute("lastIninsect",
						message.getStringAttribute("lastIninsect", ""));
				taskMessage.setAttribute("lastNeedle",
						message.getStringAttribute("lastNeedle", ""));
				taskMessage.setAttribute("sterilization",
						message.getStringAttribute("sterilization", ""));
				taskMessage.setAttribute("babyBirthday",
						message.getStringAttribute("babyBirthday", ""));
				taskMessage.setAttribute("babyGender",
						message.getStringAttribute("babyGender", ""));
				taskMessage.setAttribute("recNumber",
						message.getStringAttribute("recNumber", ""));
				taskMessage.setAttribute("questionTime",
						message.getStringAttribute("questionTime", ""));
				taskMessage.setAttribute("questionCate",
						message.getStringAttribute("questionCate", ""));
				taskMessage.setAttribute("userId",
						message.getStringAttribute("userId", ""));
				taskMessage.setAttribute("push_msg_state",
						message.getIntAttribute("push_msg_state", 3));
				taskMessage.setAttribute("orderId",
						message.getIntAttribute("id", 0));
				taskMessage.setAttribute("task",
						message.getIntAttribute("id", 0));
				taskMessage.setAttribute(mOverTaskTag, 1);
				taskMessage.addBody(body);
				taskMessage.setFrom(message.getFrom());
				taskMessage.setTo(message.getTo());
				taskMessage.setMsgTime(message.getMsgTime());

				EMChatManager.getInstance().importMessage(taskMessage, true);
			} catch (Exception e) {

				Utils.log("import over task info failed");
			}

		}

		return taskMessage;
	}

	/**
	 * 由问题数据生成小结消息
	 * 
	 * @param context
	 * @param question
	 * @return
	 */
	public static EMMessage importOverTask(Context context, Question question) {
		Utils.log("执行导入小结记录(source-question)：importOverTask");
		EMMessage message = null;
		if (!TextUtils.isEmpty(question.getExt())) {
			message = EMMessage.createReceiveMessage(Type.TXT);
			TextMessageBody body = new TextMessageBody("");
			try {
				JSONObject extObj = new JSONObject(question.getExt());
				message.setAttribute("docAdvise",
						extObj.optString("docAdvise", ""));
				message.setAttribute("docAnalyze",
						extObj.optString("docAnalyze", ""));
				message.setAttribute("questionContent",
						extObj.optString("questionContent", ""));
				message.setAttribute("contentImg",
						extObj.optString("contentImg", ""));
				message.setAttribute("babyName",
						extObj.optString("babyName", ""));
				message.setAttribute("babyVariety",
						extObj.optString("babyVariety", ""));
				message.setAttribute("lastVaccinea",
						extObj.optString("lastVaccinea", ""));
				message.setAttribute("lastOutinsecta",
						extObj.optString("lastOutinsecta", ""));
				message.setAttribute("lastIninsecta",
						extObj.optString("lastIninsecta", ""));
				message.setAttribute("lastNeedlea",
						extObj.optString("lastNeedlea", ""));
				message.setAttribute("lastVaccine",
						extObj.optString("lastVaccine", ""));
				message.setAttribute("lastOutinsect",
						extObj.optString("lastOutinsect", ""));
				message.setAttribute("lastIninsect",
						extObj.optString("lastIninsect", ""));
				message.setAttribute("lastNeedle",
						extObj.optString("lastNeedle", ""));
				message.setAttribute("sterilization",
						extObj.optString("sterilization", ""));
				message.setAttribute("babyBirthday",
						extObj.optString("babyBirthday", ""));
				message.setAttribute("babyGender",
						extObj.optString("babyGender", ""));
				message.setAttribute("recNumber",
						extObj.optString("recNumber", ""));
				message.setAttribute("questionTime",
						extObj.optString("questionTime", ""));
				message.setAttribute("questionCate",
						extObj.optString("questionCate", ""));
				message.setAttribute("userId", extObj.optString("userId", ""));
				message.setAttribute("push_msg_state",extObj.optString("push_msg_state", ""));
 				message.setAttribute("orderId", extObj.optString("id",""));
				message.setAttribute("task", extObj.optString("id",""));
				message.setAttribute(mOverTaskTag, 1);
				message.addBody(body);
				message.setFrom(question.getEasemobld());
				message.setTo((String) SharedPreferencesUtil.getData(context,"easemob_name",""));
				// create_time must be a decimal millisecond string; otherwise parseLong throws,
				// the catch logs it, and the message is returned without its time set.
				message.setMsgTime(Long.parseLong(question.getCreate_time()));
			} catch (Exception e) {
				Utils.log("import over task info failed");
			}

		}

		return message;
	}

	/**
	 * 获取小结信息
	 * 
	 * @param emMessage
	 * @return
	 */
	public static String getOverTaskInfo(EMMessage emMessage) {
		Utils.log("执行ping小结记录：getOverTaskInfo");
		JSONObject quesObj = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("docAdvise", emMessage.getStringAttribute("docAdvise", ""));
			obj.put("docAnalyze",
					emMessage.getStringAttribute("docAnalyze", ""));
			obj.put("questionContent",
					emMessage.getStringAttribute("questionContent", ""));
			obj.put("contentImg",
					emMessage.getStringAttribute("contentImg", ""));
			obj.put("babyName", emMessage.getStringAttribute("babyName", ""));
			obj.put("babyVariety",
					emMessage.getStringAttribute("babyVariety", ""));
			obj.put("lastVaccinea",
					emMessage.getStringAttribute("lastVaccinea", ""));
			obj.put("lastOutinsecta",
					emMessage.getStringAttribute("lastOutinsecta", ""));
			obj.put("lastIninsecta",
					emMessage.getStringAttribute("lastIninsecta", ""));
			obj.put("lastNeedlea",
					emMessage.getStringAttribute("lastNeedlea", ""));
			obj.put("lastVaccine",
					emMessage.getStringAttribute("lastVaccine", ""));
			obj.put("lastOutinsect",
					emMessage.getStringAttribute("lastOutinsect", ""));
			obj.put("lastIninsect",
					emMessage.getStringAttribute("lastIninsect", ""));
			obj.put("lastNeedle",
					emMessage.getStringAttribute("lastNeedle", ""));
			obj.put("sterilization",
					emMessage.getStringAttribute("sterilization", ""));
			obj.put("babyBirthday",
					emMessage.getStringAttribute("babyBirthday", ""));
			obj.put("babyGender",
					emMessage.getStringAttribute("babyGender", ""));
			obj.put("recNumber", emMessage.getStringAttribute("recNumber", ""));
			obj.put("questionTime",
					emMessage.getStringAttribute("questionTime", ""));
			obj.put("questionCate",
					emMessage.getStringAttribute("questionCate", ""));
			obj.put("userId", emMessage.getStringAttribute("userId", ""));
			obj.put("push_msg_state",emMessage.getStringAttribute("push_msg_state", ""));
			obj.put("orderId", emMessage.getStringAttribute("id",""));
			obj.put("task", emMessage.getStringAttribute("id",""));
			// ext holds the inner object serialized as a string, not a nested JSON object.
			quesObj.put("ext", obj.toString());
			quesObj.put("easemobld", emMessage.getFrom());
			quesObj.put("doctor_id", emMessage.getFrom());
			quesObj.put("task_id", emMessage.getStringAttribute("id", ""));
			quesObj.put("create_time",emMessage.getMsgTime());
			quesObj.put("flag",emMessage.getMsgTime());
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.log("接收到透传消息：进行小结444444");
		}
		return quesObj == null ? "" : quesObj.toString();
	}

}
