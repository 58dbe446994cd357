/*
 * Checks the my-coupons screen: claimed coupons split between the cash tab and the voucher tab,
 * paging on pull-up, and how the row adapters treat recycled views. Coupons are claimed for a new
 * user by posting prefIds, then the screen is opened from the account tab. The list is read from
 * the children laid out in the inner ListView of the pull-to-refresh wrapper. pullUp sends a
 * synthetic drag to that wrapper to reach its load-more path. One test feeds backend data straight
 * to two adapters, first without and then with a convertView.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.adapter.DiscountFragment;
import com.pelsatra.app.adapter.DiscountFragmentAdapter;
import com.pelsatra.app.entity.DiscountBean;
import com.pelsatra.app.fragment.MydiscountFragment;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 19: my coupons, the cash coupons and the health-check vouchers, paged by pulling up. */
public class CouponTest extends AppTest {
	private static final String PHONE = "13700000019";

	@Test
	public void couponsAndVouchersShowInTheirTabsAndPullUpAsksTheNextPage() {
		register(PHONE, "abc123");
		// These three claims give two cash coupons and one voucher, as the tab assertions below
		// show.
		for (int prefId : new int[] { 1, 2, 3 })
			post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + PHONE + "\",\"prefId\":\"" + prefId + "\"}");
		startLoggedIn(PHONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_coupon_v);
		assertEquals("MydiscountFragment", fragment().getClass().getSimpleName());
		ListView list = ((PullToRefreshListView) view(R.id.collectedhospital_lv)).getRefreshableView();
		// The list loads asynchronously, so the test waits for both cash rows.
		waitUntil("coupons", () -> names(list).size() == 2);
		assertEquals("[美容八折 8折, 新客问诊券 5元]", names(list).toString());
		// The second row's validity text starts with the expiry prefix followed by a year.
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString().startsWith("有效期至20"));
		tap(R.id.head_coupon_arrive);
		waitUntil("vouchers", () -> names(list).size() == 1);
		assertEquals("[宠物体检券 免费]", names(list).toString());
		tap(R.id.head_coupon_cash);
		// Switching back shows the cash list at once, with no wait.
		assertEquals("[美容八折 8折, 新客问诊券 5元]", names(list).toString());
		// The backend holds fewer than a page, so pulling up only shows the no-more toast and
		// leaves the rows as they were.
		pullUp(view(R.id.collectedhospital_lv));
		waitUntil("last page", () -> "已没有更多优惠券".equals(toast()));
		assertEquals("[美容八折 8折, 新客问诊券 5元]", names(list).toString());
	}

	/** Drags the list up past its end. */
	private static void pullUp(View v) {
		// The drag starts at the view's centre. Ten moves of 20 px each, 10 ms apart, take it 200
		// px up by t+100, and the UP at t+120 ends at y−200, where the last move stopped.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
		// Idling lets the load-more request and its toast run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		// Only laid-out children are read, so rows scrolled off screen are missed. Children
		// without a name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.name);
			if (t != null) l.add(t.getText() + " " + ((TextView) list.getChildAt(i).findViewById(R.id.type)).getText());
		}
		return l;
	}

	@Test
	public void aRecycledCouponRowDropsTheEarlierPictureAndBackground() {
		String phone = "13700000119";
		register(phone, "abc123");
		for (int prefId : new int[] { 1, 3 })
			post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + phone + "\",\"prefId\":\"" + prefId + "\"}");
		// Reads the user's consultation coupons from the backend and parses them with fastjson
		// into the beans the adapters take.
		List<DiscountBean> beans = com.alibaba.fastjson.JSON.parseArray(json(post("PetMedical/user/queryMyActicityList.do",
				"{\"mobileNum\":\"" + phone + "\",\"type\":0,\"currentPage\":1,\"pageSize\":15}")).optJSONArray("data").toString(),
				DiscountBean.class);
		// The second bean gets an empty picture and isTimed 1. When its row reuses the first row's
		// view, it must clear the picture and background left there.
		beans.get(1).setPic2("");
		beans.get(1).setIsTimed(1);
		startLoggedIn(phone);
		ListView list = new ListView(main);
		DiscountFragmentAdapter shown = new DiscountFragmentAdapter(main);
		shown.setDatas(beans);
		View row = shown.getView(0, null, list);
		// The picture loads asynchronously, so the test waits before checking.
		waitUntil("picture", () -> ((ImageView) row.findViewById(R.id.img_right)).getDrawable() != null);
		assertTrue(row.getBackground() != null);
		// Passing the first row as convertView must return the same view, so the null checks below
		// show the adapter reset it rather than building a new one.
		assertTrue(shown.getView(1, row, list) == row);
		assertEquals(null, ((ImageView) row.findViewById(R.id.img_right)).getDrawable());
		assertEquals(null, row.getBackground());

		// The other coupon adapter gets the same recycled-row check.
		DiscountFragment other = new DiscountFragment(main, beans);
		View row2 = other.getView(0, null, list);
		waitUntil("picture", () -> ((ImageView) row2.findViewById(R.id.img_right)).getDrawable() != null);
		assertTrue(row2.getBackground() != null);
		other.getView(1, row2, list);
		assertEquals(null, ((ImageView) row2.findViewById(R.id.img_right)).getDrawable());
		assertEquals(null, row2.getBackground());
	}

	@Test
	public void vouchersShowAloneWhileTheCouponTabHasLaterPages() {
		String phone = "13700000219";
		register(phone, "abc123");
		for (int prefId : new int[] { 1, 2, 3 })
			post("PetMedical/pet/receiveActicity.do", "{\"phone\":\"" + phone + "\",\"prefId\":\"" + prefId + "\"}");
		startLoggedIn(phone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_coupon_v);
		ListView list = ((PullToRefreshListView) view(R.id.collectedhospital_lv)).getRefreshableView();
		waitUntil("coupons", () -> names(list).size() == 2);
		// as two pages of coupons leave it (the backend holds fewer than a page of them)
		((MydiscountFragment) fragment()).page = 3;
		tap(R.id.head_coupon_arrive);
		waitUntil("vouchers", () -> names(list).contains("宠物体检券 免费"));
		assertEquals("[宠物体检券 免费]", names(list).toString());
		tap(R.id.head_coupon_cash);
		// The cash list returns unchanged after the tab switch.
		assertEquals("[美容八折 8折, 新客问诊券 5元]", names(list).toString());
	}
}
