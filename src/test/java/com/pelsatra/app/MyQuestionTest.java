/*
 * Checks the my-questions screen against the test backend: a pet, questions and a rating are
 * posted directly, then the list is read, refreshed by pulling down, trimmed by swipe-to-delete,
 * and one row is opened into the chat and back. rows() renders every data row as content, state
 * and doctor, checking each time stamp on the way, and ask() posts a question for the phone field.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: my questions: the list, pull to refresh, deleting by swipe, opening the chat and back. */
public class MyQuestionTest extends AppTest {
	/**
	 * JUnit makes a new instance for each test, so the change in noQuestionsYet does not reach the
	 * other test.
	 */
	private String phone = "13700000081";

	@Test
	public void listDeleteAndOpenTheChat() throws Exception {
		startLoggedIn(phone);
		int pet = json(post("uvet/mine/mine_saveFastMyBabys.action", "{\"user_id\":\"" + phone + "\",\"baby_name\":\"咪咪\"}"))
				.getInt("babyId");
		// With no doctor the question stays unresolved; the second one gets a doctor and is then
		// rated, which shows it as assessed.
		int open = ask(pet, "猫咪一直打喷嚏", "");
		int assessed = ask(pet, "狗狗掉毛很严重", "13900000001");
		post("PetMedical/pet/saveDocComment.do", "{\"doctor_id\":\"13900000001\",\"user_id\":\"" + phone
				+ "\",\"task_id\":" + assessed + ",\"all_star\":100,\"contents\":\"好\",\"docmessage\":\"\"}");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_myquestion_v);
		assertEquals("MyQuestionFragment", fragment().getClass().getSimpleName());
		waitUntil("questions", () -> rows().size() == 2);
		// Newest first; an unassigned question has an empty doctor, hence the trailing space.
		assertEquals(List.of("狗狗掉毛很严重 已评价 张明", "猫咪一直打喷嚏 未解决 "), rows());

		// Posted after the list has loaded, so it shows only after the pull-down below, 400 px
		// down from near the list's top.
		int third = ask(pet, "兔子不爱吃草", "");
		ListView list = view(R.id.myquestion_lv);
		drag(list, 0, 5, 0, 400);
		waitUntil("refreshed", () -> rows().size() == 3);
		assertEquals("兔子不爱吃草 未解决 ", rows().get(0));

		// Row 0 is the new, unresolved question and is refused; row 1 is the rated one and goes,
		// leaving two rows here and on the backend.
		swipeAndDelete(0);
		assertEquals("问题未解决:不能删除", toast());
		swipeAndDelete(1);
		waitUntil("deleted", () -> rows().size() == 2);
		assertEquals("删除成功", toast());
		assertEquals(List.of("兔子不爱吃草 未解决 ", "猫咪一直打喷嚏 未解决 "), rows());
		assertEquals(2, json(post("uvet/mine/mine_getMyTasks.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\"}")).getJSONArray("myTasks").length());

		// The refresh header is position 0, so position 2 is the second data row, the first open
		// question.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Task task = (Task) intent.getSerializableExtra("task");
		assertEquals(open, task.getTask_id());
		// A question with no doctor carries temp_ plus its own id as the doctor id.
		assertEquals("temp_" + open, task.getDoctor_id());
		// Robolectric only records the started activity, so the chat is built from its intent
		// here.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("问题：猫咪一直打喷嚏", ((TextView) chat.findViewById(R.id.chat_question)).getText().toString());
		chat.findViewById(R.id.chat_back).performClick();
		// The back button starts the main activity again; main is replaced by that new instance so
		// the helpers act on it, and it should reopen my questions.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("MyQuestionFragment", fragment().getClass().getSimpleName());
		assertEquals(third, json(post("uvet/mine/mine_getMyTasks.action", "{\"user_id\":\"" + phone
				+ "\",\"authorization\":\"" + pref("authorization", "") + "\"}")).getJSONArray("myTasks").getJSONObject(0).getInt("task_id"));
	}

	@Test
	public void noQuestionsYet() {
		phone = "13700000082";
		startLoggedIn(phone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_history);
		assertEquals("MyQuestionFragment", fragment().getClass().getSimpleName());
		// Reached from the home tab's history entry; with no questions a toast says so and the
		// list stays empty.
		waitUntil("answer", () -> "您还没有提问".equals(toast()));
		assertEquals(0, rows().size());
	}

	private int ask(int pet, String text, String doctor) {
		return json(post("PetMedical/question/insertQuestion.do", "{\"userId\":\"" + phone + "\",\"babyId\":" + pet
				+ ",\"questionContent\":\"" + text + "\",\"doctorPhone\":\"" + doctor + "\"}")).optJSONObject("data").optInt("questionId");
	}

	/** Content, state and doctor of each row the list shows. */
	private List<String> rows() {
		ListView list = view(R.id.myquestion_lv);
		// Unwrapping skips the refresh header, so index 0 is the first question.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(textOf(row, R.id.item_question_content) + " " + textOf(row, R.id.item_question_state) + " "
					+ textOf(row, R.id.item_question_doctor));
			// Each time must be a four-digit year, month and day, then hours and minutes, with
			// nothing more.
			assertTrue(textOf(row, R.id.item_question_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		}
		return rows;
	}

	private static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Swipes the row to the left and taps the "删除" its menu shows (the refresh header is the list's first row). */
	private void swipeAndDelete(int position) {
		ListView list = view(R.id.myquestion_lv);
		// Child indexes count the header and only visible rows: position 1 with the first visible
		// at 0 is child 2.
		ViewGroup row = (ViewGroup) list.getChildAt(position + 1 - list.getFirstVisiblePosition());
		int y = row.getTop() + row.getHeight() / 2;
		// Starts 20 px from the right edge and moves 400 px left, which opens the row's menu; its
		// delete button is the row's second child.
		drag(list, list.getWidth() - 20, y, -400, 0);
		assertEquals("删除", ((TextView) row.getChildAt(1)).getText().toString());
		row.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View v, int x, int y, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
