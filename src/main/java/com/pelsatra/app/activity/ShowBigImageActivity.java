/*
 * Shows the image at the Uri in the "uri" extra through ImageLoader and finishes when the image is
 * tapped.
 */
package com.pelsatra.app.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelsatra.app.R;

/**
 * 全屏查看extra "uri"所指的图片，点击关闭
 */
public class ShowBigImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ImageView image = (ImageView) findViewById(R.id.show_big_image);
		Uri uri = getIntent().getParcelableExtra("uri");
		// Without a uri the view stays empty, but a tap still closes the screen.
		if (uri != null) {
			ImageLoader.getInstance().displayImage(uri.toString(), image);
		}
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
