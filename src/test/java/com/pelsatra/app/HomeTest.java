/*
 * Exercises the home screen against the backend's home-info reply. The doctors strip and the
 * banner dots are compared with a direct post of the same request, then clicks on a banner image
 * and on a doctor are followed to pages that must carry the matching arguments. Other tests check
 * which tiles ask for login first and that a doctor's chat reply tied to a locally saved task
 * raises the unread badge. The last checks that a home fragment removed before its data arrives
 * can still receive that data.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.DbUtils;
import com.pelsatra.app.entity.Task;
import com.pelsatra.app.fragment.UchongFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 2: the home screen's banner, doctors strip and unread badge, and its four tiles. */
public class HomeTest extends AppTest {
	@Test
	public void homeShowsBannerAndDoctorsFromHomeInfos() throws Exception {
		start();
		AdapterView<?> doctors = view(R.id.uchong_doctor_list);
		waitUntil("doctors strip", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0);
		// The same coordinates are posted directly, so the expected counts and names come from the
		// backend's own answer.
		JSONObject home = json(post("uvet/mine/mine_getHomeInfos.action", "{\"lat\":30.2741,\"lon\":120.1551}"));
		JSONArray docs = home.getJSONArray("doctors");
		assertEquals(docs.length(), doctors.getAdapter().getCount());
		assertEquals(docs.getJSONObject(0).getString("doctorName"),
				((TextView) doctors.getChildAt(0).findViewById(R.id.item_uchong_doctor_name)).getText().toString());
		LinearLayout dots = view(R.id.main_vp_dots);
		// One dot per news item in the banner.
		assertEquals(home.getJSONArray("news").length(), dots.getChildCount());
		ViewPager banner = view(R.id.uchong_vp);
		assertTrue(banner.getAdapter().getCount() > 0);

		ImageView first = (ImageView) banner.getChildAt(0).findViewById(R.id.banner_img);
		waitUntil("banner image", () -> first.getTag() != null);
		first.performClick();
		waitUntil("activity page", () -> screen().equals("UactiveFragment"));
		// The activity page receives the first news item's href as its argument.
		assertEquals(home.getJSONArray("news").getJSONObject(0).getString("href"), fragment().getArguments().getString("href"));

		tab(R.id.bottom_bar_uchong);
		waitUntil("home", () -> screen().equals("UchongFragment"));
		AdapterView<?> strip = view(R.id.uchong_doctor_list);
		// Position 1 is the second doctor, whose phoneNum must become the doctor page's doctor_id
		// argument.
		strip.performItemClick(strip.getChildAt(1), 1, 1);
		waitUntil("doctor page", () -> screen().equals("DoctorMsgFragment"));
		assertEquals(docs.getJSONObject(1).getString("phoneNum"), fragment().getArguments().getString("doctor_id"));
	}

	@Test
	public void tilesOpenTheirScreensAndAskLoginFirstWhereNeeded() {
		start();
		tap(R.id.uchong_main_appoint);
		assertEquals("ReservationFragment", screen());
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_search_tv);
		assertEquals("DoctorsFragment", screen());
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_consult);
		// While logged out, the consult and history tiles both open login.
		assertEquals("LoginNewFragment", screen());
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_history);
		assertEquals("LoginNewFragment", screen());

		String phone = "13700000201";
		register(phone, "abc123");
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		// Logging in from there continues to the screen the history tile asked for instead of
		// going home.
		waitUntil("question history", () -> screen().equals("MyQuestionFragment"));
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_consult_tv);
		// Once logged in, the consult tile opens the question form directly.
		assertEquals("AskFragment", screen());
	}

	@Test
	public void unreadDoctorReplyShowsOnHistoryTile() throws Exception {
		String phone = "13700000202";
		startLoggedIn(phone);
		// A task with id 7 for the doctor's chat id is saved in the app's local database (files
		// dir, uchong/uchong.db), so the reply below refers to a known task through orderId 7.
		Task task = new Task();
		task.setTask_id(7);
		task.setDoctor_id("doctor_13900000001");
		DbUtils.create(main, main.getFilesDir() + "/uchong/", "uchong.db").save(task);
		tab(R.id.bottom_bar_uchong);
		// Nothing is unread yet, so the badge is hidden.
		assertEquals(View.INVISIBLE, view(R.id.uchong_num_tv).getVisibility());

		EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		reply.setFrom("doctor_13900000001");
		reply.setMsgId("m1");
		reply.setAttribute("orderId", 7);
		reply.addBody(new TextMessageBody("按时喂药"));
		// Delivers the message as if it came from the chat server.
		EMChatManager.getInstance().receiveMessage(main, reply);
		waitUntil("badge", () -> view(R.id.uchong_num_tv).getVisibility() == View.VISIBLE);
		// One unread reply shows as "1".
		assertEquals("1", text(R.id.uchong_num_tv));
	}

	@Test
	public void homeLeftBeforeItsMessagesArriveDropsThem() {
		start();
		AdapterView<?> doctors = view(R.id.uchong_doctor_list);
		waitUntil("doctors strip", () -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0);
		// A new home fragment is added and removed at once, so its replies arrive after it is
		// gone.
		UchongFragment home = new UchongFragment();
		main.getFragmentManager().beginTransaction().replace(R.id.main_frame, home).commit();
		main.getFragmentManager().executePendingTransactions();
		main.getFragmentManager().beginTransaction().remove(home).commit();
		main.getFragmentManager().executePendingTransactions();
		// mInfo being set shows that the version-check reply reached the detached fragment; the
		// final idle runs whatever it queued, and the test passes if nothing throws.
		waitUntil("version check", () -> home.mInfo != null);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
