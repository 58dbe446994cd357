/*
 * A single callback that hands a Bundle to the implementer through onFragmentBack.
 */
package com.pelsatra.app.i;

import android.os.Bundle;

public interface FragmentReturnCallBack {
	void onFragmentBack(Bundle bundle);
}
