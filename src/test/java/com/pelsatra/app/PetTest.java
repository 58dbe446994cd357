/*
 * Exercises the my-pets screens against the test backend: adding a pet with photo, breed, age and
 * sex, editing and deleting one, the form's refusals and the five-pet limit, breed search, care
 * dates saved as words, a failed save, and the age text both in the list and in Constan.petList.
 * Pets are seeded with pet(), which posts straight to the backend, and checked with pets(), which
 * reads them back. Logging in lands on the my-pets list, whose adapter holds two rows besides the
 * pets, with the first pet at position 1.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatra.app.adapter.PetLVAdapter;
import com.pelsatra.app.entity.PetDetail;
import com.pelsatra.app.util.Constan;
import com.pelsatra.app.view.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 17: my pets (list, add with photo, breed and age, breed search, edit, delete) and the pet age text. */
public class PetTest extends AppTest {
	@Test
	public void addPetWithPhotoBreedAgeAndSex() throws Exception {
		String phone = "13400000001";
		startLoggedIn(phone);
		assertEquals("我的宠物", text(R.id.head_title_tv));
		// Waits for the latest dialog to close, taken as the empty list having loaded.
		waitUntil("empty list", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		tap(R.id.head_active_link);
		assertEquals("添加宠物", text(R.id.head_title_tv));

		tap(R.id.pet_logo);
		// Item 1 of the photo dialog starts an activity for a result, answered with an image uri;
		// the app then starts a crop activity, answered with the bitmap under data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The very bitmap returned by the crop is shown, compared by identity.
		assertTrue(photo == ((BitmapDrawable) ((ImageView) view(R.id.pet_logo)).getDrawable()).getBitmap());

		tap(R.id.ll_nickName);
		type(R.id.addpet_edit_nickName, "小白");
		type(R.id.addpet_pet_weight_edit, "4");
		tap(R.id.ll_kind);
		assertEquals("宠物类别", text(R.id.head_title_tv));
		ListView species = view(R.id.addpet_selectpet_species);
		// Three species are offered; picking the second and then its first breed returns to the
		// form with name and weight kept.
		waitUntil("species", () -> species.getAdapter().getCount() == 3);
		item(species, 1);
		item(view(R.id.addpet_selectpet_type), 0);
		assertEquals("添加宠物", text(R.id.head_title_tv));
		assertEquals("波斯猫", text(R.id.addpet_pet_ksort));
		assertEquals("小白", text(R.id.addpet_edit_nickName));
		assertEquals("4", text(R.id.addpet_pet_weight_edit));

		tap(R.id.ll_age);
		ViewGroup root = (ViewGroup) popup().getContentView();
		// The popup's third child holds the year, month and day wheels; the year wheel counts from
		// 1940, so index 73 is 2013, month 0 is January and day 14 is the 15th.
		ViewGroup wheels = (ViewGroup) root.getChildAt(2);
		((WheelView) wheels.getChildAt(0)).setCurrentItem(2013 - 1940);
		((WheelView) wheels.getChildAt(1)).setCurrentItem(0);
		((WheelView) wheels.getChildAt(2)).setCurrentItem(14);
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
		// The first child's second view confirmed the pick. The expected text uses the zero-based
		// Calendar.MONTH, so in a June it ends 5月.
		Calendar now = Calendar.getInstance();
		assertEquals((now.get(Calendar.YEAR) - 2013) + "年" + now.get(Calendar.MONTH) + "月", text(R.id.addpet_tv_petage_month));
		tap(R.id.ll_sex);
		// The sex dialog's girl button gives 母.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.addpet_sex_girl).performClick();
		assertEquals("母", text(R.id.addpet_pet_sex));

		tap(R.id.head_commit_tv);
		waitUntil("saved", () -> "提交成功！".equals(toast()));
		// Drains the main looper so the return to the list has happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("我的宠物", text(R.id.head_title_tv));
		JSONObject pet = pets(phone).getJSONObject(0);
		assertEquals("小白", pet.getString("baby_name"));
		assertEquals("波斯猫", pet.getString("varieties"));
		assertEquals("猫", pet.getString("name"));
		assertEquals("母", pet.getString("baby_gender"));
		assertEquals("4", pet.getString("weight"));
		// The birthday is stored as the milliseconds of local midnight on the picked date.
		assertEquals("" + new SimpleDateFormat("yyyy-MM-dd").parse("2013-01-15").getTime(), pet.getString("baby_birthday"));
		// The photo was uploaded and its address lies under the backend's upload folder.
		assertTrue(pet.getString("baby_headimg").startsWith(backend.baseUrl() + "upload/"));
		ListView list = view(R.id.mypet_lv);
		// One pet gives three adapter rows, the pet at position 1.
		waitUntil("list", () -> list.getAdapter().getCount() == 3);
		assertEquals("小白", text(list, 1, R.id.vet_name_tv));
		assertEquals("波斯猫", text(list, 1, R.id.vet_childtype_tv));
	}

	@Test
	public void editPetThenDeleteIt() throws Exception {
		String phone = "13400000002";
		register(phone, "abc123");
		// Variety 1 must show as breed 金毛 and animal 狗.
		int id = pet(phone, "大黄", "\"babyVarieties\":\"1\",\"weight\":\"12\",\"babyGender\":\"公\"");
		startLoggedIn(phone);
		ListView list = view(R.id.mypet_lv);
		waitUntil("list", () -> list.getAdapter().getCount() == 3);
		assertEquals("大黄", text(list, 1, R.id.vet_name_tv));
		assertEquals("狗", text(list, 1, R.id.vet_animaltype_tv));
		item(list, 1);
		assertEquals("修改宠物", text(R.id.head_title_tv));
		// The edit form fills in after a fetch, so the name is awaited first.
		waitUntil("loaded", () -> text(R.id.addpet_edit_nickName).equals("大黄"));
		assertEquals("金毛", text(R.id.addpet_pet_ksort));
		assertEquals("12", text(R.id.addpet_pet_weight_edit));
		assertEquals("公", text(R.id.addpet_pet_sex));

		type(R.id.addpet_edit_nickName, "二黄");
		tap(R.id.addpet_injection_ll);
		// In the injection popup the second child holds the choices, the first being 未知.
		ViewGroup spans = (ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(1);
		assertEquals("未知", ((TextView) spans.getChildAt(0)).getText().toString());
		spans.getChildAt(0).performClick();
		assertEquals("未知", text(R.id.addpet_injection_info));
		tap(R.id.head_commit_tv);
		waitUntil("saved", () -> "提交成功！".equals(toast()));
		JSONObject pet = pets(phone).getJSONObject(0);
		// The id is unchanged, so saving updated the pet rather than adding one.
		assertEquals(id, pet.getInt("id"));
		assertEquals("二黄", pet.getString("baby_name"));
		assertEquals("金毛", pet.getString("varieties"));
		assertEquals("未知", pet.getString("last_needle"));

		ListView again = view(R.id.mypet_lv);
		// Clicking the second child of a freshly rendered row deletes the pet, leaving just the
		// two extra rows.
		waitUntil("list", () -> again.getAdapter().getCount() == 3 && text(again, 1, R.id.vet_name_tv).equals("二黄"));
		((ViewGroup) again.getAdapter().getView(1, null, again)).getChildAt(1).performClick();
		waitUntil("deleted", () -> "删除成功".equals(toast()));
		assertEquals(2, again.getAdapter().getCount());
		assertEquals(0, pets(phone).length());
	}

	@Test
	public void addPetFormStopsUntilCompleteAndAtFivePets() {
		String phone = "13400000003";
		register(phone, "abc123");
		// Four pets are seeded, so the list holds six rows.
		for (int i = 1; i <= 4; i++)
			pet(phone, "宝" + i, "\"babyType\":\"狗\"");
		startLoggedIn(phone);
		ListView list = view(R.id.mypet_lv);
		waitUntil("list", () -> list.getAdapter().getCount() == 6);
		tap(R.id.head_active_link);
		// Refusals come in field order; each pass taps save, expects the next refusal and fills
		// just that field.
		String[] refusals = { "完善宠物姓名", "请填写宠物种类", "请填写宠物体重", "请完善宠物年龄", "请完善宠物性别" };
		for (int step = 0; step < refusals.length; step++) {
			tap(R.id.head_commit_tv);
			assertEquals(refusals[step], toast());
			assertEquals("添加宠物", text(R.id.head_title_tv));
			if (step == 0) type(R.id.addpet_edit_nickName, "宝5");
			if (step == 1) {
				// This time the breed is picked through the search screen.
				tap(R.id.ll_kind);
				tap(R.id.head_active_link);
				assertEquals("宠物搜索", text(R.id.head_title_tv));
				tap(R.id.et_name);
				type(R.id.et_name, "金");
				ListView found = view(R.id.listview_searchlist);
				waitUntil("found", () -> found.getAdapter().getCount() == 1);
				item(found, 0);
				assertEquals("金毛", text(R.id.addpet_pet_ksort));
			}
			if (step == 2) type(R.id.addpet_pet_weight_edit, "9");
			// Confirming the age popup unchanged is enough to fill the age.
			if (step == 3) {
				tap(R.id.ll_age);
				((ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(0)).getChildAt(1).performClick();
			}
		}
		tap(R.id.ll_sex);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.addpet_sex_boy).performClick();
		tap(R.id.head_commit_tv);
		waitUntil("saved", () -> "提交成功！".equals(toast()));
		ListView five = view(R.id.mypet_lv);
		waitUntil("five", () -> five.getAdapter().getCount() == 7);
		assertEquals(5, pets(phone).length());
		tap(R.id.head_active_link);
		// With five pets the add link is refused and the list stays.
		assertEquals("您的宠物添加已达到上限", toast());
		assertEquals("我的宠物", text(R.id.head_title_tv));
	}

	@Test
	public void petAgeIsYearsAndMonthsAndAskCapsItAtTwenty() {
		String phone = "13400000005";
		register(phone, "abc123");
		Calendar young = Calendar.getInstance(), old = Calendar.getInstance();
		// 27 months back shows 2年3月 and 25 years back 25年0月 in the list, while Constan.petList
		// caps the years at 20+.
		young.add(Calendar.MONTH, -27);
		old.add(Calendar.YEAR, -25);
		pet(phone, "小", "\"babyBirthday\":\"" + young.getTimeInMillis() + "\"");
		pet(phone, "老", "\"babyBirthday\":\"" + old.getTimeInMillis() + "\"");
		startLoggedIn(phone);
		ListView list = view(R.id.mypet_lv);
		waitUntil("list", () -> list.getAdapter().getCount() == 4);
		assertEquals("小", text(list, 1, R.id.vet_name_tv));
		assertEquals("2年3月", text(list, 1, R.id.vet_age_tv));
		assertEquals("25年0月", text(list, 2, R.id.vet_age_tv));
		// Constan.petList is filled by its own fetch, so its size is awaited; its order matches
		// the list.
		waitUntil("ask pets", () -> Constan.petList.size() == 2);
		assertEquals("2年3月", Constan.petList.get(0).getAge());
		assertEquals("20+年0月", Constan.petList.get(1).getAge());
	}

	private static String text(ListView list, int position, int id) {
		// Renders the row afresh instead of reading a visible child.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static PopupWindow popup() {
		// Robolectric tracks popups on the application shadow; only the latest one is returned.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int pet(String phone, String name, String more) {
		// more is spliced in verbatim, so it must be one or more valid JSON members; returns
		// data.babyId from the answer.
		return json(post("PetMedical/baby/saveMyBabys.do", "{\"userId\":\"" + phone + "\",\"babyName\":\"" + name + "\"," + more + "}"))
				.optJSONObject("data").optInt("babyId");
	}

	private static JSONArray pets(String phone) {
		// Reads the first page of up to 20 pets, using the authorization kept in preferences.
		return json(post("uvet/mine/mine_getMyBabys.action", "{\"user_id\":\"" + phone + "\",\"authorization\":\""
				+ pref("authorization", "") + "\",\"page_size\":20,\"current_page\":1}")).optJSONArray("myBabys");
	}

	/** Registers the phone with the dog 大黄, logs in and opens the dog for editing; returns its id. */
	private int editNewDog(String phone) {
		register(phone, "abc123");
		int id = pet(phone, "大黄", "\"babyVarieties\":\"1\",\"weight\":\"12\",\"babyGender\":\"公\"");
		startLoggedIn(phone);
		ListView list = view(R.id.mypet_lv);
		waitUntil("list", () -> list.getAdapter().getCount() == 3);
		item(list, 1);
		waitUntil("loaded", () -> text(R.id.addpet_edit_nickName).equals("大黄"));
		return id;
	}

	@Test
	public void breedSearchShowsResultsTypedRightAway() {
		startLoggedIn("13400000051");
		tap(R.id.head_active_link);
		tap(R.id.ll_kind);
		tap(R.id.head_active_link);
		assertEquals("宠物搜索", text(R.id.head_title_tv));
		type(R.id.et_name, "金");
		ListView found = view(R.id.listview_searchlist);
		// The adapter may not exist before the first search, hence the null check.
		waitUntil("found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		item(found, 0);
		assertEquals("金毛", text(R.id.addpet_pet_ksort));
	}

	@Test
	public void unknownAndNotDoneCareDatesAreSavedAsWords() throws Exception {
		String phone = "13400000052";
		editNewDog(phone);
		// Each pair is a row to tap and the choice index in its popup; choice 0 gives 未知 and
		// choice 1 未做.
		int[][] picks = { { R.id.appet_vaccine, 0 }, { R.id.addpet_desinsectization, 1 }, { R.id.addpet_desinsectization_internal_ll, 0 } };
		for (int[] pick : picks) {
			tap(pick[0]);
			((ViewGroup) ((ViewGroup) popup().getContentView()).getChildAt(1)).getChildAt(pick[1]).performClick();
		}
		assertEquals("未知", text(R.id.appet_vaccine_info));
		assertEquals("未做", text(R.id.addpet_desinsectization_info));
		tap(R.id.head_commit_tv);
		waitUntil("saved", () -> "提交成功！".equals(toast()));
		JSONObject pet = pets(phone).getJSONObject(0);
		assertEquals("未知", pet.getString("last_vaccine"));
		assertEquals("未做", pet.getString("last_out_insect"));
		assertEquals("未知", pet.getString("last_in_insect"));
	}

	@Test
	public void failedSaveIsShownAndCanBeSentAgain() throws Exception {
		String phone = "13400000053";
		int id = editNewDog(phone);
		// Deleting the pet on the backend behind the app makes the save fail there.
		post("PetMedical/baby/deleteBaby.do", "{\"babyId\":" + id + "}");
		tap(R.id.head_commit_tv);
		waitUntil("refused", () -> "提交失败".equals(toast()));

		// Pressed again inside offline(), the save must also end with the loading dialog closed
		// and the same toast.
		offline(() -> {
			press(R.id.head_commit_tv);
			Dialog loading = ShadowAlertDialog.getLatestDialog();
			waitUntil("failure shown", () -> !loading.isShowing());
			assertEquals("提交失败", toast());
		});
		// After both failures the form stays and save can be pressed again.
		assertEquals("修改宠物", text(R.id.head_title_tv));
		assertTrue(view(R.id.head_commit_tv).isClickable());
	}

	@Test
	public void aRecycledPetRowShowsNoAgeForAPetWithoutBirthday() {
		startLoggedIn("13700000178");
		PetDetail older = new PetDetail(), young = new PetDetail();
		older.setBaby_name("旺财");
		// 400 days back is one year and about a month, so the text starts with 1年.
		older.setBaby_birthday("" + (System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000));
		young.setBaby_name("咪咪");
		PetLVAdapter adapter = new PetLVAdapter(main);
		adapter.setDatas(Arrays.asList(older, young));
		ListView list = new ListView(main);
		View row = adapter.getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.vet_age_tv)).getText().toString().startsWith("1年"));
		// Reusing the first row for a pet without a birthday must clear the old age text.
		adapter.getView(1, row, list);
		assertEquals("咪咪", ((TextView) row.findViewById(R.id.vet_name_tv)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.vet_age_tv)).getText().toString());
	}
}
