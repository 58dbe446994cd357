/*
 * Shows one consultation task as a chat with its doctor. onCreate builds the task from intent
 * extras or, when a message-center bundle is present, from the local database, then initChat picks
 * the conversation and refresh fills the message list, the doctor's summary and the assess and
 * ask-again buttons. Until a doctor id is known, messages go to the conversation "temp_" plus the
 * task id. Sending, an assessment result and incoming messages or push commands for this chat all
 * end in refresh, so mTask, mMessages and mSummary are the state they share.
 */
package com.pelsatra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;
import com.pelsatra.app.entity.Question;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.tool.Maps;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.util.DataChatHelper;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊聊天：一个问题(任务)与医生的会话，显示问题、消息和医生小结，发送文字，评价医生或追问
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {
	/**
	 * Request code for the assessment screen; onActivityResult acts only on results carrying it.
	 */
	private static final int REQUEST_ASSESS = 1;
	/**
	 * Points at the live screen from onCreate until onDestroy clears it.
	 */
	public static ChatActivity activityInstance;

	@ViewInject(R.id.chat_title)
	private TextView mTitle;
	@ViewInject(R.id.chat_assess)
	private TextView mAssess;
	@ViewInject(R.id.chat_ask_again)
	private TextView mAskAgain;
	@ViewInject(R.id.chat_question)
	private TextView mQuestion;
	@ViewInject(R.id.chat_question_img)
	private ImageView mQuestionImg;
	@ViewInject(R.id.chat_list)
	private ListView mListView;
	@ViewInject(R.id.chat_summary)
	private TextView mSummaryView;
	@ViewInject(R.id.chat_et)
	private EditText mEditText;

	private Task mTask;
	/**
	 * Either the doctor id or "temp_" plus the task id; refresh, the title click and
	 * afterNewMsgReceive all key off this value or its "temp_" prefix.
	 */
	private String toChatUsername;
	/**
	 * Compared with each message's sender in MsgAdapter to put the user's own messages on the
	 * right.
	 */
	private String mMyName;
	/**
	 * Set by DataChatHelper.importOverTask in onCreate, then replaced by refresh whenever a task
	 * message carries mOverTaskTag equal to 1; if several do, the last one wins.
	 */
	private EMMessage mSummary;// 医生小结
	/**
	 * Rebuilt from scratch on every refresh; MsgAdapter reads it directly.
	 */
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private MsgAdapter mAdapter = new MsgAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		mMyName = (String) SharedPreferencesUtil.getData(this, "easemob_name", "");
		Intent intent = getIntent();
		mTask = (Task) intent.getSerializableExtra("task");
		Question question = (Question) intent.getSerializableExtra("question");
		Bundle msgCenter = intent.getBundleExtra("msgCenter");
		// parseInt throws if the bundle's task_id is missing or not numeric.
		if (msgCenter != null) {// 来自消息中心：任务取本地数据库中的
			int taskId = Integer.parseInt(msgCenter.getString("task_id"));
			// findTask returns null both when no row matches and on a database error; either way a
			// bare Task with only the id stands in.
			mTask = findTask(taskId);
			if (mTask == null) {
				mTask = new Task();
				mTask.setTask_id(taskId);
			}
			// The bundle's doctor id only fills an empty one, so a stored doctor id is kept.
			if (TextUtils.isEmpty(mTask.getDoctor_id())) {
				mTask.setDoctor_id(msgCenter.getString("doctor_id"));
			}
			// The question from the extras is replaced here; an empty json string gives null, so
			// no summary is imported.
			question = overTaskQuestion(msgCenter.getString("question"));
		}
		if (question != null) {
			mSummary = DataChatHelper.importOverTask(this, question);
		}
		// The adapter must be attached before initChat, because refresh notifies it and scrolls
		// the list.
		mListView.setAdapter(mAdapter);
		initChat();

		// The question text falls back to the summary's questionContent when the task has none,
		// giving "" if neither exists.
		String content = mTask.getQuestion_content();
		if (TextUtils.isEmpty(content) && mSummary != null) {
			content = mSummary.getStringAttribute("questionContent", "");
		}
		mQuestion.setText("问题：" + content);
		String img = intent.getStringExtra("task_img_path");
		if (!TextUtils.isEmpty(img)) {
			img = "file://" + img;
		} else if (mSummary != null) {
			img = mSummary.getStringAttribute("contentImg", "");
		}
		if (!TextUtils.isEmpty(img)) {
			mQuestionImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(img, mQuestionImg);
		}
	}

	@Override
	protected void onDestroy() {
		activityInstance = null;
		super.onDestroy();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	/** 消息中心带来的小结json(DataChatHelper.getOverTaskInfo)转成问题 */
	private Question overTaskQuestion(String json) {
		// Empty input gives null; a malformed string still returns a Question, left unfilled by
		// the failed parse.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		Question question = new Question();
		try {
			JSONObject obj = new JSONObject(json);
			question.setExt(obj.optString("ext"));
			question.setEasemobld(obj.optString("easemobld"));
			question.setCreate_time(obj.optString("create_time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return question;
	}

	/**
	 * Opens uchong.db under the app's files directory and returns the first Task whose task_id
	 * matches, closing the database in every case.
	 */
	private Task findTask(int taskId) {
		DbUtils db = DbUtils.create(this, getFilesDir() + "/uchong/", "uchong.db");
		try {
			return db.findFirst(Selector.from(Task.class).where("task_id", "=", taskId));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		} finally {
			db.close();
		}
	}

	/** 医生接单前消息发往临时会话"temp_任务id"，接单后移入医生的会话 */
	private void initChat() {
		String temp = "temp_" + mTask.getTask_id();
		toChatUsername = TextUtils.isEmpty(mTask.getDoctor_id()) ? temp : mTask.getDoctor_id();
		// Runs on each initChat, including after a push command assigns a doctor, handing the
		// temporary conversation's messages and both names to
		// DataChatHelper.createSendEMMessageDB.
		if (!temp.equals(toChatUsername)) {
			DataChatHelper.createSendEMMessageDB(EMChatManager.getInstance().getConversation(temp)
					.getAllMessages(), temp, toChatUsername, mMyName);
		}
		mTitle.setText(TextUtils.isEmpty(mTask.getDoctor_name()) ? "等待医生接单" : mTask.getDoctor_name());
		refresh();
	}

	/** 取出本任务的消息并标记为已读 */
	private void refresh() {
		// The unread count is reset for the whole conversation, not just this task's messages.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		int taskId = mTask.getTask_id();
		mMessages.clear();
		for (EMMessage msg : conversation.getAllMessages()) {
			// A message belongs to this task when its orderId or id attribute equals the task id;
			// with task 57, a message with orderId 57 is kept and one with orderId 12 and no id is
			// skipped.
			if (msg.getIntAttribute("orderId", -1) != taskId && msg.getIntAttribute("id", -1) != taskId) {
				continue;
			}
			msg.setUnread(false);
			// The summary message is split out of the list and shown in its own view instead.
			if (msg.getIntAttribute(DataChatHelper.mOverTaskTag, 0) == 1) {
				mSummary = msg;
			} else {
				mMessages.add(msg);
			}
		}
		new MsgDao(this).refreshMsgUnread(1, taskId);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the last message.
		mListView.setSelection(mMessages.size() - 1);
		// Once a summary exists its view stays visible; nothing here hides it again.
		if (mSummary != null) {
			mSummaryView.setVisibility(View.VISIBLE);
			mSummaryView.setText("医生小结\n病情分析：" + mSummary.getStringAttribute("docAnalyze", "")
					+ "\n医生建议：" + mSummary.getStringAttribute("docAdvise", ""));
		}
		// flag: 1 提问中, 2 已评价, 4 已小结, 0 已小结且已评价
		String flag = mTask.getFlag();
		boolean hasDoctor = !toChatUsername.startsWith("temp_");
		// With a doctor, flag "4" shows both buttons, "1" only assess, "0" only ask-again, and "2"
		// neither; without a doctor both are hidden.
		mAssess.setVisibility(hasDoctor && ("1".equals(flag) || "4".equals(flag)) ? View.VISIBLE : View.GONE);
		mAskAgain.setVisibility(hasDoctor && ("4".equals(flag) || "0".equals(flag)) ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.chat_back, R.id.chat_title, R.id.chat_assess, R.id.chat_ask_again, R.id.chat_send })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_back:
			back();
			break;
		case R.id.chat_title:// 医生主页，返回时回到这里
			// Only after a doctor is assigned; Constan.from and Constan.to are set before
			// MainActivity starts with the task.
			if (!toChatUsername.startsWith("temp_")) {
				Constan.from = "fromChat";
				Constan.to = "DoctorMsg";
				startActivity(new Intent(this, MainActivity.class).putExtra("task", mTask));
			}
			break;
		case R.id.chat_assess:
			Constan.to = "Asses";
			// The result returns to onActivityResult under REQUEST_ASSESS.
			startActivityForResult(new Intent(this, MainActivity.class).putExtra("task", mTask), REQUEST_ASSESS);
			break;
		case R.id.chat_ask_again:
			// Carries the doctor's details and questionCate "re_question" to MainActivity;
			// CLEAR_TOP plus finish closes this chat.
			Bundle bundle = new Bundle();
			bundle.putString("easemobId", mTask.getDoctor_id());
			bundle.putString("doctor_name", mTask.getDoctor_name());
			bundle.putString("doctor_img", mTask.getImg_name());
			bundle.putString("doctor_hospital", mTask.getDoctor_hospital());
			bundle.putString("questionCate", "re_question");
			bundle.putString("doctor_goods", mTask.getDoctor_tags());
			Constan.fromToChat = "askRepeat";
			startActivity(new Intent(this, MainActivity.class).putExtra("askRepeat", bundle)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
		case R.id.chat_send:
			String content = mEditText.getText().toString();
			// Blank input is ignored; the orderId attribute set below is what lets refresh match
			// the new message to this task.
			if (!TextUtils.isEmpty(content)) {
				EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
				msg.addBody(new TextMessageBody(content));
				msg.setReceipt(toChatUsername);
				msg.setAttribute("orderId", mTask.getTask_id());
				send(msg);
				// The input is cleared right away, before the send callback reports success or
				// failure.
				mEditText.setText("");
			}
			break;
		}
	}

	private void send(EMMessage msg) {
		// Both callbacks go through runOnUiThread, whatever thread they arrive on, since refresh
		// and showToast touch views.
		EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// The sent message appears in the list only here, after success, when the
						// conversation is read again.
						refresh();
					}
				});
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("发送失败：" + message);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back button.
		back();
	}

	private void back() {
		// Constan.to is set to "MyQuestion" on both branches below.
		Constan.to = "MyQuestion";
		String cate = mTask.getQuestionCate();
		// Opened from "uChong" with a non-empty category other than free_question, the Maps flag
		// is left and MainActivity is not restarted; every other case restarts MainActivity with
		// CLEAR_TOP.
		if ("uChong".equals(Constan.fromToChat) && !TextUtils.isEmpty(cate) && !"free_question".equals(cate)) {
			// 定向提问的AskFragment见到此标记后自行退出
			Maps.put("back", "ChatActivity");
		} else {
			startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}

	/** AssessFragment评价成功后带回更新的任务和待发送的评价消息 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request, a cancelled result or a missing intent is ignored.
		if (requestCode == REQUEST_ASSESS && resultCode == RESULT_OK && data != null) {
			Task task = (Task) data.getSerializableExtra("task");
			if (task != null) {
				mTask = task;
				// The updated task is written back to the local database so a later findTask sees
				// the new state.
				DbUtils db = DbUtils.create(this, getFilesDir() + "/uchong/", "uchong.db");
				try {
					db.update(mTask);
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
			// The returned assessment message is sent like a typed one, and the list is refreshed
			// now and again when that send succeeds.
			EMMessage assess = data.getParcelableExtra("assessMessage");
			if (assess != null) {
				send(assess);
			}
			refresh();
		}
	}

	@Override
	protected void afterNewMsgReceive() {
		// message is inherited from BaseActivity; only messages from the current chat partner
		// refresh this screen, and the rest go to the base handling.
		if (message != null && toChatUsername.equals(message.getFrom())) {
			refresh();
		} else {
			super.afterNewMsgReceive();
		}
	}

	/** 医生接单(2)或小结(3)：BaseActivity已更新本地任务，这里换上新任务并导入小结 */
	@Override
	protected void afterCmdReceive() {
		// The base handler runs first; the inherited task field is read afterwards.
		super.afterCmdReceive();
		int state = message.getIntAttribute("push_msg_state", 0);
		// The task id key depends on state: state 2 reads question_id, any other state reads id.
		// With state 2, question_id 57 and mTask 57, the task is swapped and initChat now finds
		// the doctor id.
		int taskId = message.getIntAttribute(state == 2 ? "question_id" : "id", -1);
		if ((state == 2 || state == 3) && taskId == mTask.getTask_id()) {
			if (task != null) {
				mTask = task;
			}
			// Only state 3 imports a summary from the command message before initChat refreshes.
			if (state == 3) {
				DataChatHelper.importOverTask(message);
			}
			initChat();
		}
	}

	/**
	 * Binds mMessages to rows with no view holder, looking up the text view on each bind.
	 */
	private class MsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_chat_msg, parent, false);
			}
			EMMessage msg = mMessages.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.item_chat_msg_tv);
			// Alignment, background and text colour are all set on every bind so a recycled row
			// drops the previous sender's style.
			boolean own = mMyName.equals(msg.getFrom());// 自己发的靠右
			((LinearLayout) convertView).setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
			text.setBackgroundColor(getResources().getColor(own ? R.color.blue : R.color.white));
			text.setTextColor(getResources().getColor(own ? R.color.white : R.color.text));
			// Text bodies show their message; images show the picture string, and any other type
			// shows the voice string.
			if (msg.getType() == EMMessage.Type.TXT) {
				text.setText(((TextMessageBody) msg.getBody()).getMessage());
			} else if (msg.getType() == EMMessage.Type.IMAGE) {
				text.setText(R.string.picture);
			} else {
				text.setText(R.string.voice);
			}
			return convertView;
		}
	}
}
