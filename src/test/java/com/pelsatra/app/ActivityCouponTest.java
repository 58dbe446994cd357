/*
 * Robolectric tests, built on the AppTest helpers, of a hospital's activity and coupon list and
 * its detail page. openActivities goes from the hospital tab to a named nearby hospital and into
 * its activities. column reads one text per list row, claimRow and openRow act on a row, and
 * coupons asks the server which activities the user holds. The tests cover claiming from the list
 * and from the detail page, sharing, activities that cannot be claimed, the logged-out case and a
 * claim the server refuses.
 */
package com.pelsatra.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.fragment.HospitalFragment;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: a hospital's activities and coupons, claimed from the list and from the detail page. */
public class ActivityCouponTest extends AppTest {
	/** The nearby list is kept in statics for the life of the process; each test is a fresh start. */
	@Before
	public void freshProcess() {
		HospitalFragment.cachedMenus = null;
		HospitalFragment.cachedHospitals = null;
	}

	private List<String> column(int id) {
		ListView lv = view(R.id.hospital_coupon_list);
		List<String> l = new ArrayList<>();
		// Each row is built afresh by the adapter with no convert view, so the texts come from the
		// adapter's data, not from views on screen.
		for (int i = 0; i < lv.getCount(); i++)
			l.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		return l;
	}

	/** Opens the nearby hospital's page, then its activities. */
	private void openActivities(String hospital) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_hospital);
		ListView hospitals = ((PullToRefreshListView) view(R.id.hospital_lv)).getRefreshableView();
		waitUntil("nearby hospitals", () -> hospitals.getCount() > 2);
		// Skips the header rows and the last row, reads the hospital name from each row in
		// between, and clicks every row that matches.
		for (int i = hospitals.getHeaderViewsCount(); i < hospitals.getCount() - 1; i++)
			if (hospital.equals(((TextView) hospitals.getAdapter().getView(i, null, hospitals)
					.findViewById(R.id.item_hospital_hospitalname)).getText().toString()))
				hospitals.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		// The hospital page counts as loaded once it shows an activity count of 2.
		waitUntil("hospital page", () -> text(R.id.hospitalmsg_zhenum_tv).equals("2"));
		tap(R.id.hospitalmsg_zhe_v);
		assertEquals("HospitalActiveFragment", screen());
		assertEquals(hospital, text(R.id.head_title_tv));
		waitUntil("activities", () -> ((ListView) view(R.id.hospital_coupon_list)).getCount() > 0);
	}

	private void claimRow(int i) {
		ListView lv = view(R.id.hospital_coupon_list);
		// The click goes to a row view built by the adapter, not the one on screen; idle then runs
		// the work it posts.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.hospital_get_coupon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openRow(int i) {
		ListView lv = view(R.id.hospital_coupon_list);
		waitUntil("activities", () -> lv.getCount() > i);
		lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HospitalActiveDescFragment", screen());
		waitUntil("activity detail", () -> text(R.id.hospital_coupon_desc_name).length() > 0);
	}

	private String coupons(String phone, int type) {
		// Returns the raw response text; the tests only check whether an activity name appears in
		// it, with type as each test passes it.
		return post("PetMedical/user/queryMyActicityList.do", "{\"mobileNum\":\"" + phone + "\",\"type\":" + type
				+ ",\"currentPage\":1,\"pageSize\":10}");
	}

	@Test
	public void claimFromTheListAndTheDetailPageThenShare() {
		String phone = "13800000401";
		startLoggedIn(phone);
		openActivities("杭州西湖宠物医院");
		assertEquals(asList("新客问诊券", "宠物体检券"), column(R.id.hospital_coupon_name));
		assertEquals(asList("立即领取", "立即领取"), column(R.id.hospital_get_coupon));

		claimRow(0);
		// Claiming from the list reloads it; row 0 then reads as claimed, with one claimer.
		waitUntil("list reloaded", () -> column(R.id.hospital_get_coupon).get(0).equals("已领取"));
		assertEquals("已有1人领取", column(R.id.hospital_hav_count).get(0));
		assertTrue(coupons(phone, 0).contains("新客问诊券"));

		openRow(1);
		assertEquals("宠物体检券", text(R.id.hospital_coupon_desc_name));
		assertEquals("到院出示即可使用", text(R.id.active_desc_ruleinfo));
		assertEquals("立即领取", text(R.id.hospital_get_coupon));
		tap(R.id.hospital_get_coupon);
		waitUntil("claimed", () -> text(R.id.hospital_get_coupon).equals("已领取"));
		// Once claimed on the detail page, the button stops being clickable.
		assertFalse(view(R.id.hospital_get_coupon).isClickable());
		assertTrue(coupons(phone, 1).contains("宠物体检券"));

		tap(R.id.head_active_link);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		// Picking a share target closes the dialog and leaves the detail page open.
		share.findViewById(R.id.share_WX).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(share.isShowing());
		assertEquals("HospitalActiveDescFragment", screen());
	}

	@Test
	public void activitiesNeedingQuestionsOrEndedCannotBeClaimed() {
		String phone = "13800000402";
		startLoggedIn(phone);
		openActivities("杭州城北动物医院");
		assertEquals(asList("提问有礼", "夏季驱虫优惠"), column(R.id.hospital_coupon_name));
		// One activity still needs two questions and the other has ended, so neither row offers
		// the claim text.
		assertEquals(asList("还差2次提问", "已结束"), column(R.id.hospital_get_coupon));

		openRow(0);
		tap(R.id.hospital_get_coupon);
		assertEquals("两次提问后才可领取奖励", toast());
		// The refused tap must not create a record on the server.
		assertFalse(coupons(phone, 0).contains("提问有礼"));

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		openRow(1);
		assertEquals(View.VISIBLE, view(R.id.hospital_coupon_desc_label_s).getVisibility());
		assertEquals("已结束", text(R.id.hospital_coupon_desc_label_s));
		assertFalse(view(R.id.hospital_get_coupon).isClickable());
	}

	@Test
	public void claimingWhileLoggedOutOpensTheLoginScreen() {
		start();
		openActivities("杭州西湖宠物医院");
		claimRow(1);
		assertEquals("LoginNewFragment", screen());
	}

	@Test
	public void claimTheServerRefusesIsNotShownAsClaimed() {
		String phone = "13800000403";
		startLoggedIn(phone);
		openActivities("杭州西湖宠物医院");
		openRow(1);
		assertEquals("立即领取", text(R.id.hospital_get_coupon));
		// claimed meanwhile on another phone, so the server refuses this claim
		post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + phone + "\",\"prefId\":2}");
		// The toast count is taken before the tap, so the wait below notices a new toast even when
		// its text matches an earlier one.
		int toasts = ShadowToast.shownToastCount();
		tap(R.id.hospital_get_coupon);
		waitUntil("refusal", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已领取", toast());
		// The refusal toast carries the claimed text, but the button stays clickable, so the page
		// does not mark the activity as claimed.
		assertTrue(view(R.id.hospital_get_coupon).isClickable());
	}
}
