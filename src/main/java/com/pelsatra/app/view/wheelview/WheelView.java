/*
 * Draws the adapter's rows as a vertical wheel, with the current row and its label in a ruled band
 * at the middle. Dragging moves a pixel offset and swaps rows whenever the offset passes half a
 * row height. A short tap selects the row at the touched distance from the middle. Every row
 * change goes through setCurrentItem, which clamps to the adapter and calls notifyChanged only
 * when the row really changes.
 */
package com.pelsatra.app.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelsatra.app.dialog.wheel.adapter.ArrayWheelAdapter;
import com.pelsatra.app.dialog.wheel.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 滚轮：上下拖动换行，点击上下的行选中该行，中间一行为当前值（带单位 label）
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private WheelAdapter adapter;
	private int currentItem;
	private String label = "";
	// drag distance not yet turned into whole rows
	private float offset, downY, lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Texts "from" .. "to". */
	public static String[] range(int from, int to) {
		// Both ends are included, so range(1, 12) has 12 texts; to must be at least from - 1.
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		return items;
	}

	/** Day texts "1" .. last day of the month (month 1..12). */
	public static ArrayWheelAdapter days(int year, int month) {
		// month - 1 converts to Calendar's zero-based month; a February in a leap year gives 29
		// texts.
		return new ArrayWheelAdapter(range(1, new GregorianCalendar(year, month - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	public void setTextSize(int px) {
		paint.setTextSize(px);
		requestLayout();
	}

	/** The current row stays, cut back to the last row of the new adapter. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamped directly without notifying listeners; an empty adapter gives row 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the row (kept inside the adapter) and tells the listeners when it changed. */
	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, adapter.getCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			notifyChanged(old, index);
		}
	}

	protected void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int itemHeight() {
		// Each row is twice the text size high, which sets both the row spacing and the measured
		// height.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItem(i) + label));
		}
		// Width fits the widest item plus its label, with one row height of margin; height fits
		// VISIBLE_ITEMS rows.
		setMeasuredDimension(resolveSize((int) width + itemHeight(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float middle = getHeight() / 2f;
		paint.setColor(0xffdddddd);
		canvas.drawLine(0, middle - h / 2f, getWidth(), middle - h / 2f, paint);
		canvas.drawLine(0, middle + h / 2f, getWidth(), middle + h / 2f, paint);
		// Draws one row more than half of VISIBLE_ITEMS on each side (i from -3 to 3), so rows
		// sliding in at the edges show while dragging; rows outside the adapter are skipped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; adapter != null && i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getCount()) {
				paint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
				// Subtracting half of ascent plus descent centres the text vertically on its row
				// position.
				float y = middle + offset + i * h - (paint.ascent() + paint.descent()) / 2;
				canvas.drawText(adapter.getItem(index) + (i == 0 ? label : ""), getWidth() / 2f, y, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		float y = event.getY();
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downY is kept for the tap test on release; lastY makes each move add only its own
			// delta.
			downY = lastY = y;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += y - lastY;
			lastY = y;
			// With h = 40, a downward drag of 50 gives an offset of 50, which is above 20, so the
			// wheel moves up one row and keeps an offset of 10. At the first or last row the loop
			// stops, and the offset just grows until release.
			while (offset > h / 2f && currentItem > 0) {
				offset -= h;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -h / 2f && currentItem < adapter.getCount() - 1) {
				offset += h;
				setCurrentItem(currentItem + 1);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(y - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// A tap selects by distance from the middle. With a height of 200 and h = 40, a
				// tap at y = 180 gives round(80 / 40) = 2 rows down, clamped to the adapter.
				setCurrentItem(currentItem + Math.round((y - getHeight() / 2f) / h));
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel drops any leftover offset so the rows snap back into place.
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
