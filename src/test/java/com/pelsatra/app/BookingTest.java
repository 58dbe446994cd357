/*
 * Drives the booking screens of a logged-in user: booking from the home tile through a hospital
 * list, the form's checks on contact and dates, and the my-bookings list with cancel, assessment
 * and paging by five. Pets and orders are seeded with direct backend posts, and outcomes are read
 * back from the backend's order list as well as from the screens. Several helpers work on the
 * latest popup window, or lay a list out at a fixed size first so that its rows and touch events
 * exist.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.entity.Reservation;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.view.wheelview.WheelView;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 13 and 14: book a service (from the home tile or a hospital), and my bookings (pages, cancel, assess). */
public class BookingTest extends AppTest {
	@Test
	public void bookClinicFromHomeThroughHospital() {
		String phone = "13700000001";
		startLoggedIn(phone);
		pet(phone, "旺财");
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_appoint);
		assertEquals("ReservationFragment", screen());
		// Position 0 of the service grid is the first service; its form fills pet and contact by
		// itself, hence the wait.
		item(view(R.id.resgrid), 0);
		assertEquals("ReservationServiceFragment", screen());
		waitUntil("pet", () -> text(R.id.reservation_service_mypetname).equals("旺财"));
		assertEquals(phone, text(R.id.reservation_service_contact));

		tap(R.id.reservation_service_timeinto);
		// Moving the date picker's first wheel to item 1 makes the booking's year the next one,
		// which the year string below expects.
		ViewGroup picker = (ViewGroup) popup().getContentView().findViewById(R.id.datepicker);
		((WheelView) picker.getChildAt(0)).setCurrentItem(1);
		popup().getContentView().findViewById(R.id.pop_btn_okay).performClick();
		String year = "" + (Calendar.getInstance().get(Calendar.YEAR) + 1);
		assertTrue(text(R.id.reservation_service_timeinto).startsWith(year + "-"));
		// With no hospital chosen yet, commit leads to the hospital list instead of booking.
		tap(R.id.reservation_service_commit);
		assertEquals("HospitalFragment", screen());

		ListView hospitals = ((PullToRefreshListView) view(R.id.hospital_lv)).getRefreshableView();
		// The adapter count includes the header and footer, so more than 2 means at least one
		// hospital row; the refreshing check waits until loading stops.
		waitUntil("hospitals, all pages", () -> hospitals.getAdapter().getCount() > 2
				&& !((PullToRefreshListView) view(R.id.hospital_lv)).isRefreshing());
		// Position 1 is the first hospital row, after the header.
		item(hospitals, 1);
		assertEquals("HospitalMsgFragment", screen());
		waitUntil("details", () -> text(R.id.lay_func_tv).equals("确认医院"));
		tap(R.id.lay_func_tv);
		assertEquals("ReservationServiceFragment", screen());
		assertEquals("旺财", text(R.id.reservation_service_mypetname));
		type(R.id.reservation_service_note, "早上到");
		tap(R.id.reservation_service_commit);
		waitUntil("booked", () -> screen().equals("BespeakSuccess"));
		assertEquals("杭州西湖宠物医院", text(R.id.bs_tv_yiyuan_name));
		assertTrue(text(R.id.bs_tv_yiyue_time).startsWith(year + "-"));
		assertEquals("旺财", text(R.id.congwu_name));
		assertEquals(phone, text(R.id.congwu_lianxifangshi));

		JSONArray orders = json(post("PetMedical/Order/selectOrderList.do",
				"{\"userId\":\"" + phone + "\",\"pageSize\":5,\"currentPage\":1}")).optJSONArray("data");
		assertEquals(1, orders.length());
		assertEquals("门诊", orders.optJSONObject(0).optString("serviceName"));
		assertEquals(1, orders.optJSONObject(0).optInt("status"));
	}

	@Test
	public void bookingFormRefusesWhatIsMissing() {
		String phone = "13700000002";
		startLoggedIn(phone);
		pet(phone, "旺财");
		openBookingForm("旺财");
		// A three-digit contact keeps commit disabled; the full phone enables it.
		type(R.id.reservation_service_contact, "123");
		assertFalse(view(R.id.reservation_service_commit).isEnabled());
		type(R.id.reservation_service_contact, phone);
		assertTrue(view(R.id.reservation_service_commit).isEnabled());

		String time = text(R.id.reservation_service_timeinto);
		tap(R.id.reservation_service_timeinto);
		// pop_btn_comment confirms the popup: with no date picked it toasts, and with d2 picked
		// but no time it toasts again, leaving the shown time unchanged.
		popup().getContentView().findViewById(R.id.pop_btn_comment).performClick();
		assertEquals("请选择日期", toast());
		tap(R.id.reservation_service_timeinto);
		popup().getContentView().findViewById(R.id.d2).performClick();
		popup().getContentView().findViewById(R.id.pop_btn_comment).performClick();
		assertEquals("请选择时间", toast());
		assertEquals(time, text(R.id.reservation_service_timeinto));

		tap(R.id.head_left_iv);
		// Grid item 5 opens the form titled 预约寄养, which has a start and an end time, so the
		// contact alone leaves commit disabled.
		item(view(R.id.resgrid), 5);
		assertEquals("预约寄养", text(R.id.head_title_tv));
		type(R.id.reservation_service_contact, phone);
		assertFalse(view(R.id.reservation_service_commit).isEnabled());
		tap(R.id.reservation_service_timeinto);
		wheel(0).setCurrentItem(1);
		wheel(1).setCurrentItem(0);
		tap(R.id.reservation_service_timeout);
		// 1 - current flips wheel 4 between items 0 and 1, putting the end before the start; the
		// field then shows the prompt and commit stays off.
		wheel(4).setCurrentItem(1 - wheel(4).getCurrentItem());
		assertEquals("请选择大于开始的时间", text(R.id.reservation_service_timeout));
		assertFalse(view(R.id.reservation_service_commit).isEnabled());
		tap(R.id.reservation_service_timeout);
		// With the end's first two wheels at item 1 the end reads as a 02 month, later than the
		// start, and commit comes on.
		wheel(0).setCurrentItem(1);
		wheel(1).setCurrentItem(1);
		assertTrue(text(R.id.reservation_service_timeout).matches("\\d{4}-02-.*"));
		assertTrue(view(R.id.reservation_service_commit).isEnabled());
	}

	@Test
	public void myBookingsCancelAndAssess() {
		String phone = "13700000003";
		startLoggedIn(phone);
		int pet = pet(phone, "咪咪");
		// One order far in the future and one in the past: the row's button reads 取消 for the first
		// and 评价 for the second.
		int later = order(phone, pet, "2099-05-01 10:00"), done = order(phone, pet, "2020-05-01 10:00");
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_myorders_v);
		assertEquals("我的预约", text(R.id.head_title_tv));
		ListView list = ((PullToRefreshListView) view(R.id.universal_list)).getRefreshableView();
		waitUntil("bookings", () -> list.getAdapter().getCount() > 2);
		assertEquals("咪咪", text(booking(list, done), R.id.tv_name));
		assertEquals("杭州西湖宠物医院", text(booking(list, done), R.id.tv_hospital));
		assertEquals("评价", text(booking(list, done), R.id.btn_Button1));
		assertEquals("取消", text(booking(list, later), R.id.btn_Button1));

		booking(list, later).findViewById(R.id.btn_Button1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The cancel is checked on the backend first, where the order becomes status 3, then on
		// the row's button.
		waitUntil("cancelled", () -> status(phone, later) == 3);
		waitUntil("row", () -> text(booking(list, later), R.id.btn_Button1).equals("已取消"));

		booking(list, done).findViewById(R.id.btn_Button1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AssessHospitalFragment", screen());
		// Leaving the assess screen gives a new list; 2 + 2 is the two bookings plus header and
		// footer, so none was added or lost.
		tap(R.id.head_left_iv);
		ListView again = ((PullToRefreshListView) view(R.id.universal_list)).getRefreshableView();
		waitUntil("bookings again", () -> again.getAdapter().getCount() > 2);
		assertEquals(2 + 2, again.getAdapter().getCount());
		booking(again, done).findViewById(R.id.btn_Button1).performClick();
		// The rating and text are set directly; commit returns to the history with a toast, and
		// the backend marks the order 4.
		shadowOf(Looper.getMainLooper()).idle();
		((RatingBar) view(R.id.fragment_user_assess_health)).setRating(4);
		type(R.id.fragment_assess_userassess, "医生很耐心");
		tap(R.id.head_commit_tv);
		waitUntil("assessed", () -> screen().equals("ReservationHistoryFragment") && "评价成功".equals(toast()));
		assertEquals(4, status(phone, done));
		// Orders are made at hospital 1, so its comment list must now hold the text.
		assertTrue(post("PetMedical/collection/commentList.do", "{\"id\":1}").contains("医生很耐心"));
	}

	@Test
	public void myBookingsLoadFiveAtATimeUntilTheEnd() {
		// Pulling up loads the second page, 7 + 2 with header and footer; a second pull finds
		// nothing more, toasts, and leaves the count.
		PullToRefreshListView pull = myBookingsOfSeven("13700000004");
		ListView list = pull.getRefreshableView();
		pullUp(pull);
		waitUntil("second page", () -> list.getAdapter().getCount() == 7 + 2);
		pullUp(pull);
		waitUntil("the end", () -> "没有更多数据".equals(toast()));
		assertEquals(7 + 2, list.getAdapter().getCount());
	}

	/** Seven bookings of a new pet; my bookings open on their first page of five. */
	private PullToRefreshListView myBookingsOfSeven(String phone) {
		startLoggedIn(phone);
		int pet = pet(phone, "球球");
		// Days 01 to 07 of one far month, so all seven are future bookings; i stays one digit,
		// which the date string needs.
		for (int i = 1; i <= 7; i++)
			order(phone, pet, "2099-05-0" + i + " 10:00");
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_myorders_v);
		PullToRefreshListView pull = view(R.id.universal_list);
		// 5 + 2 is the first page of five rows plus header and footer.
		waitUntil("first page", () -> pull.getRefreshableView().getAdapter().getCount() == 5 + 2);
		return pull;
	}

	/** From the nearby tab: the second hospital, 立即预约 and its first service, until the form shows the pet. */
	private void openBookingForm(String petName) {
		tab(R.id.bottom_bar_hospital);
		ListView hospitals = ((PullToRefreshListView) view(R.id.hospital_lv)).getRefreshableView();
		waitUntil("hospitals, all pages", () -> hospitals.getAdapter().getCount() > 2
				&& !((PullToRefreshListView) view(R.id.hospital_lv)).isRefreshing());
		item(hospitals, 1);
		waitUntil("details", () -> text(R.id.lay_func_tv).equals("立即预约"));
		tap(R.id.lay_func_tv);
		item(view(R.id.resgrid), 0);
		waitUntil("pet", () -> text(R.id.reservation_service_mypetname).equals(petName));
	}

	/** Recreates MainActivity through its controller; the screens on its back stack come back. */
	private void assertRecreationKeepsScreens(ActivityController<MainActivity> controller) {
		// The count is taken before recreate; at least as many entries must come back, so screens
		// may be restored but not dropped.
		int screens = main.getFragmentManager().getBackStackEntryCount();
		controller.recreate();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().getBackStackEntryCount() >= screens);
	}

	private static void pullUp(View pull) {
		// The pull list gets a fixed 1080 by 4000 pixel size first, since an unlaid view takes no
		// touches; the finger goes down at y 3000 and moves up to 1000, a 2000-pixel pull up
		// asking for the next page.
		pull.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 1080, 4000);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 3000 }, { MotionEvent.ACTION_MOVE, 2500 },
				{ MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 500, e[1], 0));
	}

	private View booking(ListView list, int order) {
		// Laying the list out this tall creates its child rows; child i is taken for adapter
		// position i, which holds while the list shows from its top, and the header fails the
		// Reservation check.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getItemAtPosition(i) instanceof Reservation && ((Reservation) list.getItemAtPosition(i)).getReservId() == order)
				return list.getChildAt(i);
		throw new AssertionError("no row for order " + order);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Books service 1 at hospital 1 directly on the backend and returns the new order's idKey.
	 */
	private static int order(String phone, int pet, String time) {
		return json(post("PetMedical/Order/addOrder.do", "{\"userId\":\"" + phone + "\",\"serviceId\":1,\"babyId\":" + pet
				+ ",\"hospitalId\":1,\"startTime\":\"" + time + "\"}")).optJSONObject("data").optInt("idKey");
	}

	/**
	 * Reads only the first page of five orders, so it gives -1 for an order beyond that page as
	 * well as for an unknown one.
	 */
	private static int status(String phone, int order) {
		JSONArray l = json(post("PetMedical/Order/selectOrderList.do", "{\"userId\":\"" + phone + "\",\"pageSize\":5,\"currentPage\":1}"))
				.optJSONArray("data");
		for (int i = 0; i < l.length(); i++)
			if (l.optJSONObject(i).optInt("idKey") == order) return l.optJSONObject(i).optInt("status");
		return -1;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Adds a dog through the PetMedical call and returns its babyId, or 0 if the answer has none.
	 */
	private static int pet(String phone, String name) {
		return json(post("PetMedical/baby/saveMyBabys.do", "{\"userId\":\"" + phone + "\",\"babyName\":\"" + name
				+ "\",\"babyType\":\"狗\"}")).optJSONObject("data").optInt("babyId");
	}

	/**
	 * Wheel i of the time picker in the latest popup; whichever time field opened that popup owns
	 * these wheels.
	 */
	private static WheelView wheel(int i) {
		return (WheelView) ((ViewGroup) popup().getContentView().findViewById(R.id.timepicker)).getChildAt(i);
	}

	@Test
	public void bookingTheServerRefusesStaysOnTheForm() {
		String phone = "13700000005";
		startLoggedIn(phone);
		int pet = pet(phone, "豆豆");
		openBookingForm("豆豆");
		type(R.id.reservation_service_contact, phone);
		// Deleting the pet after the form loaded it makes the server refuse the booking, and the
		// form must stay.
		post("PetMedical/baby/deleteBaby.do", "{\"babyId\":" + pet + "}");
		press(R.id.reservation_service_commit);
		waitUntil("refused", () -> "请选择宠物".equals(toast()));
		assertEquals("ReservationServiceFragment", screen());
	}

	@Test
	public void myBookingsPageThatFailedLoadsOnTheNextPull() {
		PullToRefreshListView pull = myBookingsOfSeven("13700000006");
		ListView list = pull.getRefreshableView();
		// The next page is pulled against a closed port; the list must not stay refreshing, so a
		// later pull with the server back loads page two.
		offline(() -> {
			pullUp(pull);
			waitUntil("failure", () -> "连接服务器失败，请检查网络！".equals(toast()));
		});
		assertFalse(pull.isRefreshing());
		pullUp(pull);
		waitUntil("second page", () -> list.getAdapter().getCount() == 7 + 2);
	}

	/** start() keeps no controller of MainActivity, so one is started on its intent to recreate it; its screens come back. */
	@Test
	public void bookingScreenSurvivesARecreation() {
		start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		main = controller.get();
		tab(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_appoint);
		assertEquals("ReservationFragment", screen());
		assertRecreationKeepsScreens(controller);
	}

	/** As above, on a MainActivity of the test's own; the booked page is recreated on top of the whole booking. */
	@Test
	public void bookedPageSurvivesARecreation() {
		String phone = "13700000007";
		startLoggedIn(phone);
		pet(phone, "花花");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		main = controller.get();
		openBookingForm("花花");
		type(R.id.reservation_service_contact, phone);
		press(R.id.reservation_service_commit);
		waitUntil("booked", () -> screen().equals("BespeakSuccess"));
		assertRecreationKeepsScreens(controller);
	}
}
