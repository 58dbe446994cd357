/*
 * Walks the password screens through the base test's helpers and the test backend: the
 * forgotten-password path of image code, SMS code and new password, the change-password screen in
 * the settings, and the input rules of the set-password screen. Each test checks what the screen
 * shows and, through canLogIn, which password the backend now accepts. openRetrieve() leads from
 * the account tab to the retrieve screen and waits for the image code, and other() yields a code
 * sure to be wrong.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

/**
 * Job 5: forgotten password (image code, SMS code, new password); job 6: change the password in
 * the settings, and the input rules of the set-password screen.
 */
public class PasswordTest extends AppTest {
	/**
	 * Any code other than 0000 is answered with 0000, and 0000 with 1111, so the result never
	 * equals the input.
	 */
	private static String other(String code) {
		return code.equals("0000") ? "1111" : "0000";
	}

	private void openRetrieve() {
		start();
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_photo);
		tap(R.id.login_register_forget);
		assertEquals("PassRetrieveFragment", screen());
		// The image comes from the backend; until it does the view holds no BitmapDrawable.
		waitUntil("image code", () -> ((ImageView) view(R.id.retrieve_verify_img)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void forgottenPasswordIsResetWithImageAndSmsCodes() {
		String phone = "13700000501";
		register(phone, "abc123");
		openRetrieve();
		type(R.id.retrieve_phone_et, phone);
		type(R.id.retrieve_authcode_et, backend.imageCode());
		press(R.id.retrieve_next_btn);
		waitUntil("SMS code screen", () -> screen().equals("PassRetrieveConfirmFragment"));
		assertEquals(phone, text(R.id.pass_code_phone));
		// The code is sent after the screen opens, so it is awaited before being typed.
		waitUntil("SMS code", () -> backend.smsCode(phone) != null);

		type(R.id.pass_code_et, backend.smsCode(phone));
		press(R.id.pass_code_next_btn);
		waitUntil("new password screen", () -> screen().equals("PassRetrieveNewFragment"));
		type(R.id.retriev_new_pass_et, "newpw99");
		press(R.id.retriev_new_next_et);
		waitUntil("login screen", () -> screen().equals("LoginNewFragment"));
		assertEquals("设置成功，请登录", toast());
		assertTrue(canLogIn(phone, "newpw99"));
		// The old password must stop working.
		assertFalse(canLogIn(phone, "abc123"));
	}

	@Test
	public void forgottenPasswordStopsAtWrongCodes() {
		String phone = "13700000502";
		register(phone, "abc123");
		openRetrieve();
		type(R.id.retrieve_phone_et, phone);
		type(R.id.retrieve_authcode_et, other(backend.imageCode()));
		Drawable shown = ((ImageView) view(R.id.retrieve_verify_img)).getDrawable();
		press(R.id.retrieve_next_btn);
		// The next button is not clickable while the check runs, so its return marks the answer.
		waitUntil("answer", () -> view(R.id.retrieve_next_btn).isClickable());
		assertEquals("PassRetrieveFragment", screen());
		// A refused code brings a new image, seen as a different Drawable instance.
		waitUntil("new image code", () -> ((ImageView) view(R.id.retrieve_verify_img)).getDrawable() != shown);

		type(R.id.retrieve_authcode_et, backend.imageCode());
		press(R.id.retrieve_next_btn);
		waitUntil("SMS code screen", () -> screen().equals("PassRetrieveConfirmFragment"));
		type(R.id.pass_code_et, "12a4");
		press(R.id.pass_code_next_btn);
		// The error is set at once, with no wait, and the screen does not move on.
		assertEquals("验证码错误", error(R.id.pass_code_et));
		assertEquals("PassRetrieveConfirmFragment", screen());
	}

	@Test
	public void changePasswordFromSettingsAfterLogin() {
		String phone = "13700000503";
		register(phone, "abc123");
		start();
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_set_v);
		tap(R.id.set_reset_pass);
		// Not logged in, the change-password entry first shows the login form; logging in there
		// opens the change screen.
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		press(R.id.login_confirmt_btn);
		waitUntil("change password screen", () -> screen().equals("PassResetFragment"));
		type(R.id.pass_reset_old, "abc123");
		type(R.id.pass_reset_new, "xyz789");
		type(R.id.pass_reset_confirm, "xyz789");
		press(R.id.pass_reset_btn);
		waitUntil("login screen", () -> screen().equals("LoginNewFragment"));
		assertEquals("修改密码成功", toast());
		// A changed password logs the user out.
		assertFalse(main.islogin());
		assertTrue(canLogIn(phone, "xyz789"));
	}

	@Test
	public void changePasswordFlagsWrongOldAndMismatchedPasswords() {
		String phone = "13700000504";
		startLoggedIn(phone);
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_set_v);
		tap(R.id.set_reset_pass);
		type(R.id.pass_reset_old, "abc124");
		// The old password is judged as it is typed, before anything is sent.
		assertEquals("输入密码有误", error(R.id.pass_reset_old));
		type(R.id.pass_reset_old, "abc123");
		type(R.id.pass_reset_new, "xyz789");
		type(R.id.pass_reset_confirm, "xyz788");
		assertEquals("前后密码不一致", error(R.id.pass_reset_confirm));
		press(R.id.pass_reset_btn);
		// The press is answered by clearing the old-password field; the screen stays, the user
		// stays logged in and the password is unchanged.
		waitUntil("answer", () -> text(R.id.pass_reset_old).isEmpty());
		assertEquals("PassResetFragment", screen());
		assertTrue(main.islogin());
		assertTrue(canLogIn(phone, "abc123"));
	}

	@Test
	public void setPasswordNeedsAWellFormedPassword() {
		String phone = "13700000505";
		// A stored phone with no password makes the app open on the set-password screen.
		storePhoneWithoutPassword(phone);
		start();
		assertEquals("PassSetFragment", screen());
		press(R.id.pass_confirmt_btn);
		assertEquals("请设置密码", error(R.id.pass_set_et));
		type(R.id.pass_set_et, "abc_123");
		// Letters and digits are both needed: an underscore, or digits alone, keep the button off.
		assertFalse(view(R.id.pass_confirmt_btn).isClickable());
		type(R.id.pass_set_et, "1234567");
		assertFalse(view(R.id.pass_confirmt_btn).isClickable());
		type(R.id.pass_set_et, "abc1234");
		assertTrue(view(R.id.pass_confirmt_btn).isClickable());
	}

	@Test
	public void wrongImageCodeIsToldAndANewImageDrawn() {
		String phone = "13700000506";
		register(phone, "abc123");
		openRetrieve();
		Drawable shown = ((ImageView) view(R.id.retrieve_verify_img)).getDrawable();
		type(R.id.retrieve_phone_et, phone);
		type(R.id.retrieve_authcode_et, other(backend.imageCode()));
		press(R.id.retrieve_next_btn);
		waitUntil("refusal", () -> "验证码错误".equals(toast()));
		waitUntil("new image", () -> ((ImageView) view(R.id.retrieve_verify_img)).getDrawable() != shown);
		type(R.id.retrieve_authcode_et, backend.imageCode());
		press(R.id.retrieve_next_btn);
		waitUntil("SMS code screen", () -> screen().equals("PassRetrieveConfirmFragment"));
	}

	@Test
	public void wrongSmsCodeIsToldAndResendStaysOpen() throws ReflectiveOperationException {
		String phone = "13700000507";
		register(phone, "abc123");
		openRetrieve();
		type(R.id.retrieve_phone_et, phone);
		type(R.id.retrieve_authcode_et, backend.imageCode());
		press(R.id.retrieve_next_btn);
		waitUntil("SMS code screen", () -> screen().equals("PassRetrieveConfirmFragment"));
		waitUntil("SMS code", () -> backend.smsCode(phone) != null);
		// The code's reply restarts the count: let it come before the time runs out.
		Field pool = HttpUtils.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// HttpUtils runs its requests on this static pool; once no thread is active the SMS
		// request has finished.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
		waitUntil("SMS reply", () -> requests.getActiveCount() == 0);
		// Delivers the reply's callbacks before the clock moves, then 61 s pass so the restarted
		// count has run out.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(view(R.id.pass_code_resend).isClickable());
		type(R.id.pass_code_et, other(backend.smsCode(phone)));
		press(R.id.pass_code_next_btn);
		waitUntil("refusal", () -> "验证码错误".equals(toast()));
		// A wrong code leaves the resend button usable.
		assertTrue(view(R.id.pass_code_resend).isClickable());
	}

	@Test
	public void refusedPasswordChangeTellsWhy() {
		String phone = "13700000508";
		startLoggedIn(phone);
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_set_v);
		tap(R.id.set_reset_pass);
		type(R.id.pass_reset_old, "abc124");
		type(R.id.pass_reset_new, "xyz789");
		type(R.id.pass_reset_confirm, "xyz789");
		press(R.id.pass_reset_btn);
		// The server's refusal of the old password is shown as a toast.
		waitUntil("refusal", () -> "原密码错误".equals(toast()));
		assertTrue(canLogIn(phone, "abc123"));
	}

	@Test
	public void confirmFieldOpensAgainOnceThePasswordIsMended() {
		String phone = "13700000509";
		storePhoneWithoutPassword(phone);
		start();
		assertEquals("PassSetFragment", screen());
		type(R.id.pass_set_et, "abc_123");
		view(R.id.pass_set_et).requestFocus();
		// Moving focus off the password field is what raises its format error.
		view(R.id.pass_confirm_et).requestFocus();
		assertEquals("密码由字母和数字组合", error(R.id.pass_set_et));
		type(R.id.pass_set_et, "abc1234");
		// Once the password is valid the confirm field takes focus again.
		assertTrue(view(R.id.pass_confirm_et).requestFocus());
		type(R.id.pass_confirm_et, "abc1234");
		press(R.id.pass_confirmt_btn);
		waitUntil("login screen", () -> screen().equals("LoginNewFragment"));
		assertTrue(canLogIn(phone, "abc1234"));
	}
}
