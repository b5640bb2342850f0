/*
 * Runs the game's launcher activity through a real guest login and only prints the result,
 * asserting nothing, so it is judged by reading its output.
 */
package com.valvivik.wdxy;

import android.content.DialogInterface;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README): launches MainActivity, the manifest's launcher, with the
 * stand-in server running, calls login() in the game's place, takes the guest login on the login
 * screen and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		MainActivity activity = GameHarness.start();
		activity.login();
		// Idling the main looper runs the work login() posted, so the dialog and its neutral
		// button exist before being read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("login screen: " + GameHarness.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		GameHarness.answer(DialogInterface.BUTTON_NEUTRAL);
		GameHarness.awaitGame("OnLoginResult");
		for (String message : GameHarness.game()) {
			System.out.println("game received: " + message);
		}
	}
}
