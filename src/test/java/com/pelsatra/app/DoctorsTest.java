/*
 * Covers the doctor search list and its filter bar, the doctor page, its comment list, and how the
 * row adapters reuse views. Tests move from the home tab to the search list and filter it through
 * pick. They open a doctor with clickRow and return with back. Each helper idles the main looper
 * so the next assertion sees the new screen. The full test posts a comment by a second user before
 * logging in, so that doctor's page shows a latest comment and a count of one.
 */
package com.pelsatra.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatra.app.adapter.DoctorsAdapter;
import com.pelsatra.app.adapter.UserAccessDoctorAdapter;
import com.pelsatra.app.entity.Comment;
import com.pelsatra.app.entity.DoctorMsg;
import com.pelsatra.app.view.drop.DropExpandTabView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: find doctors with the filter bar, the doctor page and its comment list. */
public class DoctorsTest extends AppTest {
	private void clickRow(ListView lv, String name) {
		// ListView positions include header views, so the index among the doctor rows is shifted
		// by the header count. With one header, the third name (index 2) is clicked at position 3.
		int i = texts(lv, R.id.item_doctor_name).indexOf(name), pos = i + lv.getHeaderViewsCount();
		lv.performItemClick(row(lv, i), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a tab of the filter bar and picks an option from its drop-down list. */
	private void pick(int tab, String option) {
		((DropExpandTabView) view(R.id.expandtab_view)).getChildAt(tab).performClick();
		// The drop-down is a PopupWindow, and its option list is the first child of the content
		// view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		// Clicks every item equal to the option. If none matches, nothing is clicked and the list
		// keeps its filter.
		for (int i = 0; i < options.getCount(); i++)
			if (option.equals(options.getItemAtPosition(i))) options.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// Back goes through the activity, so the fragment back stack pops to the previous screen.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void openDoctorSearch() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_uchong);
		tap(R.id.uchong_main_search);
		// The doctor list loads asynchronously, so this waits until it has rows.
		waitUntil("doctor list", () -> rows(list(R.id.hospital_lv)) > 0);
	}

	@Test
	public void filterDoctorsThenFavouriteReadCommentsAndAsk() {
		String phone = "13800000201";
		// A separate user writes the comment, and the logged-in user then sees it on the doctor's
		// page.
		register("13800000202", "abc123");
		post("PetMedical/pet/saveDocComment.do", "{\"doctor_id\":\"13900000002\",\"user_id\":\"13800000202\","
				+ "\"contents\":\"手术很成功\",\"all_star\":\"100\",\"docmessage\":\"专业,耐心\"}");
		startLoggedIn(phone);
		openDoctorSearch();
		// Unfiltered, all four doctors load in one page and the end-of-list toast shows.
		assertEquals(asList("李华", "张明", "王芳", "陈刚"), texts(list(R.id.hospital_lv), R.id.item_doctor_name));
		assertEquals("已全部加载完成", toast());
		DropExpandTabView bar = view(R.id.expandtab_view);
		assertEquals(asList("全城", "专长", "排序"), asList(bar.getTitle(0), bar.getTitle(1), bar.getTitle(2)));

		// Tab 1 is the speciality filter, and only one doctor has this speciality.
		pick(1, "外科");
		waitUntil("filtered list", () -> rows(list(R.id.hospital_lv)) > 0);
		assertEquals(asList("李华"), texts(list(R.id.hospital_lv), R.id.item_doctor_name));
		clickRow(list(R.id.hospital_lv), "李华");
		assertEquals("DoctorMsgFragment", screen());
		waitUntil("latest comment", () -> text(R.id.doctormsg_asesscontent_tv).equals("手术很成功"));
		assertEquals("李华", text(R.id.doctormsg_name_tv));
		assertEquals("外科、骨科", text(R.id.doctormsg_skill_tv));
		assertEquals("杭州西湖宠物医院", text(R.id.doctormsg_hospital_tv));
		// The count of 1 comes from the comment posted before login.
		assertEquals("1", text(R.id.doctormsg_assessnum_tv));

		tap(R.id.iv_customs);
		waitUntil("favourite", () -> "添加收藏成功".equals(toast()));
		// Favouriting adds the doctor's id to the user's collection list on the backend.
		assertTrue(post("PetMedical/doctor/collectionDoctorList.do", "{\"userId\":\"" + phone + "\"}").contains("\"13900000002\""));

		tap(R.id.doctormsg_address_v);
		Intent map = shadowOf(main).getNextStartedActivity();
		// The address row starts an intent with a geo: URI for a map app.
		assertEquals("geo", map.getData().getScheme());
		tap(R.id.doctormsg_uvet_certificate);
		assertEquals("ImgShowFragment", screen());
		back();

		tap(R.id.doctormsg_comment_rl);
		assertEquals("UserAssessFragment", screen());
		waitUntil("comment list", () -> rows(list(R.id.userassess_lv)) > 0);
		assertEquals(asList("手术很成功"), texts(list(R.id.userassess_lv), R.id.item_useraccess_desc));
		back();

		tap(R.id.doctormsg_desc_quiz);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		// This doctor is offline, so asking first needs a confirmation; confirming opens the pay
		// screen.
		assertEquals("当前医生不在线，可能等待时间较长，是否继续？", shadowOf(offline).getMessage().toString());
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("OrderPayFragment", screen());
	}

	@Test
	public void doctorPageLimitsAskingAndEmptyComments() {
		start();
		openDoctorSearch();
		clickRow(list(R.id.hospital_lv), "陈刚");
		// A doctor with no comments shows the empty message. His ask button is disabled, and
		// tapping the comment row stays on the doctor page.
		waitUntil("no comments", () -> text(R.id.doctormsg_questioncontent_tv).equals("该医生暂无评价信息"));
		assertEquals("陈刚", text(R.id.doctormsg_name_tv));
		assertEquals("医生暂未开通此服务", text(R.id.doctormsg_desc_quiz));
		assertFalse(view(R.id.doctormsg_desc_quiz).isClickable());
		tap(R.id.doctormsg_comment_rl);
		assertEquals("DoctorMsgFragment", screen());

		back();
		assertEquals("DoctorsFragment", screen());
		clickRow(list(R.id.hospital_lv), "张明");
		waitUntil("doctor page", () -> text(R.id.doctormsg_name_tv).equals("张明"));
		// Asking while not logged in leads to the login screen.
		tap(R.id.doctormsg_desc_quiz);
		assertEquals("LoginNewFragment", screen());
	}

	@Test
	public void recycledDoctorAndCommentRowsDropTheEarlierDistanceAndTags() {
		main = start();
		DoctorMsg near = new DoctorMsg(), unknown = new DoctorMsg();
		near.setDoctor_name("张明");
		// 2345 is shown as 2.3km; -1 on the second doctor marks the distance unknown.
		near.setDistance(2345);
		unknown.setDoctor_name("李华");
		unknown.setDistance(-1);
		DoctorsAdapter doctors = new DoctorsAdapter(main);
		doctors.setLocVisiable(View.VISIBLE);
		doctors.setDatas(asList(near, unknown));
		ListView list = new ListView(main);
		View row = doctors.getView(0, null, list);
		TextView distance = row.findViewById(R.id.item_doctor_distance);
		assertEquals("2.3km", distance.getText().toString());
		// Reusing the first row for the unknown distance must hide the distance view it showed
		// before.
		doctors.getView(1, row, list);
		assertEquals(View.GONE, distance.getVisibility());

		Comment tagged = new Comment(), plain = new Comment();
		Comment.Commessage tag = new Comment.Commessage();
		tag.setContent("很耐心");
		tagged.setCommessage(asList(tag));
		UserAccessDoctorAdapter comments = new UserAccessDoctorAdapter(main);
		comments.setDatas(asList(tagged, plain));
		View commentRow = comments.getView(0, null, list);
		View tags = commentRow.findViewById(R.id.item_useraccess_tags);
		assertEquals(View.VISIBLE, tags.getVisibility());
		// The plain comment has no tags, so reusing the tagged row must hide the tag view.
		comments.getView(1, commentRow, list);
		assertEquals(View.GONE, tags.getVisibility());
	}

	@Test
	public void filteredDoctorsStayFilteredAfterADoctorPage() {
		start();
		openDoctorSearch();
		pick(1, "外科");
		waitUntil("filtered list", () -> rows(list(R.id.hospital_lv)) > 0);
		clickRow(list(R.id.hospital_lv), "李华");
		assertEquals("DoctorMsgFragment", screen());
		back();
		assertEquals("DoctorsFragment", screen());
		// The filter survives the trip to the doctor page and back, so the list still holds only
		// the filtered doctor.
		assertEquals(asList("李华"), texts(list(R.id.hospital_lv), R.id.item_doctor_name));
	}
}
