/*
 * Declares a shared set of members: access to the BaseActivity, toast and log output, handlers for
 * clicks, long clicks and list items, and three qStartActivity forms that take an Intent, a target
 * class, or a class plus a Bundle.
 */
package com.pelsatra.app.i;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelsatra.app.activity.BaseActivity;

public interface IBaseActFrag {
    public BaseActivity getContext_2();

    public void showToast(String str);

    public void log(String str);

    public void onClick(View v);

    /**
     * Returns a boolean, like Android's long-click listener, where true marks the event as
     * handled.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);

    public void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public boolean onLongClick(View v);

    public void qStartActivity(Intent intent);

    public void qStartActivity(Class<? extends Activity> targetActivity);

    public void qStartActivity(Class<? extends Activity> targetActivity, Bundle bundle);

}
