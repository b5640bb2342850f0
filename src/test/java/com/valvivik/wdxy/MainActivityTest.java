package com.valvivik.wdxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void guestLoginReachesTheGame() throws Exception {
		MainActivity activity = GameHarness.start();
		GameHarness.guestLogin(activity);
		System.out.println(GameHarness.game());
		assertTrue(activity.IsLogined(false));
		assertTrue(activity.IsVisitor());
	}
}
