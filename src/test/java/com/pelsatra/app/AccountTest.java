/*
 * Drives the app through Robolectric with the AppTest helpers to check the account tab's login
 * link and the head photo flow. The first test logs in from the avatar, then sets a photo once
 * from the gallery and once from the camera. Each time it answers the started activities by hand,
 * checks the crop request, and waits until the server's headImg for the user shows the upload. The
 * second test checks that after log-off, the next user's stored photo value follows that user's
 * own server record.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 16: the account tab, its login link, and a head photo from the gallery or camera, cropped and uploaded. */
public class AccountTest extends AppTest {
	@Test
	public void headPhotoFromGalleryAndCameraIsCroppedAndUploaded() throws Exception {
		String phone = "13500000001";
		register(phone, "abc123");
		start();
		// Advances the main looper 600 ms so that posted start-up work runs before the first tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		// While logged out, the name field shows the login/register prompt and the avatar leads to
		// LoginNewFragment.
		assertEquals("登录/注册", text(R.id.myaccount_me_tv));
		tap(R.id.myaccount_photo);
		assertEquals("LoginNewFragment", fragment().getClass().getSimpleName());
		type(R.id.login_phoneNum_et, phone);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		waitUntil("account", () -> fragment().getClass().getSimpleName().equals("MyAccountFragment"));
		assertEquals(phone, text(R.id.myaccount_me_tv));

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Row 1 of the photo dialog is the gallery; row 0 is the camera.
		IntentForResult gallery = choose(1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(picked);
		waitUntil("upload", () -> !headImg(phone).isEmpty());
		String uploaded = headImg(phone);
		// The app must also have stored the uploaded value under mylogo.
		assertEquals(uploaded, pref("mylogo", ""));

		// Mounted external storage is set before the camera row is tapped; the request is then
		// expected to point EXTRA_OUTPUT at temp_user_photo there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shot = new File(Environment.getExternalStorageDirectory(), "temp_user_photo");
		IntentForResult camera = choose(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(shot), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A camera writes into that file, so the test writes a small PNG there itself and returns
		// no result data.
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(Uri.fromFile(shot));
		// The second upload is detected by headImg changing from the first value.
		waitUntil("second upload", () -> !headImg(phone).equals(uploaded));
	}

	/** Taps the avatar and picks the dialog row; returns the picture request the app started. */
	private IntentForResult choose(int item) {
		tap(R.id.myaccount_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Checks the crop request for the picture and answers it with a cropped bitmap. */
	private void crop(Uri picture) {
		// The crop request follows the picture result and carries request code 2.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(2, crop.requestCode);
		Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		shadowOf(Looper.getMainLooper()).idle();
		// Identity comparison: the avatar must show the exact bitmap from the crop result.
		assertTrue(cropped == ((BitmapDrawable) ((ImageView) view(R.id.myaccount_photo)).getDrawable()).getBitmap());
	}

	private String headImg(String phone) {
		return json(post("uvet/mine/mine_getAllMyInfos.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\"}")).optString("headImg");
	}

	@Test
	public void nextUserAfterLogOffGetsTheirOwnPicture() {
		String first = "13500000002", second = "13500000003";
		register(first, "abc123");
		register(second, "abc123");
		start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_photo);
		type(R.id.login_phoneNum_et, first);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		waitUntil("account", () -> main.islogin() && fragment().getClass().getSimpleName().equals("MyAccountFragment"));
		Uri picked = Uri.parse("content://media/external/images/media/8");
		IntentForResult gallery = choose(1);
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(picked);
		waitUntil("upload", () -> !headImg(first).isEmpty());

		tap(R.id.myaccount_set_v);
		tap(R.id.set_logoff);
		// Confirms the log-off dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tip_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.myaccount_photo);
		type(R.id.login_phoneNum_et, second);
		type(R.id.login_pass_et, "abc123");
		tap(R.id.login_confirmt_btn);
		waitUntil("second account", () -> main.islogin() && fragment().getClass().getSimpleName().equals("MyAccountFragment"));
		assertEquals(second, text(R.id.myaccount_me_tv));
		// With null as the default, a missing mylogo never matches. The wait ends only when mylogo
		// equals the second user's server headImg, not a value left over from the first user.
		waitUntil("second user's picture", () -> headImg(second).equals(pref("mylogo", null)));
	}
}
