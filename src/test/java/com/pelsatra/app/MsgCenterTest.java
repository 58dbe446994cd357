/*
 * Drives the message centre in the sliding menu: three messages go to the chat manager, then the
 * test checks the header badge, the row order, removal by a sideways drag, and where a tapped row
 * leads by its kind. receive() hands a message over and drains the main looper, rows() renders
 * each adapter item as title and content, and drag() sends a raw touch gesture. A second test
 * stores a bean with no message id and reads it back by recipient.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.entity.MsgCenterBean;
import com.pelsatra.chatuidemo.db.MsgDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the message centre in the right sliding menu: unread badge, list, swipe to delete, open by kind. */
public class MsgCenterTest extends AppTest {
	private static final String DOCTOR = "doctor_13900000001";
	/**
	 * Base time for all messages; offsets of 0, 1000, 2000 and 3000 ms set their order.
	 */
	private final long t0 = System.currentTimeMillis();

	@Test
	public void messagesCountListSwipeAwayAndOpenByKind() {
		startLoggedIn("13700000101");
		home();
		assertEquals(View.GONE, view(R.id.head_right2_tv).getVisibility());
		receive(notice(7, "优惠券到账", "您获得一张问诊券", 0));
		receive(notice(8, "活动通知", "新活动开始了", 1000));
		EMMessage take = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
		take.setFrom(DOCTOR);
		take.setMsgTime(t0 + 2000);
		take.setAttribute("push_msg_state", 2);
		take.setAttribute("question_id", 321);
		take.setAttribute("doctor_name", "张明");
		receive(take);
		// The badge stays hidden until messages arrive, then shows how many came.
		assertEquals(View.VISIBLE, view(R.id.head_right2_tv).getVisibility());
		assertEquals("3", text(R.id.head_right2_tv));

		tap(R.id.head_msgcenter_iv);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		// Latest first: the command at t0 + 2000, then the notices at + 1000 and + 0.
		assertEquals(List.of("医生抢单：正在为您解答", "活动通知：新活动开始了", "优惠券到账：您获得一张问诊券"), rows());
		ListView list = view(R.id.msgcenter_lv);
		View row = list.getChildAt(1);
		int y = row.getTop() + row.getHeight() / 2;
		// Drags right by half the list width, say 240 px on a 480 px list, across the second row,
		// which removes the activity notice.
		drag(list, 10, y, list.getWidth() / 2);
		assertEquals(List.of("医生抢单：正在为您解答", "优惠券到账：您获得一张问诊券"), rows());

		// Position 1 is now the coupon notice; the looper is drained so the fragment swap has
		// happened before it is checked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MydiscountFragment", fragment().getClass().getSimpleName());

		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom(DOCTOR);
		reply.setMsgTime(t0 + 3000);
		reply.setAttribute("orderId", 321);
		reply.addBody(new TextMessageBody("请描述一下症状"));
		receive(reply);
		// The badge now reads 1, for the reply alone.
		assertEquals("1", text(R.id.head_right2_tv));

		home();
		tap(R.id.head_msgcenter_iv);
		// The reply row stands where the order-taking row was.
		assertEquals(List.of("医生回复：请描述一下症状", "优惠券到账：您获得一张问诊券"), rows());
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		Bundle question = chat.getBundleExtra("msgCenter");
		assertEquals(DOCTOR, question.getString("doctor_id"));
		// The int attribute 321 comes back as the string task_id in the chat intent's msgCenter
		// bundle.
		assertEquals("321", question.getString("task_id"));
	}

	/**
	 * A system notice from admin: the title and content attributes make the row text, and the
	 * content is also the body.
	 */
	private EMMessage notice(int id, String title, String content, long after) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom("admin");
		m.setMsgTime(t0 + after);
		m.addBody(new TextMessageBody(content));
		m.setAttribute("type", "系统消息");
		m.setAttribute("title", title);
		m.setAttribute("code", "1");
		m.setAttribute("id", id);
		m.setAttribute("content", content);
		return m;
	}

	private void home() {
		// Lets main-thread work delayed by up to 500 ms run before the home tab is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(R.id.bottom_bar_uchong);
	}

	private void receive(EMMessage message) {
		EMChatManager.getInstance().receiveMessage(main, message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> rows() {
		ListView list = view(R.id.msgcenter_lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is rendered with no recycled view, so rows off the screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.item_msgcenter_title)).getText() + "："
					+ ((TextView) row.findViewById(R.id.item_msgcenter_content)).getText());
		}
		return rows;
	}

	private static void drag(View v, int x, int y, int dx) {
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 50 ms apart, along x only; draining the looper runs whatever the
		// gesture posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void entryWithoutMessageIdIsSaved() {
		MsgCenterBean bean = new MsgCenterBean();
		bean.setTitle("活动通知");
		bean.setContent("新活动开始了");
		bean.setTo("user_13700000102");
		MsgDao dao = new MsgDao(RuntimeEnvironment.getApplication());
		// No message id is set, yet the bean must be stored and then found under its recipient.
		dao.saveMessageListByID(bean);
		assertEquals("新活动开始了", dao.queryMessageList("user_13700000102").get(0).getContent());
	}
}
