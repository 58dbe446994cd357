/*
 * Lets an implementer be told which BackHandledFragment is currently selected.
 */
package com.pelsatra.app.i;

import com.pelsatra.app.fragment.BackHandledFragment;

/**
 * Des 定义接口给 Activity 在需要处理返回键时回调
 */
public interface BackHandledInterface {
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
