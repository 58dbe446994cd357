/*
 * Drives the chat with a doctor through Robolectric. Each test first asks a question from the main
 * activity and opens the chat activity from the intent that was started. It then sends a user
 * message and feeds three incoming messages into the chat manager: a take-over command, a text
 * reply and a summary command. askAndGetSummary sets the shared fields chat and taskId, which
 * receive, chatText and messages read, so it has to run first. Later steps follow the intents the
 * chat starts, into the assessment screen or the ask-again payment screen, and check the backend
 * state through direct posts.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.dialog.MyDialog;
import com.pelsatra.app.entity.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the chat with the doctor: conversation, summary, assessing the doctor, asking again with a coupon. */
public class ChatTest extends AppTest {
	/**
	 * Sender of every simulated incoming message, and the doctor id expected on the follow-up
	 * task. The backend task query expects the same number without the prefix.
	 */
	private static final String DOCTOR = "doctor_13900000001";
	/**
	 * Set by askAndGetSummary; every helper that reads the chat screen needs it.
	 */
	private ChatActivity chat;
	/**
	 * Question id taken from the Task extra. Each simulated doctor message carries it, under the
	 * key its type uses: question_id, orderId or id.
	 */
	private int taskId;

	@Test
	public void conversationSummaryAndAssessment() throws Exception {
		// Leaves two rows in the chat list, the user's message and the doctor's reply. The summary
		// command adds no row; it fills the summary view.
		askAndGetSummary("13700000091");
		assertEquals("医生小结\n病情分析：急性肠胃炎\n医生建议：清淡饮食", chatText(R.id.chat_summary));
		assertEquals(List.of("今天还吐了一次", "先禁食十二小时"), messages());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_assess).getVisibility());

		// The assess button only starts an activity. Its intent is used to build a fresh
		// MainActivity, because started activities are not launched on their own here.
		chat.findViewById(R.id.chat_assess).performClick();
		Intent assessIntent = shadowOf(chat).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, assessIntent).setup().get();
		assertEquals("AssessFragment", fragment().getClass().getSimpleName());
		assertEquals("张明", text(R.id.layout_doctor_name));
		// Committing before a satisfaction score is picked is refused with a toast, so the score
		// tap must come before the second commit.
		tap(R.id.head_commit_tv);
		assertEquals("请对医生满意度进行打分", toast());
		tap(R.id.satis_img);
		type(R.id.fragment_assess_userassess, "很耐心");
		tap(R.id.head_commit_tv);
		waitUntil("assessed", () -> main.isFinishing());
		assertEquals("评价成功", toast());

		// Hands the assessment screen's result code and intent back to the chat as an activity
		// result. This adds the third chat row and hides the assess button.
		shadowOf(chat).receiveResult(assessIntent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		assertEquals("评价：满意(很耐心)", messages().get(2));
		assertEquals(View.GONE, chat.findViewById(R.id.chat_assess).getVisibility());
		// Reads the stored comment back from the backend; the tapped satisfaction score is stored
		// as the string 85.
		JSONObject comment = json(post("PetMedical/pet/DoctorcommentList.do", "{\"id\":\"13900000001\"}"))
				.getJSONObject("data").getJSONArray("comment").getJSONObject(0);
		assertEquals("很耐心", comment.getString("contents"));
		assertEquals("85", comment.getString("all_star"));
	}

	@Test
	public void askAgainIsPaidWithACoupon() throws Exception {
		String phone = "13700000092";
		askAndGetSummary(phone);
		// Claims coupon prefId 1 before the pay screen opens, so the ask-again order finds a
		// consultation coupon.
		post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + phone + "\",\"prefId\":1}");
		openAskAgain();
		// The coupon covers the whole price, so the total drops to zero once the coupon list has
		// loaded.
		waitUntil("coupon", () -> text(R.id.func_total_sum).equals("￥0.0"));
		assertEquals("针对问诊5元优惠券（还有1张可用）", text(R.id.order_pay_price_tv));
		tap(R.id.lay_func_tv);
		// Payment is complete when a MyDialog is showing; by then the used-coupon query already
		// counts one.
		waitUntil("paid", () -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, coupons(phone, "1"));
		// Idling a second runs the delayed step that moves from the dialog to the ask screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("AskFragment", fragment().getClass().getSimpleName());
		assertEquals("向张明提问", text(R.id.head_title_tv));

		waitUntil("pet", () -> !text(R.id.ask_pickvet_et).equals("添加宠物"));
		type(R.id.ask_et, "吃药以后好多了，还要继续吃吗");
		waitUntil("submit enabled", () -> view(R.id.head_commit_tv).isClickable());
		tap(R.id.head_commit_tv);
		// peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
		waitUntil("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
		Task task = (Task) shadowOf(main).getNextStartedActivity().getSerializableExtra("task");
		assertEquals(DOCTOR, task.getDoctor_id());
		// The first task returned must be the new follow-up: same task id, marked as a repeat
		// visit, addressed to the doctor's phone number.
		JSONObject q = json(post("uvet/mine/mine_getMyTasks.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\"}")).getJSONArray("myTasks").getJSONObject(0);
		assertEquals(task.getTask_id(), q.getInt("task_id"));
		assertEquals("复诊", q.getString("questionType"));
		assertEquals("13900000001", q.getString("phone_num"));
	}

	@Test
	public void askAgainWithoutCouponIsRefused() throws Exception {
		String phone = "13700000093";
		askAndGetSummary(phone);
		openAskAgain();
		// No coupon was claimed here, so the coupon line reports none and the pay button stays
		// disabled.
		waitUntil("coupons", () -> text(R.id.order_pay_price_tv).equals("没有可用优惠券"));
		assertFalse(view(R.id.lay_func_tv).isEnabled());
		// With no coupon, tapping the coupon row only shows a toast. The box stays unchecked and
		// the pay screen stays.
		tap(R.id.order_pay_coupon);
		assertEquals("您暂时没有问诊券，不能针对问诊", toast());
		assertFalse(((CheckBox) view(R.id.order_pay_coupon_cbox)).isChecked());
		assertEquals("OrderPayFragment", fragment().getClass().getSimpleName());
	}

	/** Asks through the app, writes in the chat, then the doctor takes the question, replies and sums up. */
	private void askAndGetSummary(String phone) {
		startLoggedIn(phone);
		// Creates a pet for this user before the ask screen opens. The half-second idle runs
		// delayed main-looper tasks before the tab tap.
		post("uvet/mine/mine_saveFastMyBabys.action", "{\"user_id\":\"" + phone + "\",\"baby_name\":\"旺财\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_consult);
		// The ask screen preselects the pet once its list loads. Submit becomes clickable only
		// after text is typed.
		waitUntil("pet", () -> text(R.id.ask_pickvet_et).equals("旺财"));
		type(R.id.ask_et, "狗狗拉肚子两天了");
		waitUntil("submit enabled", () -> view(R.id.head_commit_tv).isClickable());
		tap(R.id.head_commit_tv);
		waitUntil("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The task id is read before the chat activity is built, so the simulated messages can
		// name the question.
		taskId = ((Task) intent.getSerializableExtra("task")).getTask_id();
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();

		((TextView) chat.findViewById(R.id.chat_et)).setText("今天还吐了一次");
		chat.findViewById(R.id.chat_send).performClick();
		// Idling flushes the send, so the adapter holds the message before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("今天还吐了一次"), messages());

		EMMessage take = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		take.setFrom(DOCTOR);
		// State 2 marks the doctor taking the question; the chat then shows the doctor's name in
		// its title.
		take.setAttribute("push_msg_state", 2);
		take.setAttribute("question_id", taskId);
		take.setAttribute("doctor_id", DOCTOR);
		take.setAttribute("doctor_name", "张明");
		take.setAttribute("doctor_img", "");
		take.setAttribute("hospital_name", "杭州西湖宠物医院");
		take.setAttribute("goodname", "内科,皮肤科");
		receive(take);
		assertEquals("张明", chatText(R.id.chat_title));

		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom(DOCTOR);
		// A plain text reply tied to the question by orderId; it becomes the second chat row.
		reply.setAttribute("orderId", taskId);
		reply.addBody(new TextMessageBody("先禁食十二小时"));
		receive(reply);

		EMMessage summary = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		summary.setFrom(DOCTOR);
		// State 3 carries the analysis and advice fields and makes the ask-again button visible.
		summary.setAttribute("push_msg_state", 3);
		summary.setAttribute("id", taskId);
		summary.setAttribute("docAnalyze", "急性肠胃炎");
		summary.setAttribute("docAdvise", "清淡饮食");
		receive(summary);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_ask_again).getVisibility());
	}

	private void openAskAgain() {
		chat.findViewById(R.id.chat_ask_again).performClick();
		// Ask-again finishes the chat and starts MainActivity on the pay screen for the same
		// doctor.
		assertTrue(chat.isFinishing());
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("OrderPayFragment", fragment().getClass().getSimpleName());
		assertEquals("张明", text(R.id.layout_doctor_name));
	}

	private void receive(EMMessage message) {
		// Delivers the message as an incoming one, then idles the main looper so UI updates land
		// before assertions.
		EMChatManager.getInstance().receiveMessage(chat, message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String chatText(int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}

	private List<String> messages() {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Builds each row from the adapter with no convertView instead of reading laid-out
		// children, so rows not on screen are included too.
		for (int i = 0; i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.item_chat_msg_tv)).getText().toString());
		return texts;
	}

	private int coupons(String phone, String used) {
		// Counts consultation coupons (type 0) with the given used flag, "1" meaning used. Only
		// the first page of 15 is read.
		return json(post("PetMedical/user/queryMyActicityList.do", "{\"mobileNum\":\"" + phone + "\",\"type\":\"0\",\"isUsed\":\""
				+ used + "\",\"currentPage\":1,\"pageSize\":15}")).optJSONArray("data").length();
	}

	@Test
	public void leavingRightAfterPayingWithACouponDoesNotCrash() throws Exception {
		String phone = "13700000094";
		askAndGetSummary(phone);
		post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + phone + "\",\"prefId\":1}");
		chat.findViewById(R.id.chat_ask_again).performClick();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		main = controller.get();
		assertEquals("OrderPayFragment", fragment().getClass().getSimpleName());
		waitUntil("coupon", () -> text(R.id.func_total_sum).equals("￥0.0"));
		tap(R.id.lay_func_tv);
		waitUntil("paid", () -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
		// The activity goes through pause, stop and destroy right after payment, before the
		// delayed step runs. The following idle then runs that step against the destroyed
		// activity, and the coupon must still count as used.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, coupons(phone, "1"));
	}
}
