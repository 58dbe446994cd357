/*
 * Checks the feedback screen: typed text updates a remaining-characters counter, and the header's
 * commit item sends the text only when it is long enough and not blank. Sent feedback is read back
 * by reflection from the backend's private opinions list, whose newest entry must hold the user
 * and the content.
 */
package com.pelsatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.Backend;

/** Job 20: feedback ("我要吐槽"), sent from the header's "提交". */
public class FeedbackTest extends AppTest {
	@Test
	public void feedbackIsSentAndThanked() {
		String phone = "13700000020";
		startLoggedIn(phone);
		openFeedback();
		type(R.id.advice_et, "预约页面加载太慢");
		shadowOf(Looper.getMainLooper()).idle();
		// The counter counts down from 200: the eight characters typed leave 192.
		assertEquals("192", text(R.id.advice_num_tv));
		touch(R.id.head_commit_tv);
		waitUntil("thanks", () -> "感谢您的反馈，我们会尽快处理".equals(toast()));
		waitUntil("account screen", () -> fragment().getClass().getSimpleName().equals("MyAccountFragment"));
		// The newest opinion is the last entry in the list.
		Map<?, ?> last = (Map<?, ?>) opinions().get(opinions().size() - 1);
		assertEquals(phone, last.get("user"));
		assertEquals("预约页面加载太慢", last.get("content"));
	}

	@Test
	public void shortOrBlankFeedbackIsNotSent() {
		start();
		// Counted first, so the end of the test can show that nothing new was stored.
		int sent = opinions().size();
		openFeedback();
		type(R.id.advice_et, "太慢");
		shadowOf(Looper.getMainLooper()).idle();
		// Two characters leave 198, and at this length the commit item is not clickable, so the
		// finger-style touch produces no toast.
		assertEquals("198", text(R.id.advice_num_tv));
		assertFalse(view(R.id.head_commit_tv).isClickable());
		touch(R.id.head_commit_tv);
		assertNull(toast());
		// Six spaces pass the length rule, so the touch gets through, but blank content is refused
		// with a toast and the screen stays put.
		type(R.id.advice_et, "      ");
		touch(R.id.head_commit_tv);
		assertEquals("请输入有效信息", toast());
		assertEquals("AdviceFragment", fragment().getClass().getSimpleName());
		assertEquals(sent, opinions().size());
	}

	private void openFeedback() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		tap(R.id.bottom_bar_myaccount);
		tap(R.id.myaccount_advice_v);
		assertEquals("我要吐槽", text(R.id.head_title_tv));
		assertEquals(View.VISIBLE, view(R.id.head_commit_tv).getVisibility());
	}

	/** Taps as a finger does, so a view that is not clickable ignores it. */
	private void touch(int id) {
		View v = view(id);
		long t = SystemClock.uptimeMillis();
		// Down and up at (1,1), 50 ms apart, then the looper is drained so the click's effects run
		// before the caller checks them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<?> opinions() {
		try {
			// Reads the backend's private opinions field by reflection; a lookup failure is
			// rethrown unchecked so tests need not declare it.
			Field f = Backend.class.getDeclaredField("opinions");
			f.setAccessible(true);
			return (List<?>) f.get(backend);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
