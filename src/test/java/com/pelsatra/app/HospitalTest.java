/*
 * Covers the nearby-hospitals tab and what opens from it, checking results on screen and through
 * direct posts to the backend. Small helpers read the list's names, open a hospital by name,
 * scroll to trigger paging, go back and log in, and a @Before step clears the fragment's static
 * caches between tests. The tests cover the filter bar's popup, the hospital page's call and map
 * intents and its service detail, favouriting and assessing, paging past the last page, switching
 * city, a page that cannot load, stopping and restarting the activity, and the height of the
 * page's doctor list. The adapter test works on HospitalLVAdapter and HospitalMsgServiceAdapter
 * directly, without the screen.
 */
package com.pelsatra.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.adapter.HospitalLVAdapter;
import com.pelsatra.app.adapter.HospitalMsgServiceAdapter;
import com.pelsatra.app.entity.Hospitals;
import com.pelsatra.app.entity.Service;
import com.pelsatra.app.fragment.HospitalFragment;
import com.pelsatra.app.view.drop.DropExpandTabView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: nearby hospitals (filters, paging, city), the hospital page, a service, assessing a hospital. */
public class HospitalTest extends AppTest {
	/**
	 * Hospital names from the backend's data, in the order the nearby list shows them.
	 */
	private static final String XIHU = "杭州西湖宠物医院", HUBIN = "杭州湖滨宠物诊所", CHENGBEI = "杭州城北动物医院";

	/** The nearby list is kept in statics for the life of the process; each test is a fresh start. */
	@Before
	public void freshProcess() {
		// Without this, a list cached by an earlier test would be shown instead of a fresh load.
		HospitalFragment.cachedMenus = null;
		HospitalFragment.cachedHospitals = null;
	}

	private List<String> hospitals() {
		return texts(list(R.id.hospital_lv), R.id.item_hospital_hospitalname);
	}

	private void openHospital(String name) {
		ListView lv = list(R.id.hospital_lv);
		// Item positions count header views, so the header count is added to the index among
		// names; with one header, the first hospital is position 1.
		int pos = hospitals().indexOf(name) + lv.getHeaderViewsCount();
		lv.performItemClick(null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
		// The page fills in its details asynchronously; a non-empty address marks it as loaded.
		waitUntil("hospital page", () -> text(R.id.hospitalmsg_address_tv).length() > 0);
	}

	private void openNearby() {
		// 600 ms of looper time pass before the tab is tapped; the list counts as ready once it
		// has at least one data row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_hospital);
		waitUntil("nearby hospitals", () -> rows(list(R.id.hospital_lv)) > 0);
	}

	private void scrollToEnd() {
		// Scrolling far past the end reaches the last row so the list asks for another page; 200
		// ms let that request and its toast arrive.
		list(R.id.hospital_lv).scrollListBy(10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void back() {
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void logIn(String phone) {
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		// Login counts as done only when the app reports logged in and has moved off the login
		// screen.
		waitUntil("login", () -> main.islogin() && !screen().equals("LoginNewFragment"));
	}

	@Test
	public void filterThenHospitalPageCallsMapsAndShowsAService() {
		start();
		openNearby();
		assertEquals(asList(XIHU, HUBIN, CHENGBEI), hospitals());
		DropExpandTabView bar = view(R.id.expandtab_view);
		// Tab 1 of the filter bar is opening hours; its popup's first child is the option list,
		// where option 1 is the 24-hour choice.
		assertEquals("营业时间", bar.getTitle(1));
		bar.getChildAt(1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		assertEquals("24小时营业", options.getItemAtPosition(1));
		options.performItemClick(null, 1, 1);
		// Choosing closes the popup and the chosen option becomes the tab's title.
		assertFalse(popup.isShowing());
		assertEquals("24小时营业", bar.getTitle(1));
		waitUntil("filtered list", () -> rows(list(R.id.hospital_lv)) > 0);
		// Only one of the three hospitals is open all day.
		assertEquals(asList(CHENGBEI), hospitals());

		openHospital(CHENGBEI);
		assertEquals(CHENGBEI, text(R.id.hospitalmsg_name_tv));
		assertEquals("杭州市拱墅区莫干山路300号", text(R.id.hospitalmsg_address_tv));
		assertEquals("00:00 - 24:00", text(R.id.hospitalmsg_time_tv));
		tap(R.id.hospitalmsg_phone_v);
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("0571-88860002", ((TextView) call.findViewById(R.id.tip)).getText().toString());
		call.findViewById(R.id.tip_ok).performClick();
		// Confirming the call dialog starts a call intent whose data is tel: plus the number as
		// shown.
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:0571-88860002", dial.getData().toString());
		tap(R.id.hospitalmsg_address_v);
		// The address opens a map app through a geo: URI.
		assertEquals("geo", shadowOf(main).getNextStartedActivity().getData().getScheme());

		AdapterView<?> services = view(R.id.hospitalmsg_server_list);
		assertEquals(4, services.getAdapter().getCount());
		// The first of the four services opens its detail page, whose header title is the service
		// name.
		services.performItemClick(services.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HospitalServiceDetailFragment", screen());
		assertEquals("门诊", text(R.id.head_title_tv));
		assertEquals("常规检查、疾病诊治与复诊", text(R.id.hospital_service_detail_introduce));
		assertEquals("0571-88860002", text(R.id.hospital_service_detail_call));
		// The detail's action needs an account, so a logged-out user lands on login.
		tap(R.id.lay_func_tv);
		assertEquals("LoginNewFragment", screen());
	}

	@Test
	public void favouriteAndAssessHospitalThenReadTheComment() {
		String phone = "13800000301";
		startLoggedIn(phone);
		openNearby();
		openHospital(HUBIN);
		tap(R.id.func_collection);
		waitUntil("favourite", () -> "添加收藏成功".equals(toast()));
		// The backend's collection for this user now holds the hospital.
		assertTrue(post("PetMedical/collection/myCollection.do", "{\"phone\":\"" + phone + "\"}").contains(HUBIN));

		tap(R.id.func_access);
		assertEquals("我要评价", text(R.id.head_title_tv));
		assertEquals("提交", text(R.id.head_commit_tv));
		type(R.id.fragment_assess_userassess, "医生很耐心");
		((RatingBar) view(R.id.fragment_user_assess_health)).setRating(4);
		tap(R.id.head_commit_tv);
		waitUntil("assessed", () -> "评价成功".equals(toast()));
		assertEquals("HospitalMsgFragment", screen());
		// The comment is stored under id 3, this hospital's id in the backend's data.
		assertTrue(post("PetMedical/collection/commentList.do", "{\"id\":3}").contains("医生很耐心"));

		// Going back and reopening makes the page load again, now showing one assessment with its
		// text and its 4-star rating.
		back();
		openHospital(HUBIN);
		assertEquals("1", text(R.id.hospitalmsg_assessnum_tv));
		assertEquals("医生很耐心", text(R.id.hospitalmsg_asesscontent_tv));
		assertEquals(4f, ((RatingBar) view(R.id.hospitalmsg_userStar_rtbar)).getRating(), 0f);
		tap(R.id.hospital_msg_comment_rl);
		assertEquals("UserAssessFragment", screen());
		waitUntil("comment list", () -> rows(list(R.id.userassess_lv)) > 0);
		assertEquals(asList("医生很耐心"), texts(list(R.id.userassess_lv), R.id.item_userassess_desc));
	}

	@Test
	public void pagingStopsAtTheEndAndTheChosenCityIsListed() {
		start();
		openNearby();
		scrollToEnd();
		waitUntil("last page", () -> "已没有更多医院".equals(toast()));
		// Scrolling to the end finds no further page, so the row count stays at 3.
		assertEquals(3, rows(list(R.id.hospital_lv)));
		openHospital(XIHU);
		back();
		assertEquals("HospitalFragment", screen());
		// The count taken here tells a new last-page toast apart from the one already shown, since
		// both carry the same text.
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd();
		waitUntil("last page again", () -> ShadowToast.shownToastCount() > toasts && "已没有更多医院".equals(toast()));
		// Coming back from a hospital page keeps the list as it was, with no repeated rows after
		// paging again.
		assertEquals(asList(XIHU, HUBIN, CHENGBEI), hospitals());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_uchong);
		// The home header opens the city list; picking 上海市 makes the nearby list show that city's
		// two hospitals.
		tap(R.id.head_linea1);
		ListView cities = view(R.id.mylocal_lv);
		for (int i = 0; i < cities.getCount(); i++)
			if ("上海市".equals(cities.getItemAtPosition(i))) cities.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		openNearby();
		assertEquals(asList("上海静安宠物医院", "上海浦东动物医院"), hospitals());
	}

	@Test
	public void assessFromTheHeaderAgainAfterLoggingBackIn() {
		String phone = "13800000302";
		register(phone, "abc123");
		// Hospital 1 is favourited before the app starts, so the favourites screen has a row to
		// open.
		post("PetMedical/collection/collectionHospital.do", "{\"phone\":\"" + phone + "\",\"hospitalId\":\"1\"}");
		startLoggedIn(phone);
		back();
		tap(R.id.myaccount_collet_v);
		ListView favourites = view(R.id.collectedhospital_lv);
		waitUntil("favourites", () -> rows(favourites) > 0);
		favourites.performItemClick(null, favourites.getHeaderViewsCount(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil("hospital page", () -> text(R.id.hospitalmsg_address_tv).length() > 0);
		// Reached from favourites, the page's header shows "评价", which opens the assessment form.
		assertEquals("评价", text(R.id.head_commit_tv));
		tap(R.id.head_commit_tv);
		assertEquals("AssessHospitalFragment", screen());

		// Three backs lead to the account screen so that settings can log the user off.
		back();
		back();
		back();
		tap(R.id.myaccount_set_v);
		tap(R.id.set_logoff);
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		openNearby();
		openHospital(XIHU);
		// Logged out, the favourite action sends the user to login; after login the app goes to
		// the assessment form instead.
		tap(R.id.func_collection);
		assertEquals("LoginNewFragment", screen());
		logIn(phone);
		assertEquals("AssessHospitalFragment", screen());
		type(R.id.fragment_assess_userassess, "环境干净");
		tap(R.id.head_commit_tv);
		waitUntil("assessed", () -> "评价成功".equals(toast()));
		assertEquals("HospitalMsgFragment", screen());
		// The comment is stored under hospital id 1.
		assertTrue(post("PetMedical/collection/commentList.do", "{\"id\":1}").contains("环境干净"));
	}

	@Test
	public void hospitalListKeepsTheCallersListAndRecycledServiceRowsDropTheEarlierPicture() {
		main = start();
		Hospitals one = new Hospitals(), two = new Hospitals();
		one.setHospital_name("杭州西湖宠物医院");
		two.setHospital_name("滨江宠物诊所");
		List<Hospitals> hospitals = new ArrayList<>(asList(one, two));
		HospitalLVAdapter adapter = new HospitalLVAdapter(main);
		adapter.setDatas(hospitals);
		// Setting the same list twice must not double it: the adapter and the caller's list both
		// still hold 2.
		adapter.setDatas(hospitals);
		assertEquals(2, adapter.getCount());
		assertEquals(2, hospitals.size());

		Service bath = new Service(), cut = new Service();
		bath.setService("洗澡");
		bath.setServicepic(backend.baseUrl() + "img/s1.png");
		cut.setService("剪毛");
		HospitalMsgServiceAdapter services = new HospitalMsgServiceAdapter(main);
		services.setDatas(asList(bath, cut));
		ListView list = new ListView(main);
		View row = services.getView(0, null, list);
		ImageView pic = row.findViewById(R.id.item_hospitalmsg_serverimg);
		// The first row's picture loads from the backend's image URL; reusing that row for the
		// service without a picture must clear the drawable rather than keep it.
		waitUntil("picture", () -> pic.getDrawable() != null);
		services.getView(1, row, list);
		assertEquals("剪毛", ((TextView) row.findViewById(R.id.item_hospitalmsg_servertv)).getText().toString());
		assertEquals(null, pic.getDrawable());
	}

	@Test
	public void hospitalPageThatCannotLoadClosesItsSpinner() {
		start();
		openNearby();
		offline(() -> {
			ListView lv = list(R.id.hospital_lv);
			// Inside offline() the page still opens, and every shown dialog must end up closed.
			lv.performItemClick(null, lv.getHeaderViewsCount(), lv.getHeaderViewsCount());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("HospitalMsgFragment", screen());
			waitUntil("spinner closed", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		});
	}

	/** start() keeps no controller of MainActivity, so one is started on its intent to stop and restart it. */
	@Test
	public void nearbyListSurvivesLeavingTheAppTwice() {
		start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_hospital);
		// The activity is stopped while the list is still loading and the rows must still appear;
		// a second stop and restart after paging must leave the same three names.
		controller.pause().stop();
		waitUntil("nearby hospitals", () -> rows(list(R.id.hospital_lv)) > 0);
		controller.restart().start().resume();
		scrollToEnd();
		waitUntil("last page", () -> "已没有更多医院".equals(toast()));
		controller.pause().stop();
		controller.restart().start().resume();
		assertEquals(asList(XIHU, HUBIN, CHENGBEI), hospitals());
	}

	@Test
	public void hospitalPageDoctorListIsAsTallAsItsRows() {
		start();
		openNearby();
		openHospital(XIHU);
		ListView doctors = view(R.id.hospitalmsg_comment_microlist);
		waitUntil("doctors", () -> doctors.getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View last = doctors.getChildAt(doctors.getChildCount() - 1);
		// Every item is laid out as a child, so the list does not scroll within itself.
		assertEquals(doctors.getCount(), doctors.getChildCount());
		// The gap below the last row must be smaller than one row's height, so the list is about
		// as tall as its rows.
		assertTrue("list " + doctors.getHeight() + " high, rows end at " + last.getBottom(),
				doctors.getHeight() - last.getBottom() < last.getHeight());
	}
}
