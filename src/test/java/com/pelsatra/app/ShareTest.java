/*
 * Opens the activity page from the home banner and taps its share link. The backend's private list
 * of shares is read through reflection. When logged in, the share is expected to be recorded with
 * the user's phone and activity 1. When logged out, a please-log-in toast appears, and no share is
 * recorded with an empty phone.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

import server.Backend;

/** Job 24: sharing the home banner's activity, which the server records through saveShareInfo.do. */
public class ShareTest extends AppTest {
	/** The shares the backend has recorded (it offers no call to list them). */
	private static String shares() {
		try {
			Field f = Backend.class.getDeclaredField("shares");
			f.setAccessible(true);
			synchronized (backend) {
				// String.valueOf gives the collection's text form, and the tests search that text
				// for JSON fragments.
				return String.valueOf(f.get(backend));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Taps the banner on show (the first one) once its picture has loaded, opening the activity page. */
	private void openBannerActivity() {
		ViewPager pager = view(R.id.uchong_vp);
		View[] banner = new View[1];
		// The banner on show is the pager child whose left edge equals the pager's scroll offset.
		// Its picture counts as loaded once the image view has a tag.
		waitUntil("banner picture", () -> {
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).getLeft() == pager.getScrollX())
					banner[0] = pager.getChildAt(i).findViewById(R.id.banner_img);
			return banner[0] != null && banner[0].getTag() != null;
		});
		banner[0].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UactiveFragment", fragment().getClass().getSimpleName());
		assertEquals("活动详情", text(R.id.head_title_tv));
		assertEquals(View.VISIBLE, view(R.id.head_active_link).getVisibility());
	}

	@Test
	public void sharingTheBannerActivityIsRecorded() {
		String phone = "13800000501";
		startLoggedIn(phone);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_uchong);
		openBannerActivity();
		tap(R.id.head_active_link);
		waitUntil("share recorded", () -> shares().contains("\"phone\":\"" + phone + "\""));
		assertTrue(shares().contains("\"activity\":\"1\""));
	}

	@Test
	public void sharingWhileLoggedOutShowsTheRefusal() {
		start();
		openBannerActivity();
		tap(R.id.head_active_link);
		waitUntil("refusal", () -> "请先登录".equals(toast()));
		// A share made while logged out would carry an empty phone, so none with one may appear.
		assertFalse(shares().contains("\"phone\":\"\""));
	}
}
