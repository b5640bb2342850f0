/*
 * Tests the static Common helpers a Unity game calls, with external storage mounted and a
 * UnityPlayerActivity started before each test. The helpers read UnityPlayer.currentActivity, as
 * the path test shows by clearing it; events reach the game as JSON messages the tests wait for,
 * and dialogs and the user centre answer through listeners that record into answers.
 */
package com.velvenia.sdo.utils;

import static com.valvivik.wdxy.GameHarness.awaitGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valvivik.wdxy.GameHarness;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	private Activity unity;
	private final List<Integer> answers = new ArrayList<Integer>();

	@Before
	public void startUnity() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void persistentDataPathIsExternalThenInternalThenEmpty() {
		assertEquals(unity.getExternalFilesDir(null).getAbsolutePath(), Common.GetPersistentDataPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(unity.getFilesDir().getAbsolutePath(), Common.GetPersistentDataPath());
		// With no current activity the path falls back to an empty string rather than null.
		UnityPlayer.currentActivity = null;
		assertEquals("", Common.GetPersistentDataPath());
	}

	@Test
	public void spaceIsCountedInBytes() {
		String root = Common.GetPersistentDataPath();
		// ShadowStatFs counts in blocks of BLOCK_SIZE: 100 total, 20 free and 10 available blocks
		// must come back as bytes, and the distinct counts tie each method to one figure.
		ShadowStatFs.registerStats(root, 100, 20, 10);
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, Common.getTotalSpace(root));
		assertEquals(20L * ShadowStatFs.BLOCK_SIZE, Common.getFreeSpace(root));
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, Common.getUsableSpace(root));
	}

	@Test
	public void assetIsReadAndCopied() throws Exception {
		byte[] bundle = "asset bundle bytes\n".getBytes("UTF-8");
		// The asset's exact bytes, trailing newline included, are expected back, and a missing
		// asset gives null.
		assertArrayEquals(bundle, Common.LoadAB("ab/bundle.txt"));
		assertNull(Common.LoadAB("ab/missing.txt"));
		File copy = new File(Common.GetPersistentDataPath(), "bundle.txt");
		assertTrue(Common.copyAssetsToSD("ab/bundle.txt", copy.getPath()));
		assertArrayEquals(bundle, Files.readAllBytes(copy.toPath()));
		// A target path running through the file just copied cannot have its folders made, so the
		// copy reports false.
		assertFalse(Common.copyAssetsToSD("ab/bundle.txt", new File(copy, "no/dir").getPath()));
	}

	@Test
	public void fatalErrorDialogAnswersItsListener() {
		// The listener receives 0 from the positive button, once the looper is idled both for
		// showing the dialog and for the click's posted work.
		Common.SetFatalMsg("unpack failed", null, answers::add);
		Common.ShowFatalErrorMsg();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("unpack failed", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), answers);
	}

	@Test
	public void userCentreAnswersItsListener() {
		// This call comes before any listener is set and must neither fail nor reach the list;
		// only the one after SetUserCentre gives 0.
		Common.ShowUserCentre();
		Common.SetUserCentre(answers::add);
		Common.ShowUserCentre();
		assertTrue(Common.HasUserCentre());
		assertEquals(List.of(0), answers);
	}

	@Test
	public void initTellsTheGameOfNetworkAndWifiChangesUntilUninit() throws Exception {
		Common.Init();
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		awaitGame("{\"funcParams\":{\"connected\":true},\"funcName\":\"NetworkStateChanged\"}");
		// A signal level of 0 percent is expected to reach the game as level 0 in a
		// WifiRssiChanged message.
		ShadowWifiManager.setSignalLevelInPercent(0f);
		awaitGame("{\"funcParams\":{\"level\":0},\"funcName\":\"WifiRssiChanged\"}");
		Common.Uninit();
		// The broadcast after Uninit still leaves only one NetworkStateChanged message, so the
		// receiver was removed.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GameHarness.game().stream().filter(m -> m.contains("NetworkStateChanged")).count());
	}
}
