/*
 * Declares two setters, each taking the View to use as the empty view.
 */
package com.pelsatra.app.lib.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
	
}
