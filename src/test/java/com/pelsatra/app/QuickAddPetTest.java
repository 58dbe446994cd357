/*
 * Walks a user with no pets from the ask form's pet picker into the quick add-pet screen, then
 * saves a new pet there. On the way it checks two refusals: a seven-character name shows a
 * reminder and disables commit, and a blank name gives a toast on commit. It then saves a female
 * cat with the year wheel moved and waits for the ask form to come back with the new pet picked.
 * Finally it reads the pet back from the server's pet list and checks its name, kind, gender and
 * birthday.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.pelsatra.app.view.wheelview.WheelView;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 17: a user without pets adds one quickly from the ask form (own JVM: the app keeps its pet list in statics). */
public class QuickAddPetTest extends AppTest {
	@Test
	public void quickAddPetFromTheAskForm() {
		String phone = "13400000004";
		startLoggedIn(phone);
		// Advances the main looper's clock by 600 ms, so that work posted with a delay up to then
		// has run before the first tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_consult);
		assertEquals("添加宠物", text(R.id.ask_pickvet_et));
		tap(R.id.ask_pickvet_v);
		ListView pets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popone_lv);
		// The add-pet entry is expected as the last row of the picker's popup list.
		assertEquals("添加宠物", pets.getAdapter().getItem(pets.getAdapter().getCount() - 1));
		pets.performItemClick(null, pets.getAdapter().getCount() - 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QuickAddPetFragment", fragment().getClass().getSimpleName());
		// Seven characters are expected to be too many: the reminder shows and commit stays
		// unclickable.
		type(R.id.addpet_name, "一二三四五六七");
		assertEquals(View.VISIBLE, view(R.id.addpet_nameremind_tv).getVisibility());
		assertFalse(view(R.id.head_commit_tv).isClickable());
		// Two spaces are a name with no visible characters, which the commit refuses with a toast.
		type(R.id.addpet_name, "  ");
		tap(R.id.head_commit_tv);
		assertEquals("宠物名不能输入空白信息", toast());
		type(R.id.addpet_name, "球球");
		tap(R.id.addpet_miao);
		tap(R.id.addpet_mu_btn);
		((WheelView) view(R.id.year)).setCurrentItem(2);
		tap(R.id.head_commit_tv);
		waitUntil("saved", () -> "提交成功".equals(toast()));
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil("asked again", () -> text(R.id.ask_pickvet_et).equals("球球"));
		// The query is signed with the stored authorization, and the first entry of myBabys is
		// taken as the newly saved pet.
		JSONObject pet = json(post("uvet/mine/mine_getMyBabys.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\",\"page_size\":20,\"current_page\":1}")).optJSONArray("myBabys").optJSONObject(0);
		assertEquals("球球", pet.optString("baby_name"));
		assertEquals("猫", pet.optString("name"));
		assertEquals("母", pet.optString("baby_gender"));
		// Months are compared as year * 12 + month, so a year boundary does no harm; for a run in
		// January 2025, 25 months back is December 2022, giving 2022 * 12 + 11 (Calendar months
		// count from 0).
		Calendar born = Calendar.getInstance(), twoYearsOneMonth = Calendar.getInstance();
		born.setTimeInMillis(Long.parseLong(pet.optString("baby_birthday")));
		twoYearsOneMonth.add(Calendar.MONTH, -25);
		assertEquals(twoYearsOneMonth.get(Calendar.YEAR) * 12 + twoYearsOneMonth.get(Calendar.MONTH),
				born.get(Calendar.YEAR) * 12 + born.get(Calendar.MONTH));
		assertEquals(1, born.get(Calendar.DAY_OF_MONTH));
	}
}
