/*
 * Checks the splash screen under Robolectric. With the default screen it keeps the normal layout,
 * stores "small" as the device size, starts HomeActivity and finishes itself. A 720 by 1280 pixel
 * screen instead turns on the application's alternate layout flag.
 */
package com.lornetro.surahalmulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.storage.PreferenceStore;
import com.globaldata.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void savesTheDeviceSizeAndOpensHomeAfterTheSplash() throws Exception {
		GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertFalse(app.useS3Layout);
		assertEquals("small", new PreferenceStore(app).getDeviceSize());
		assertEquals(HomeActivity.class.getName(), Host.awaitNextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void a720By1280ScreenTakesTheAlternateLayout() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(((GlobalClass) RuntimeEnvironment.getApplication()).useS3Layout);
	}
}
