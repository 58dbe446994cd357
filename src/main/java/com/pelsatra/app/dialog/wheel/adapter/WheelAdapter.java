package com.pelsatra.app.dialog.wheel.adapter;

/**
 * Rows of a wheel: getCount rows, each shown as getItem(index) and standing for getValue(index).
 */
public abstract class WheelAdapter {

	public abstract int getCount();

	public abstract String getItem(int index);

	public abstract int getValue(int index);

	public abstract int getStartValue();

	public abstract void setStartValue(int startNumber);

	public abstract void setEndValue(int endNumber);

	public abstract int getEndValue();

	public abstract int getInterval();

	/**
	 * The opposite of getValue: it turns a value back into its row index.
	 */
	public abstract int getValueIndex(int value);
}
