/*
 * Drives MainActivity under Robolectric as the game would: it starts the PlatformServer, fills and
 * presses the SDK's dialogs, and reads the game's messages back from the log tagged Unity. Answers
 * reach listeners on the main thread, so every wait idles the main looper between checks. The
 * composed steps guestLogin, guestOnServer and bindAs depend on the dialogs' field order and
 * button roles set in VelritoBasePlatform.
 */
package com.valvivik.wdxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvivik.wdxy.standin.PlatformServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: starts the platform stand-in server, launches MainActivity under
 * Robolectric and reads what the game receives from the Unity stand-in's log.
 */
public class GameHarness {

	public static MainActivity start() throws Exception {
		PlatformServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
		// setup takes the activity through create, start and resume, so its start-up work has run
		// on return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, while the server answers. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds with a 10 ms sleep, so roughly ten seconds plus idle time before
		// timing out.
		for (int i = 0; i < 1000; i++) {
			// Idling runs what is posted to the main thread, which is where request answers are
			// delivered.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The messages the game has received, as "object.method: json". */
	public static List<String> game() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void awaitGame(String text) throws InterruptedException {
		await(() -> game().stream().anyMatch(m -> m.contains(text)));
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Fills the latest dialog's text fields in order and presses one of its buttons. */
	public static void answer(int button, String... texts) {
		AlertDialog dialog = dialog();
		// The dialog's custom view is the form's vertical layout, so child i is the i-th field.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		// Fewer texts than fields leave the later fields untouched.
		for (int i = 0; i < texts.length; i++) {
			((EditText) fields.getChildAt(i)).setText(texts[i]);
		}
		dialog.getButton(button).performClick();
	}

	/** Waits for a dialog newer than the one showing before the action. */
	public static AlertDialog awaitDialog(Runnable action) throws InterruptedException {
		AlertDialog before = dialog();
		action.run();
		// Compares by identity, so the action must show a new dialog or this times out.
		await(() -> dialog() != before);
		return dialog();
	}

	/** The next activity started from the given one that is of the given class. */
	public static Intent started(Activity from, Class<?> of) {
		Intent intent;
		// Idling first lets pending startActivity calls run; the loop then skips started
		// activities of other classes.
		shadowOf(Looper.getMainLooper()).idle();
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (!of.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
		return intent;
	}

	/** Guest login, then the first server of the server list. */
	public static MainActivity guestOnServer() throws Exception {
		MainActivity activity = start();
		guestLogin(activity);
		// Item 0 is the first server in the list.
		shadowOf(awaitDialog(activity::ShowSelectPlatformServer)).clickOnItem(0);
		awaitGame("platformSelectServer");
		return activity;
	}

	/** Answers the bind screen with the account, password pw123, and waits for the game's reply. */
	public static void bindAs(String account) throws InterruptedException {
		// The e-mail is built from the account so that it passes the format check.
		answer(DialogInterface.BUTTON_POSITIVE, account, "pw123", account + "@example.com");
		awaitGame("platformBindVisitor");
	}

	public static void guestLogin(MainActivity activity) throws InterruptedException {
		activity.login();
		// The login dialog shows after idling; the neutral button is the guest login.
		shadowOf(Looper.getMainLooper()).idle();
		answer(DialogInterface.BUTTON_NEUTRAL);
		awaitGame("OnLoginResult");
	}
}
