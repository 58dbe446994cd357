/*
 * Callback invoked with the URL of a tapped banner image.
 */
package com.pelsatra.app.pager;

public interface OnBannerClickListener {
    void onItemClick(String imgUrl);
}
