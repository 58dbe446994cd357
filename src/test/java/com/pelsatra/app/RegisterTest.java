/*
 * Tests the register screen, reached while logged out through the account tab and the login
 * screen. The main test asks for an SMS code and reads it from the backend. It checks that the
 * code button counts down and cannot be clicked, registers, and then expects the user to be logged
 * in, with a chat name built from the phone. A second test runs the refusals in order: a malformed
 * phone, then a malformed and a wrong code, a bad password and a phone that is already taken.
 * Other tests cover a failed code request and recreating the activity.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: register with an SMS code (sendSmsCode.do, regist.do), then the login that follows. */
public class RegisterTest extends AppTest {
	/**
	 * Opens the register screen from a logged-out start: account tab, photo, then the login
	 * screen's register link.
	 */
	private void openRegister() {
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_photo);
		tap(R.id.login_register_new);
		assertEquals("RegisterFragment", screen());
	}

	@Test
	public void registerWithSmsCodeThenLoggedIn() {
		String phone = "13700000401";
		openRegister();
		type(R.id.regs_phoneNum_et, phone);
		press(R.id.regs_authcode_btn);
		// backend.smsCode stays null until a code has been sent for that phone, so this waits for
		// the request to reach the server.
		waitUntil("SMS code", () -> backend.smsCode(phone) != null);
		// While the countdown runs, the button's text begins with the retry label and the button
		// cannot be clicked.
		waitUntil("countdown", () -> text(R.id.regs_authcode_btn).startsWith("重新获取("));
		assertFalse(view(R.id.regs_authcode_btn).isClickable());

		type(R.id.regs_authcode_et, backend.smsCode(phone));
		type(R.id.regs_pass_et, "pet2015");
		press(R.id.regs_next_btn);
		waitUntil("logged in", () -> main.islogin() && screen().equals("MyAccountFragment"));
		assertEquals(phone, text(R.id.myaccount_me_tv));
		assertEquals("user_" + phone, pref("easemob_name", ""));
		assertTrue(canLogIn(phone, "pet2015"));
	}

	@Test
	public void registerRefusesBadInputWrongCodeAndTakenPhone() {
		String phone = "13700000402";
		// Registers another phone first, so that the last step has a number that is already taken.
		register("13700000403", "abc123");
		openRegister();
		// A number starting with 2 fails the phone check on the device, so no code is sent for it.
		type(R.id.regs_phoneNum_et, "23700000402");
		press(R.id.regs_authcode_btn);
		assertEquals("请正确输入手机号", error(R.id.regs_phoneNum_et));
		assertNull(backend.smsCode("23700000402"));

		type(R.id.regs_phoneNum_et, phone);
		press(R.id.regs_authcode_btn);
		waitUntil("SMS code", () -> backend.smsCode(phone) != null);
		// A code with a letter in it is refused as a field error on the device.
		type(R.id.regs_authcode_et, "12a4");
		type(R.id.regs_pass_et, "pet2015");
		press(R.id.regs_next_btn);
		assertEquals("验证码错误", error(R.id.regs_authcode_et));
		type(R.id.regs_authcode_et, backend.smsCode(phone));
		// A password with an underscore keeps the next button unclickable.
		type(R.id.regs_pass_et, "pet_2015");
		assertFalse(view(R.id.regs_next_btn).isClickable());

		// The wrong code is always four digits and always differs from the real one: 1111 when the
		// real code is 0000, and 0000 otherwise. It passes the check on the device, so the refusal
		// comes from the server as a toast.
		String wrong = backend.smsCode(phone).equals("0000") ? "1111" : "0000";
		type(R.id.regs_authcode_et, wrong);
		type(R.id.regs_pass_et, "pet2015");
		press(R.id.regs_next_btn);
		waitUntil("refusal", () -> "验证码错误".equals(toast()));
		assertFalse(canLogIn(phone, "pet2015"));
		assertEquals("RegisterFragment", screen());

		type(R.id.regs_phoneNum_et, "13700000403");
		press(R.id.regs_next_btn);
		waitUntil("refusal", () -> "该手机号已注册".equals(toast()));
		assertFalse(canLogIn("13700000403", "pet2015"));
	}

	@Test
	public void codeButtonComesBackWhenTheCodeRequestFails() {
		String phone = "13700000404";
		openRegister();
		type(R.id.regs_phoneNum_et, phone);
		// The code request fails while offline; pressing again once back online must send a code,
		// so the button is usable again.
		offline(() -> {
			press(R.id.regs_authcode_btn);
			waitUntil("failure", () -> "发送验证码失败".equals(toast()));
		});
		press(R.id.regs_authcode_btn);
		waitUntil("SMS code", () -> backend.smsCode(phone) != null);
	}

	@Test
	public void registerScreenComesBackAfterRecreation() throws Exception {
		openRegister();
		// Robolectric keeps the activity's controller in a private field of ShadowActivity, and
		// recreate() has to go through that controller.
		Field field = ShadowActivity.class.getDeclaredField("controller");
		field.setAccessible(true);
		ActivityController<?> controller = (ActivityController<?>) field.get(shadowOf(main));
		controller.recreate();
		// main has to point at the new activity, or later view lookups would search the destroyed
		// one.
		main = (MainActivity) controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		// The recreated activity opens the home screen over the restored one.
		main.getFragmentManager().popBackStackImmediate();
		Fragment register = main.getFragmentManager().findFragmentById(R.id.main_frame);
		assertEquals("RegisterFragment", register.getClass().getSimpleName());
		assertEquals("注册", ((BaseFragment) register).title);
		assertEquals("注册", text(R.id.head_title_tv));
	}
}
