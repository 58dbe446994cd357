package com.pelsatra.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatra.app.activity.BaseActivity;
import com.pelsatra.app.activity.MainActivity;
import com.pelsatra.app.activity.SplashActivity;
import com.pelsatra.app.lib.pulltorefresh.PullToRefreshListView;
import com.pelsatra.app.sharef.MySharef;
import com.pelsatra.app.util.SharedPreferencesUtil;
import com.pelsatra.app.util.ViewUtil;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * Starts the app as its user does (SplashActivity, then MainActivity) against the backend
 * replacement, and drives it through its views. Each test class runs in its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so there is one backend per JVM. It starts and the address is set when the class
	 * loads, before any activity reads it.
	 */
	protected static final Backend backend = Backend.start();
	static {
		System.setProperty("pelsatra.baseUrl", backend.baseUrl());
	}
	protected MainActivity main;

	/** The bottom tabs ignore a tap within half a second of the last one, which an earlier test in this JVM may have made. */
	@Before
	public void forgetLastTap() throws ReflectiveOperationException {
		// The field is found by name and is static, so it is set on no instance.
		Field last = ViewUtil.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is ten seconds of real time. idle() runs only tasks already due, and the
		// sleep lets other threads post theirs.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			// Fails the test once the deadline has passed without the condition holding.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the splash until it starts MainActivity (skipping the guide pages), then starts that. */
	protected MainActivity start() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		SplashActivity splash = controller.get();
		// Lets 2.1 s of looper time pass before checking which splash view shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		if (splash.findViewById(R.id.splash).getVisibility() == View.VISIBLE) {
			splash.findViewById(R.id.splash_skip).performClick();
		}
		waitUntil("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
		// Robolectric records the started intent but does not start it, so MainActivity is built
		// from that intent.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The splash is destroyed, so only MainActivity stays alive.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Registers the phone on the backend through its own SMS-code check. */
	protected static void register(String phone, String password) {
		// The code must be sent first, so that backend.smsCode(phone) has one to return.
		post("PetMedical/user/sendSmsCode.do", "{\"mobileNum\":\"" + phone + "\"}");
		post("PetMedical/user/regist.do", "{\"mobileNum\":\"" + phone + "\",\"password\":\"" + password
				+ "\",\"smsCode\":\"" + backend.smsCode(phone) + "\"}");
	}

	/** Signs the phone up by SMS alone, with no password, and stores it as the app's phone. */
	protected static void storePhoneWithoutPassword(String phone) {
		post("uvet/users/users_sendSMSCode.action", "{\"username\":\"" + phone + "\"}");
		post("uvet/users/users_insertUser.action",
				"{\"username\":\"" + phone + "\",\"smscode\":\"" + backend.smsCode(phone) + "\"}");
		SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "phonNum", phone);
	}

	/** Runs the steps with the app pointed at a closed port, as when the server can't be reached. */
	protected static void offline(Runnable steps) {
		// Port 1 on this host has nothing listening, so connections are refused. The finally block
		// restores the address even when an assertion fails.
		System.setProperty("pelsatra.baseUrl", "http://127.0.0.1:1/");
		try {
			steps.run();
		} finally {
			System.setProperty("pelsatra.baseUrl", backend.baseUrl());
		}
	}

	/** Starts the app and logs in through the account tab's login screen. */
	protected MainActivity startLoggedIn(String phone) {
		register(phone, "abc123");
		start();
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_mypet_v);
		waitUntil("login screen", () -> screen().equals("LoginNewFragment"));
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		// Both hold only once the login has finished and the login screen is gone.
		waitUntil("login", () -> main.islogin() && !screen().equals("LoginNewFragment"));
		return main;
	}

	protected static String post(String path, String body) {
		try {
			// setDoOutput makes HttpURLConnection send a POST. An error status makes
			// getInputStream throw, and the test fails with it.
			HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static boolean canLogIn(String phone, String password) {
		// A missing "success" counts as false.
		return json(post("PetMedical/user/login.do", "{\"mobileNum\":\"" + phone + "\",\"password\":\"" + password + "\"}"))
				.optBoolean("success");
	}

	protected static JSONObject json(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected Fragment fragment() {
		return BaseActivity.newFragment;
	}

	/** The current screen's class name. */
	protected String screen() {
		return fragment().getClass().getSimpleName();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		T v = (T) main.findViewById(id);
		// A missing view fails with its resource name, not a null pointer.
		assertTrue("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), v != null);
		return v;
	}

	protected void tap(int id) {
		view(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a bottom tab: they ignore a tap within half a second of the last one. */
	protected void tab(int id) {
		// 600 ms of looper time is more than the tabs' half-second guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(id);
	}

	/** Taps a button only a user could tap: one the screen has left clickable. */
	protected void press(int id) {
		assertTrue("button is disabled", view(id).isClickable());
		tap(id);
	}

	/** The list inside a pull-to-refresh list. */
	protected ListView list(int id) {
		return ((PullToRefreshListView) view(id)).getRefreshableView();
	}

	/** The data rows of a list, without its header and footer rows. */
	protected static int rows(ListView lv) {
		// Seven bookings shown with one header row and one footer row give a count of 9, so 7
		// rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static View row(ListView lv, int i) {
		// Offsets by the header rows; passing no old view makes the adapter build a new row each
		// call.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The text of the view with this id in each data row. */
	protected static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++)
			l.add(((TextView) row(lv, i).findViewById(id)).getText().toString());
		return l;
	}

	protected static void item(AdapterView<?> list, int position) {
		// No row view and id 0; the position counts header rows, as the adapter does.
		list.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String error(int id) {
		CharSequence e = ((EditText) view(id)).getError();
		return e == null ? null : e.toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Object pref(String key, Object def) {
		return SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), key, def);
	}

	protected static String sharef(String key) {
		return MySharef.getInstance(RuntimeEnvironment.getApplication()).getData(key);
	}
}
