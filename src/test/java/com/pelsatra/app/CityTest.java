/*
 * Checks choosing a city from the home header and from the alert shown when the located city
 * differs from the stored choice; also checks how CitiesDao stores cities. The choice screen
 * filters its list by the typed search, in pinyin or characters. Picking a row returns to the home
 * tab, shows the short name in the header and stores it under mLocalSelected. The hospital tab
 * then lists only that city's hospitals.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.entity.City;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.chatuidemo.db.CitiesDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 23: choosing the city, from the header city of the home tab and from the alert shown when
 * the located city is not the chosen one; the hospital search follows the choice.
 */
public class CityTest extends AppTest {
	@Test
	public void headerCityOpensTheChoiceAndHospitalsFollowIt() {
		start();
		// With no stored choice the header shows the located city's full name.
		assertEquals("杭州市", text(R.id.head_left_city));
		tap(R.id.head_linea1);
		assertEquals("MyLocalFragment", fragment().getClass().getSimpleName());
		ListView cities = choose("shang");
		assertEquals("[上海市]", texts(cities, android.R.id.text1).toString());
		// Picking stores and shows the name without its last character, so 上海市 becomes 上海.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UchongFragment", fragment().getClass().getSimpleName());
		assertEquals("上海", text(R.id.head_left_city));
		assertEquals("上海", sharef("mLocalSelected"));

		// Lets delayed main-looper tasks run before switching tabs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_hospital);
		ListView hospitals = ((PullToRefreshListView) view(R.id.hospital_lv)).getRefreshableView();
		// Hospitals load asynchronously; only the chosen city's two hospitals appear.
		waitUntil("hospitals", () -> !texts(hospitals, R.id.item_hospital_hospitalname).isEmpty());
		assertEquals("[上海静安宠物医院, 上海浦东动物医院]", texts(hospitals, R.id.item_hospital_hospitalname).toString());
	}

	@Test
	public void locatedCityOtherThanTheChosenOneOffersTheSwitch() {
		// Stored before start, so the stored choice differs from the located city and start raises
		// the alert.
		MySharef.getInstance(RuntimeEnvironment.getApplication()).putDatas("mLocalSelected", "上海");
		start();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("定位到您所在城市是杭州市\n是否需要进行切换", ((TextView) alert.findViewById(R.id.tip)).getText().toString());
		alert.findViewById(R.id.tip_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertEquals("MyLocalFragment", fragment().getClass().getSimpleName());
		ListView cities = choose("杭");
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("杭州", sharef("mLocalSelected"));
		assertEquals("杭州", text(R.id.head_left_city));

		// Starting again now that choice and location agree raises no new alert, so the latest
		// dialog is still the earlier one.
		start();
		assertEquals(alert, ShadowDialog.getLatestDialog());
	}

	private ListView choose(String search) {
		// Idling after typing lets the filter apply before the list is returned.
		type(R.id.mylocal_search, search);
		shadowOf(Looper.getMainLooper()).idle();
		return view(R.id.mylocal_lv);
	}

	@Test
	public void savedCitiesKeepTheirIdsAndCodes() {
		new CitiesDao(RuntimeEnvironment.getApplication()).saveCityList(Arrays.asList(new City(1, "杭州市", "hangzhou", "330100"),
				new City(2, "上海市", "shanghai", "310000")));
		// Saving city 2 again after the list save leaves two entries, with ids and codes
		// unchanged, rather than a duplicate.
		new CitiesDao(RuntimeEnvironment.getApplication()).saveCity(new City(2, "上海市", "shanghai", "310000"));
		List<String> stored = new ArrayList<String>();
		for (City city : new CitiesDao(RuntimeEnvironment.getApplication()).getCityList())
			stored.add(city.getId() + ":" + city.getCcode());
		assertEquals("[1:330100, 2:310000]", stored.toString());
	}
}
