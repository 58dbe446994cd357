package com.pelsatra.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.pelsatra.app.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3: a login kept from an earlier run logs back into chat at the next start, on the home
 * screen. Alone in its class, so that the app's static state is that of a new process.
 */
public class StoredLoginTest extends AppTest {
	@Test
	public void nextStartLogsBackIntoChatOnHome() {
		String phone = "13700000304";
		// Writes to the preferences what an earlier run's login would have left, before start, so
		// the next start finds it.
		register(phone, "abc123");
		JSONObject account = json(post("PetMedical/user/login.do", "{\"mobileNum\":\"" + phone + "\",\"password\":\"abc123\"}"))
				.optJSONObject("data");
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.saveData(app, "phonNum", phone);
		SharedPreferencesUtil.saveData(app, "isLogin", true);
		// Chat login needs a non-empty password, so the one login.do hands out is stored.
		SharedPreferencesUtil.saveData(app, "easemob_pw", account.optString("easemob_pw"));
		start();
		waitUntil("chat login", () -> EMChatManager.getInstance().isConnected());
		assertEquals("欢迎使用优宠医生", toast());
		assertEquals("UchongFragment", fragment().getClass().getSimpleName());
	}
}
