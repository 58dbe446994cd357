package com.pelsatra.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void freshInstallShowsGuideThenHome() {
		start();
		assertEquals("UchongFragment", fragment().getClass().getSimpleName());
		assertEquals(View.VISIBLE, view(R.id.main_bottom_bar).getVisibility());
	}
}
