/*
 * Tests MainActivity end to end under Robolectric against the PlatformServer, through GameHarness,
 * checking what the game receives in its log, the toasts shown and what the server recorded. Each
 * test starts a fresh activity and mostly waits for text the game must receive, so a changed
 * message text or key order breaks the matching.
 */
package com.valvivik.wdxy;

import static com.valvivik.wdxy.GameHarness.answer;
import static com.valvivik.wdxy.GameHarness.await;
import static com.valvivik.wdxy.GameHarness.awaitDialog;
import static com.valvivik.wdxy.GameHarness.awaitGame;
import static com.valvivik.wdxy.GameHarness.dialog;
import static com.valvivik.wdxy.GameHarness.game;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valvivik.wdxy.standin.PlatformServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Broadcast by hand to fire the connectivity receiver that NetworkUtil registers.
	 */
	private static final Intent CONNECTIVITY = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

	/**
	 * Waits until the latest toast's text equals the given text exactly.
	 */
	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Counts received messages containing the text, to check that a reply came once or not at all.
	 */
	private static long count(String text) {
		return game().stream().filter(m -> m.contains(text)).count();
	}

	@Test
	public void startWatchesTheNetworkAsksPermissionsAndChecksTheVersion() throws Exception {
		MainActivity activity = GameHarness.start();
		// A connectivity broadcast must reach the game, which shows the receiver was registered at
		// start.
		RuntimeEnvironment.getApplication().sendBroadcast(CONNECTIVITY);
		awaitGame("NetworkStateChanged");
		// Four permissions in one request: initPlatform asks only for those not granted, and none
		// is granted here.
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		// The version answer shows up as a log line under the WDXYSDK--- tag.
		await(() -> ShadowLog.getLogsForTag("WDXYSDK---").stream().anyMatch(l -> l.msg.equals("resultCode:200")));
	}

	@Test
	public void offlineStartShowsTheNetworkDialog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// No active network before start, so start must show the dialog with this message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GameHarness.start();
		assertEquals("未連接網絡，請設置", shadowOf(dialog()).getMessage());
	}

	@Test
	public void guestLoginMakesALoggedInVisitor() throws Exception {
		MainActivity activity = GameHarness.start();
		assertFalse(activity.IsLogined(false));
		GameHarness.guestLogin(activity);
		assertTrue(activity.IsLogined(false));
		assertTrue(activity.IsVisitor());
	}

	@Test
	public void badAccountPasswordOrCredentialsAreRefused() throws Exception {
		MainActivity activity = GameHarness.start();
		activity.login();
		shadowOf(Looper.getMainLooper()).idle();
		// A space in the account fails the local format check before any request.
		answer(DialogInterface.BUTTON_POSITIVE, "miku 01", "pw123");
		awaitToast("帳號只能包含英文字母和數字");
		// A valid account with a space in the password fails the password check.
		answer(DialogInterface.BUTTON_POSITIVE, "miku01", "pw 123");
		awaitToast("密碼只能包含英文字母、數字、點和底線");
		// Well-formed but unknown credentials reach the server and are refused there; the dialog
		// stays open throughout.
		answer(DialogInterface.BUTTON_POSITIVE, "nobody", "pw123");
		awaitToast("帳號或密碼錯誤");
		assertFalse(activity.IsLogined(false));
	}

	@Test
	public void bindingTurnsTheGuestIntoAnAccount() throws Exception {
		MainActivity activity = GameHarness.start();
		GameHarness.guestLogin(activity);
		awaitDialog(activity::ShowBindAccount);
		// A malformed e-mail is refused locally and the bind screen stays up for the real bind.
		answer(DialogInterface.BUTTON_POSITIVE, "rin02", "pw123", "not-an-email");
		awaitToast("電子郵件格式不正確");
		GameHarness.bindAs("rin02");
		assertFalse(activity.IsVisitor());
	}

	@Test
	public void switchedAccountLogsInWithItsLastServer() throws Exception {
		MainActivity activity = GameHarness.guestOnServer();
		// The zone state is asked while still a guest on the picked server.
		activity.sendMessageToSDK(1, "{\"funcName\":\"RequestZoneState\",\"messageIndex\":\"7\"}");
		awaitGame("RequestZoneState");
		awaitDialog(activity::ShowBindAccount);
		GameHarness.bindAs("luka03");
		activity.switchAccount();
		shadowOf(Looper.getMainLooper()).idle();
		answer(DialogInterface.BUTTON_POSITIVE, "luka03", "pw123");
		// The second login must reach the game and report a server, so both counts reach two.
		await(() -> count("OnLoginResult") == 2 && count("platformSelectServer") == 2);
		assertFalse(activity.IsVisitor());
	}

	@Test
	public void logoutAnswersTheGame() throws Exception {
		MainActivity activity = GameHarness.start();
		GameHarness.guestLogin(activity);
		activity.logout();
		// Logout answers with code 0 and clears the login.
		awaitGame("OnLogoutResult: {\"code\":0}");
		assertFalse(activity.IsLogined(false));
	}

	@Test
	public void questionReachesTheServerWithUserServerAndRole() throws Exception {
		MainActivity activity = GameHarness.guestOnServer();
		activity.submitExtendData("{\"roleId\":\"r9\",\"roleName\":\"Kaito\"}");
		awaitDialog(activity::ShowPlatformGMPanel);
		// A question of one space is trimmed to empty and refused.
		answer(DialogInterface.BUTTON_POSITIVE, " ");
		awaitToast("問題不能為空");
		answer(DialogInterface.BUTTON_POSITIVE, "lost my song");
		awaitToast("問題已送出，客服將盡快回覆");
		String[] question = PlatformServer.questions.get(PlatformServer.questions.size() - 1);
		// Fields 1 to 3 recorded by the server must be the picked server's id, the role name given
		// through submitExtendData and the question text.
		assertArrayEquals(new String[] { "1", "Kaito", "lost my song" }, new String[] { question[1], question[2], question[3] });
	}

	@Test
	public void guestBindsFromCustomerService() throws Exception {
		MainActivity activity = GameHarness.guestOnServer();
		// Only a guest's customer-service dialog has the neutral bind button.
		awaitDialog(activity::ShowPlatformGMPanel).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		GameHarness.bindAs("meiko04");
		assertFalse(activity.IsVisitor());
	}

	@Test
	public void pickedServerAnswersTheGame() throws Exception {
		MainActivity activity = GameHarness.start();
		GameHarness.guestLogin(activity);
		// Item 1 is the second server; its name and id must reach the game inside
		// platformSelectServer.
		shadowOf(awaitDialog(activity::ShowSelectPlatformServer)).clickOnItem(1);
		awaitGame("\"name\":\"鏡音服\",\"serverid\":\"2\"},\"funcName\":\"platformSelectServer\"");
	}

	@Test
	public void zoneStateIsSuccessForAnOpenServerAndFailForAClosedOne() throws Exception {
		MainActivity activity = GameHarness.guestOnServer();
		String ask = "{\"funcName\":\"RequestZoneState\",\"messageIndex\":\"3\"}";
		activity.sendMessageToSDK(1, ask);
		// The first server is open and answers code 0; the third, picked next, answers 1, each
		// echoing messageIndex 3.
		awaitGame("{\"code\":0,\"body\":{\"funcParams\":{\"messageIndex\":\"3\"},\"funcName\":\"RequestZoneState\"}}");
		shadowOf(awaitDialog(activity::ShowSelectPlatformServer)).clickOnItem(2);
		activity.sendMessageToSDK(1, ask);
		awaitGame("{\"code\":1,\"body\":{\"funcParams\":{\"messageIndex\":\"3\"},\"funcName\":\"RequestZoneState\"}}");
	}

	@Test
	public void friendsAreListedAndANewInviteOfAListedFriendIsAnswered() throws Exception {
		MainActivity activity = GameHarness.guestOnServer();
		String invite = "{\"funcName\":\"inviteFaceBookFriend\",\"id\":\"fb1002\",\"messageIndex\":\"5\"}";
		// No reply may come for this invite.
		activity.sendMessageToSDK(1, invite); // before the list is fetched
		activity.sendMessageToSDK(1, "{\"funcName\":\"getFaceBookFriends\",\"messageIndex\":\"4\"}");
		// The fetched list must include fb1002 named Rin.
		awaitGame("{\"id\":\"fb1002\",\"name\":\"Rin\"");
		activity.sendMessageToSDK(1, invite.replace("fb1002", "fb9999")); // not in the list
		activity.sendMessageToSDK(1, invite);
		// An invite of a listed friend gets exactly one reply.
		awaitGame("{\"id\":\"fb1002\",\"messageIndex\":\"5\"},\"funcName\":\"inviteFaceBookFriend\"");
		activity.sendMessageToSDK(1, invite);
		// Inviting fb1002 again only logs a line ending with its id; the count below proves no
		// second reply went to the game.
		await(() -> ShadowLog.getLogsForTag("WDXYSDK---").stream().anyMatch(l -> l.msg.endsWith("fb1002")));
		assertEquals(1, count("inviteFaceBookFriend"));
	}

	@Test
	public void sharedPictureSucceedsAndAMissingFileFails() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // else a missing file decodes too
		MainActivity activity = GameHarness.guestOnServer();
		File picture = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 4 by 4 PNG, so the share can decode the file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String share = "{\"funcName\":\"share\",\"platform\":\"facebook\",\"messageIndex\":\"%s\",\"localPath\":\"%s\"}";
		activity.sendMessageToSDK(1, String.format(share, "8", picture));
		// An existing file shares with code 0, echoing platform and messageIndex 8.
		awaitGame("{\"code\":0,\"body\":{\"funcParams\":{\"platform\":\"facebook\",\"messageIndex\":\"8\"}");
		activity.sendMessageToSDK(1, String.format(share, "9", picture + ".gone"));
		// A missing file answers code 1.
		awaitGame("{\"code\":1,\"body\":{\"funcParams\":{\"platform\":\"facebook\",\"messageIndex\":\"9\"}");
	}

	@Test
	public void sharePlatformsAreFacebook() throws Exception {
		// Only facebook is offered as a share platform.
		assertEquals("{\"platforms\":[\"facebook\"]}", GameHarness.start().getSharePlatforms());
	}

	@Test
	public void destroyShutsTheSdkDown() throws Exception {
		PlatformServer.start();
		// Built directly rather than through GameHarness.start so the controller is kept for
		// destroy.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.destroy();
		RuntimeEnvironment.getApplication().sendBroadcast(CONNECTIVITY);
		shadowOf(Looper.getMainLooper()).idle();
		// No network message may arrive after destroy, so the receiver must have been
		// unregistered.
		assertEquals(0, count("NetworkStateChanged"));
	}
}
