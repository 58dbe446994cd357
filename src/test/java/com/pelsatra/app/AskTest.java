/*
 * Logs a new phone in, adds its pets straight through the backend, then fills the ask form as a
 * user would: pet popup, type popup, gallery photo and question text. The sent question is read
 * back from the backend's task list, and the chat it opens is started from the captured intent.
 * The other cases keep the form on screen when the text is refused, the pet is gone on the
 * backend, or the server can't be reached.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.activity.ChatActivity;
import com.pelsatra.app.entity.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: ask a question (pet, type, text, photo) through insertQuestion.do, which opens the chat. */
public class AskTest extends AppTest {
	@Test
	public void questionWithTypeAndPhotoIsSentAndOpensTheChat() throws Exception {
		String phone = "13700000071";
		startLoggedIn(phone);
		addPet(phone, "旺财");
		addPet(phone, "豆豆");
		openAsk("旺财");
		tap(R.id.ask_pickvet_v);
		ListView pets = (ListView) popup().findViewById(R.id.popone_lv);
		// Two pets were added, yet the popup holds three rows; clicking position 1 puts 豆豆 in the
		// field.
		assertEquals(3, pets.getCount());
		pets.performItemClick(pets.getChildAt(1), 1, 1);
		assertEquals("豆豆", text(R.id.ask_pickvet_et));

		type(R.id.ask_et, "狗狗三天不吃东西了");
		tap(R.id.ask_perfect_type);
		// The button with id pop_camera in this popup is the one that sets the type checked below.
		popup().findViewById(R.id.pop_camera).performClick();
		assertEquals("营养", text(R.id.ask_info_type));

		tap(R.id.ask_perfect_camera);
		// Item 1 of the photo dialog starts a gallery pick, which is captured below instead of
		// reaching a gallery.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		// The picture is written before receiveResult hands its URI back, so the form finds a real
		// file to show.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, view(R.id.ask_info_img).getVisibility());

		waitUntil("submit enabled", () -> view(R.id.head_commit_tv).isClickable());
		tap(R.id.head_commit_tv);
		waitUntil("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// The new phone has this one task, so index 0 is the question just sent; an ext under the
		// backend's upload path shows the photo was uploaded.
		JSONObject q = myTasks(phone).getJSONObject(0);
		assertEquals("狗狗三天不吃东西了", q.getString("question_content"));
		assertEquals("豆豆", q.getString("baby_name"));
		assertEquals("营养", q.getString("questionCate"));
		assertEquals("免费提问", q.getString("questionType"));
		assertTrue(q.getString("ext").startsWith(backend.baseUrl() + "upload/"));

		// Nothing starts ChatActivity here, so it is built from the captured intent and must show
		// the waiting title and the question with its picture.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("等待医生接单", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		assertEquals("问题：狗狗三天不吃东西了", ((TextView) chat.findViewById(R.id.chat_question)).getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_question_img).getVisibility());
		assertEquals(q.getInt("task_id"), ((Task) intent.getSerializableExtra("task")).getTask_id());
	}

	@Test
	public void shortOrRefusedQuestionIsNotSent() throws Exception {
		String phone = "13700000072";
		startLoggedIn(phone);
		int pet = addPet(phone, "豆豆");
		openAsk("豆豆");

		// Text this short opens a tip dialog on submit instead of sending, and its OK button
		// closes it.
		type(R.id.ask_et, "咳嗽");
		waitUntil("submit enabled", () -> view(R.id.head_commit_tv).isClickable());
		assertEquals("3", text(R.id.ask_num_tv));
		tap(R.id.head_commit_tv);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.findViewById(R.id.tip_ok).performClick();
		assertFalse(alert.isShowing());

		// The pet is deleted on the backend after the form has loaded it, so the form still sends
		// its id and the server refuses the question.
		post("PetMedical/baby/deleteBaby.do", "{\"babyId\":" + pet + "}");
		type(R.id.ask_et, "狗狗一直在咳嗽");
		tap(R.id.head_commit_tv);
		waitUntil("failure toast", () -> "提问失败".equals(toast()));
		assertEquals("AskFragment", fragment().getClass().getSimpleName());
		assertNull(shadowOf(main).getNextStartedActivity());
		// This check goes to the backend itself: its task listing for this phone must answer with
		// result 2.
		assertEquals(2, json(post("uvet/mine/mine_getMyTasks.action", "{\"user_id\":\"" + phone
				+ "\",\"authorization\":\"" + pref("authorization", "") + "\"}")).getInt("result"));
	}

	/**
	 * Content of the most recent popup window; each tap that opens a popup changes what this
	 * returns.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * The 500 ms idle gets past the bottom tabs' half-second tap guard; the wait lets the form's
	 * own pet load fill the field.
	 */
	private void openAsk(String pet) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tap(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_consult);
		assertEquals("AskFragment", fragment().getClass().getSimpleName());
		waitUntil("pet", () -> text(R.id.ask_pickvet_et).equals(pet));
	}

	private static int addPet(String phone, String name) {
		return json(post("uvet/mine/mine_saveFastMyBabys.action", "{\"user_id\":\"" + phone
				+ "\",\"baby_name\":\"" + name + "\",\"baby_type\":\"狗\",\"baby_gender\":\"公\"}")).optInt("babyId");
	}

	/**
	 * Uses the authorization the app stored at login, so it only works after startLoggedIn.
	 */
	private static JSONArray myTasks(String phone) throws Exception {
		return json(post("uvet/mine/mine_getMyTasks.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\",\"page_size\":10,\"current_page\":1}")).getJSONArray("myTasks");
	}

	@Test
	public void questionSentWithoutTheServerIsReportedFailed() throws Exception {
		String phone = "13700000073";
		startLoggedIn(phone);
		addPet(phone, "豆豆");
		openAsk("豆豆");
		type(R.id.ask_et, "狗狗一直在咳嗽");
		waitUntil("submit enabled", () -> view(R.id.head_commit_tv).isClickable());
		offline(() -> {
			tap(R.id.head_commit_tv);
			// Captured right after the tap, so the check below is on the loading dialog the submit
			// opened.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil("failure toast", () -> "提问失败".equals(toast()));
			assertFalse(loading.isShowing());
		});
		assertEquals("AskFragment", fragment().getClass().getSimpleName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
