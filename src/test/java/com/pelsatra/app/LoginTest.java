/*
 * Tests logging in and off from the account tab, the refusal of bad input and of a wrong account,
 * and the alert shown when the activity starts with a conflict extra. Checks read the screen,
 * toasts, field errors and stored preferences, and the chat manager's connection, which login must
 * open and log-off must close.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.pelsatra.app.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: log in (login.do, then the chat login), log off, and the account-conflict dialog. */
public class LoginTest extends AppTest {
	private void openLogin() {
		tab(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_photo);
		assertEquals("LoginNewFragment", screen());
	}

	@Test
	public void logInFromAccountThenLogOff() {
		String phone = "13700000301";
		register(phone, "abc123");
		start();
		openLogin();
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		press(R.id.login_confirmt_btn);
		waitUntil("account screen", () -> main.islogin() && screen().equals("MyAccountFragment"));
		assertEquals("欢迎使用优宠医生", toast());
		assertEquals(phone, text(R.id.myaccount_me_tv));
		// The chat account name is the phone prefixed with user_, kept in preferences.
		assertEquals("user_" + phone, pref("easemob_name", ""));
		assertTrue(EMChatManager.getInstance().isConnected());

		tap(R.id.myaccount_set_v);
		tap(R.id.set_logoff);
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.islogin());
		assertFalse(EMChatManager.getInstance().isConnected());
		assertEquals("MyAccountFragment", screen());
		assertEquals("登录/注册", text(R.id.myaccount_me_tv));
		tap(R.id.myaccount_set_v);
		// Logging off again while logged out only gives a toast.
		tap(R.id.set_logoff);
		assertEquals("您还未登录", toast());
	}

	@Test
	public void loginRefusesBadInputAndWrongAccount() {
		String phone = "13700000302";
		register(phone, "abc123");
		start();
		openLogin();
		// A number starting with 2 is refused on the phone field itself, as the field's error.
		type(R.id.login_phoneNum_et, "23700000302");
		type(R.id.login_pass_et, "abc123");
		press(R.id.login_confirmt_btn);
		assertEquals("请正确输入手机号", error(R.id.login_phoneNum_et));
		type(R.id.login_phoneNum_et, phone);
		// This password is also refused on its field, and nothing is stored under phonNum.
		type(R.id.login_pass_et, "abc_123");
		press(R.id.login_confirmt_btn);
		assertEquals("密码错误", error(R.id.login_pass_et));
		assertEquals("", pref("phonNum", ""));

		// A well-formed but wrong password reaches the server, whose refusal comes back as a
		// toast; an unregistered number is refused the same way.
		type(R.id.login_pass_et, "abc124");
		press(R.id.login_confirmt_btn);
		waitUntil("refusal", () -> "密码错误".equals(toast()));
		type(R.id.login_phoneNum_et, "13700000399");
		type(R.id.login_pass_et, "abc123");
		press(R.id.login_confirmt_btn);
		waitUntil("refusal", () -> "该手机号未注册".equals(toast()));
		assertFalse(main.islogin());
		assertEquals("LoginNewFragment", screen());
	}

	@Test
	public void conflictDialogLogsOutAndOpensLogin() {
		String phone = "13700000303";
		startLoggedIn(phone);
		// A new activity started with conflict set to true shows the conflict alert.
		Intent conflict = new Intent(main, MainActivity.class).putExtra("conflict", true);
		main = Robolectric.buildActivity(MainActivity.class, conflict).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
		assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());

		// Accepting it logs out, opens login, and clears the stored chat password and
		// authorization.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("login screen", () -> screen().equals("LoginNewFragment"));
		assertFalse(main.islogin());
		assertEquals("", pref("easemob_pw", ""));
		assertEquals("", pref("authorization", ""));
	}
}
