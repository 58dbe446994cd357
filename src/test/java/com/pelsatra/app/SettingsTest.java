/*
 * Tests the settings screen. The system property LATEST is set in each version test and cleared
 * after every test, and the version check's answer follows it. At start and on the settings
 * button, a newer version brings up the upgrade dialog. Its download is expected to need mounted
 * external storage and an archive signed like the app; it then ends in an install intent for the
 * saved file. Other tests open the notification, help, declaration, about and partner pages, and
 * check that log off asks first and then clears the login and chat state.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Job 21: the settings screen (version check and download, the pages it opens, log off). */
public class SettingsTest extends AppTest {
	private static final String LATEST = "pelsatra.server.latestVersion";

	@After
	public void serverVersionBack() {
		// Cleared after each test, so a value set here does not leak into the next test.
		System.clearProperty(LATEST);
	}

	@Test
	public void versionCheckOffersTheNewerVersionAndInstallsItsDownload() {
		System.setProperty(LATEST, "1.2");
		start();
		waitUntil("update offered at start", () -> "需要升级".equals(toast()));
		// The dialog offered at start is cancelled so that the settings screen can be reached.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		openSettings();
		System.setProperty(LATEST, "1.0");
		tap(R.id.set_update);
		waitUntil("no update", () -> "不需要升级".equals(toast()));
		System.setProperty(LATEST, "1.2");
		tap(R.id.set_update);
		waitUntil("update", () -> "需要升级".equals(toast()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(dialog).getTitle());
		assertTrue(dialog.isShowing());
		// The download needs mounted storage; the next test shows that without it, the positive
		// button only gives the no-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		// Same signature, so the downloaded archive is accepted and handed to the installer.
		signLikeTheApp(apk, true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("install", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The install intent carries both the file URI and the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void downloadNeedsTheCardAndTheAppsSignature() {
		System.setProperty(LATEST, "2.0");
		start();
		waitUntil("update offered at start", () -> "需要升级".equals(toast()));
		// Storage is not mounted yet, so accepting the start offer fails with the no-card toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("no card", () -> "SD卡不可用".equals(toast()));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
		// A different signature: the archive is expected to be refused and deleted, with nothing
		// started.
		signLikeTheApp(apk, false);
		openSettings();
		tap(R.id.set_update);
		waitUntil("update", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("refused", () -> "下载新版本失败".equals(toast()));
		assertFalse(apk.exists());
		assertTrue(shadowOf(main).peekNextStartedActivity() == null);
	}

	@Test
	public void notificationsHelpDeclarationAboutAndPartnersOpen() throws IOException {
		start();
		openSettings();
		tap(R.id.set_news);
		assertEquals("消息通知", text(R.id.head_title_tv));
		// All three notification toggles start checked.
		for (int id : new int[] { R.id.notify_mode_btn, R.id.voice_mode_btn, R.id.vibrate_mode_btn })
			assertTrue(((ToggleButton) view(id)).isChecked());
		tap(R.id.notify_mode_btn);
		// The toggle is stored as the string false, and reopening the page reads it back as
		// unchecked.
		assertEquals("false", sharef("isNotify"));
		back();
		tap(R.id.set_news);
		assertFalse(((ToggleButton) view(R.id.notify_mode_btn)).isChecked());
		back();

		tap(R.id.set_help);
		assertEquals("帮助中心", text(R.id.head_title_tv));
		back();
		tap(R.id.set_declare);
		assertEquals("声明", text(R.id.head_title_tv));
		// The declaration page loads the bundled agreement asset.
		assertEquals("file:///android_asset/agreement.html", shadowOf((WebView) view(R.id.declare_webview)).getLastLoadedUrl());
		// Opening the asset throws an IOException if the file is not bundled, which fails the
		// test.
		main.getAssets().open("agreement.html").close();
		back();
		tap(R.id.set_about);
		assertEquals("关于", text(R.id.head_title_tv));
		back();

		tap(R.id.set_cooperative);
		assertEquals("合作下载", text(R.id.head_title_tv));
		ListView partners = view(R.id.cooperative_list);
		// Partner rows arrive after a server reply, so the test waits for exactly two child rows.
		waitUntil("partners", () -> partners.getChildCount() == 2);
		assertEquals("宠物商城", ((TextView) partners.getChildAt(0).findViewById(R.id.item_cooperative_name)).getText());
		// Clicking the second partner opens its download link with ACTION_VIEW.
		partners.performItemClick(partners.getChildAt(1), 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://pets.example/download/walk.apk", open.getDataString());
	}

	@Test
	public void logOffAsksFirstAndLeavesTheAccount() {
		startLoggedIn("13700000021");
		openSettings();
		tap(R.id.set_logoff);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定注销登录？", ((TextView) dialog.findViewById(R.id.tip)).getText());
		// Cancel leaves the user logged in, on the settings screen.
		dialog.findViewById(R.id.tip_cancel).performClick();
		assertTrue(main.islogin());
		assertEquals("SetFragment", fragment().getClass().getSimpleName());

		tap(R.id.set_logoff);
		// Confirming logs off: the app goes back to the account screen, empties the stored phone
		// and disconnects chat.
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("MyAccountFragment", fragment().getClass().getSimpleName());
		assertFalse(main.islogin());
		assertEquals("", pref("phonNum", null));
		assertFalse(EMChatManager.getInstance().isConnected());
		// Log off while logged out only shows the not-logged-in toast.
		openSettings();
		tap(R.id.set_logoff);
		assertEquals("您还未登录", toast());
	}

	/**
	 * Waits 600 ms of main-looper time, then goes to the settings screen from the account tab.
	 */
	private void openSettings() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_set_v);
		assertEquals("SetFragment", fragment().getClass().getSimpleName());
	}

	/**
	 * Leaves a sub-page through the header's left icon and expects to be back on settings.
	 */
	private void back() {
		tap(R.id.head_left_iv);
		assertEquals("SetFragment", fragment().getClass().getSimpleName());
	}

	/** Gives the app and the file the download is saved to the same or another signature. */
	private void signLikeTheApp(File apk, boolean same) {
		// The app's own package info and the archive info reported for the file's path both get a
		// signature array.
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		Signature app = new Signature("0a01");
		pm.getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] { app };
		PackageInfo archive = new PackageInfo();
		archive.packageName = main.getPackageName();
		// same reuses the app's Signature object; otherwise a different value is used, so the two
		// never match.
		archive.signatures = new Signature[] { same ? app : new Signature("0a02") };
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}
}
