/*
 * Drives the favourites screen end to end against the test backend. A user is registered and given
 * favourites by direct posts, and the app is started logged in. The screen's list is read through
 * rows(), which collects one text id from each laid-out child. swipeAndDelete() removes a row with
 * a synthetic left drag and a click on the revealed delete item, and each removal is checked on
 * screen and again by asking the backend. The second test checks that the favourites tile sends a
 * logged-out user to login first and then lands on an empty favourites screen.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 18: the favourite hospitals and doctors, and removing one through its row's swipe menu. */
public class FavouriteTest extends AppTest {
	@Test
	public void favouritesListBothKindsAndSwipeRemovesOne() {
		String phone = "13700000018";
		register(phone, "abc123");
		// Two hospitals and one doctor are favourited before the app starts, so the first load has
		// both kinds to show; the doctor endpoint takes the phone under userId rather than phone.
		post("PetMedical/collection/collectionHospital.do", "{\"phone\":\"" + phone + "\",\"hospitalId\":\"1\"}");
		post("PetMedical/collection/collectionHospital.do", "{\"phone\":\"" + phone + "\",\"hospitalId\":\"4\"}");
		post("PetMedical/collection/collectionDoctor.do", "{\"userId\":\"" + phone + "\",\"doctorId\":\"13900000003\"}");
		startLoggedIn(phone);
		// 600 ms of main-looper time pass before the bottom bar is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_collet_v);
		ListView list = view(R.id.collectedhospital_lv);
		// Rows arrive after an asynchronous load, so their order is read only once both are
		// present.
		waitUntil("hospitals", () -> rows(list, R.id.item_hospital_hospitalname).size() == 2);
		assertEquals("[杭州西湖宠物医院, 上海静安宠物医院]", rows(list, R.id.item_hospital_hospitalname).toString());
		// Row 0 of the data; swipeAndDelete adds one for the list's header view.
		swipeAndDelete(list, 0);
		waitUntil("hospital removed", () -> rows(list, R.id.item_hospital_hospitalname).size() == 1);
		assertEquals("取消收藏成功", toast());
		assertEquals("[上海静安宠物医院]", rows(list, R.id.item_hospital_hospitalname).toString());
		// The backend must agree: only hospital 4 is left in the user's collection.
		assertTrue(post("PetMedical/collection/myCollection.do", "{\"phone\":\"" + phone + "\"}")
				.contains("\"hospitals\":[{\"hospitalId\":4,"));

		// The same ListView serves the doctor tab, so rows() now reads the doctor name id instead.
		tap(R.id.head_collection_doctor);
		waitUntil("doctors", () -> rows(list, R.id.item_doctor_name).size() == 1);
		assertEquals("[王芳]", rows(list, R.id.item_doctor_name).toString());
		swipeAndDelete(list, 0);
		waitUntil("doctor removed", () -> rows(list, R.id.item_doctor_name).isEmpty());
		assertTrue(post("PetMedical/doctor/collectionDoctorList.do", "{\"userId\":\"" + phone + "\"}").contains("\"data\":[]"));

		tap(R.id.head_collection_hospital);
		// No wait here: the remaining hospital row is expected as soon as the tab tap returns.
		assertEquals("[上海静安宠物医院]", rows(list, R.id.item_hospital_hospitalname).toString());
		// Position 1 is the first data row, since position 0 holds the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HospitalMsgFragment", fragment().getClass().getSimpleName());
	}

	@Test
	public void favouritesNeedLoginAndSayWhenEmpty() {
		String phone = "13700000118";
		register(phone, "abc123");
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_collet_v);
		// While no one is logged in, the tile opens login instead of favourites.
		assertEquals("LoginNewFragment", fragment().getClass().getSimpleName());
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		// After login the app goes on to the favourites screen that was asked for, and the empty
		// result is reported by a toast rather than by a row.
		waitUntil("favourites after login", () -> fragment().getClass().getSimpleName().equals("CollectedHospitalFragment"));
		waitUntil("empty", () -> "您还未添加收藏".equals(toast()));
		ListView list = view(R.id.collectedhospital_lv);
		assertTrue(rows(list, R.id.item_hospital_hospitalname).isEmpty());
	}

	/** Drags the row to the left until its menu shows, then taps the menu's "删除". */
	private static void swipeAndDelete(ListView list, int row) {
		// ListView children cover only laid-out rows, so the child index is the data row, plus one
		// for the header, minus the first visible position; e.g. row 0 with first visible 0 is
		// child 1.
		ViewGroup v = (ViewGroup) list.getChildAt(row + 1 - list.getFirstVisiblePosition());
		// Touch at the row's vertical centre, 10 px in from the list's right edge.
		float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 40 px, 10 ms apart, take the finger 400 px left; the up event at x - 400
		// ends the drag where the last move left it.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A positive horizontal scroll on the row shows that the menu has slid into view.
		assertTrue(v.getScrollX() > 0);
		// The delete item is taken to be the row's last child.
		TextView delete = (TextView) v.getChildAt(v.getChildCount() - 1);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> l = new ArrayList<>();
		// Goes through the children in layout order; a child without textId, such as the header,
		// is skipped, so a list with no data rows gives an empty result.
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(textId);
			if (t != null) l.add(((TextView) t).getText().toString());
		}
		return l;
	}
}
