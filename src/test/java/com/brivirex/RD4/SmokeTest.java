package com.brivirex.RD4;

import static org.junit.Assert.*;

import com.brivirex.RD3XDemo.RD4DemoApp;
import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void startsLandscape() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		assertNotNull(app.engine);
		assertEquals(0, app.currentPage);
	}
}
