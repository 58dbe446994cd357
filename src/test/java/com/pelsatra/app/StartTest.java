/*
 * Covers how the app starts. From a launcher intent, the splash shows a two-page guide. Its skip
 * button starts MainActivity, finishes the splash and stores firstInstall as true. A MainActivity
 * built from that intent then shows the home fragment inside main_frame, with all four bottom tabs
 * visible. When a phone is stored without a password, the start instead opens the set-password
 * screen through the setPass extra. There a mismatched confirmation keeps the screen, and a match
 * leads to the login screen with a password the server accepts.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the splash, its guide pages and skip, and the password check of a stored phone. */
public class StartTest extends AppTest {
	@Test
	public void freshInstallShowsGuidePagesAndSkipOpensHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The guide is expected to be visible once 2100 ms of main-looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ViewPager guide = (ViewPager) splash.findViewById(R.id.splash);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(2, guide.getAdapter().getCount());
		splash.findViewById(R.id.splash_skip).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals("true", sharef("firstInstall"));

		// MainActivity is built from the intent the splash started, so it sees the same extras.
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("UchongFragment", fragment().getClass().getSimpleName());
		// The home fragment's view must sit directly in main_frame.
		assertTrue(main.findViewById(R.id.main_frame) == fragment().getView().getParent());
		for (int tab : new int[] { R.id.bottom_bar_uchong, R.id.bottom_bar_timer, R.id.bottom_bar_hospital,
				R.id.bottom_bar_myaccount })
			assertEquals(View.VISIBLE, view(tab).getVisibility());
	}

	@Test
	public void storedPhoneWithoutPasswordOpensSetPassword() {
		String phone = "13900000001";
		storePhoneWithoutPassword(phone);

		start();
		assertTrue(main.getIntent().getBooleanExtra("setPass", false));
		assertEquals("PassSetFragment", fragment().getClass().getSimpleName());
		type(R.id.pass_set_et, "abc123");
		// A confirmation that differs from the password keeps the user on the set-password screen.
		type(R.id.pass_confirm_et, "abc124");
		tap(R.id.pass_confirmt_btn);
		assertEquals("PassSetFragment", fragment().getClass().getSimpleName());
		type(R.id.pass_confirm_et, "abc123");
		tap(R.id.pass_confirmt_btn);
		waitUntil("login screen", () -> fragment().getClass().getSimpleName().equals("LoginNewFragment"));
		assertEquals("设置密码成功", toast());
		// Logging in straight against the server proves that the new password was saved.
		assertTrue(json(post("PetMedical/user/login.do", "{\"mobileNum\":\"" + phone + "\",\"password\":\"abc123\"}"))
				.optBoolean("success"));
	}
}
