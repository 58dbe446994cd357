/*
 * Callback handed a success flag through onGetCommiteResult.
 */
package com.pelsatra.app.listener;

public interface OnAddPetListener {
    void onGetCommiteResult(boolean isSuc);
}
