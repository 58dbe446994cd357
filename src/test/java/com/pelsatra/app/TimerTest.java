/*
 * Saves a pet through the server with a birthday, a last vaccine and a last deworming, then opens
 * the timer tab. The list is expected to have four rows: deworming, vaccine and birth, newest
 * first, and then a row whose birthday field shows the birth date. The pet filter's popup lists
 * the single pet, and picking it puts the pet's name in the filter label.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the health timer lists the pets' dated events, newest first, with a pet filter. */
public class TimerTest extends AppTest {
	@Test
	public void timerListsPetEventsAndFiltersByPet() throws Exception {
		String phone = "13600000001";
		startLoggedIn(phone);
		// Dates are parsed in the default time zone and sent as epoch milliseconds; the list shows
		// them back as yyyy-MM-dd.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		post("PetMedical/baby/saveMyBabys.do", "{\"userId\":\"" + phone + "\",\"babyName\":\"豆豆\",\"babyBirthday\":\""
				+ f.parse("2021-03-15").getTime() + "\",\"lastVaccine\":\"" + f.parse("2023-06-01").getTime()
				+ "\",\"lastOutInsect\":\"" + f.parse("2024-01-10").getTime() + "\"}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_timer);
		assertEquals("健康时光机", text(R.id.head_title_tv));
		ListView list = view(R.id.timer_lv);
		// The rows come from a server reply, so this waits until the adapter holds all four.
		waitUntil("events", () -> list.getAdapter().getCount() == 4);
		assertEquals("2024-01-10 驱虫 豆豆体外驱虫", event(list, 0));
		assertEquals("2023-06-01 疫苗 豆豆接种疫苗", event(list, 1));
		assertEquals("2021-03-15 生日 豆豆出生", event(list, 2));
		// The fourth row uses another layout, so only its birthday field is checked.
		assertEquals("2021-03-15", ((TextView) list.getAdapter().getView(3, null, list)
				.findViewById(R.id.healthy_vetBirthday)).getText().toString());

		tap(R.id.timer_chongwu_tv);
		ListView pets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.popone_lv);
		assertEquals(1, pets.getAdapter().getCount());
		pets.performItemClick(null, 0, 0);
		assertEquals("豆豆", text(R.id.timer_chongwu_tv));
	}

	/**
	 * Builds row i straight from the adapter, with no view to recycle, and joins its date, type
	 * and content with single spaces.
	 */
	private static String event(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.item_timer_date)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_timer_type)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_timer_content)).getText();
	}
}
