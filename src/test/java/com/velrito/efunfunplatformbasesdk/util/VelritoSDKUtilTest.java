/*
 * Exercises the SDK's static helpers against Robolectric's shadowed system services: each test
 * sets the device state a helper reads, such as the active network, phone permission and device
 * id, external storage or the default locale, then checks the value, toast or started intent it
 * produces.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoSDKUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A negative type installs no active network; otherwise a connected network of that type and
	 * subtype becomes the active one.
	 */
	private void network(int type, int subtype) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
						true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void networkStateAndType() {
		network(ConnectivityManager.TYPE_WIFI, 0);
		assertTrue(VelritoSDKUtil.checkNetworkState(app));
		// These checks pin the codes checkNetworkType gives: 50 for Wi-Fi, 70 for mobile on LTE,
		// and -1 with no active network.
		assertEquals(50, VelritoSDKUtil.checkNetworkType(app));
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(70, VelritoSDKUtil.checkNetworkType(app));
		network(-1, 0);
		assertFalse(VelritoSDKUtil.checkNetworkState(app));
		assertEquals(-1, VelritoSDKUtil.checkNetworkType(app));
	}

	@Test
	public void smsGoesOutOnlyFromAPhone() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With the permission granted but no device id set, the first sendMsg takes the
		// not-a-phone branch and only shows a toast.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		VelritoSDKUtil.sendMsg(activity, "hi");
		assertEquals("this machine is not a phone!", ShadowToast.getTextOfLatestToast());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", VelritoSDKUtil.getIMEI(app));
		VelritoSDKUtil.sendMsg(activity, "hi");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("hi", sms.getStringExtra("sms_body"));
	}

	@Test
	public void machineCodeIsKeptInPreferencesAndAFile() {
		// Mounted storage lets the machine code also be written to a file under the external
		// storage root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String code = VelritoSDKUtil.getMachineCode(app);
		assertTrue(code.startsWith(VelritoConstant.GAME_CODE));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "velrito/wdxy/machine_code.file").isFile());
		// Clearing the velrito preferences leaves only the file, so the same code must come back
		// from it, and again on a repeat call.
		app.getSharedPreferences("velrito", Context.MODE_PRIVATE).edit().clear().commit();
		assertEquals(code, VelritoSDKUtil.getMachineCode(app));
		assertEquals(code, VelritoSDKUtil.getMachineCode(app));
	}

	@Test
	public void lineShareAndUrlsOpenAView() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		VelritoSDKUtil.shareLine(activity, "hi");
		// Both helpers are expected to start an intent whose data is the address: shareLine
		// appends the text to the share address, openNewUrl passes the address unchanged.
		assertEquals("http://line.me/R/msg/text/?hi", shadowOf(activity).getNextStartedActivity().getDataString());
		VelritoSDKUtil.openNewUrl(activity, "http://localhost/news");
		assertEquals("http://localhost/news", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void formatsAreChecked() {
		// The pairs mark the rules: an email needs a dotted domain, a password takes dots and
		// underscores but not spaces, and an account refuses miku_01 while Miku01 passes.
		assertTrue(VelritoSDKUtil.validateEmail("miku.01@example.com"));
		assertFalse(VelritoSDKUtil.validateEmail("miku@example"));
		assertTrue(VelritoSDKUtil.validatePassword("pw.1_x"));
		assertFalse(VelritoSDKUtil.validatePassword("pw 1"));
		assertTrue(VelritoSDKUtil.validateAccount("Miku01"));
		assertFalse(VelritoSDKUtil.validateAccount("miku_01"));
	}

	@Test
	public void toastShowsTheLatestText() {
		VelritoSDKUtil.showToast(app, "one");
		VelritoSDKUtil.showToast(app, "two");
		assertEquals("two", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bitmapIsReadAndTurnedToBytes() {
		Bitmap bitmap = VelritoSDKUtil.readBitMap(app, android.R.drawable.star_on);
		assertNotNull(bitmap);
		assertTrue(VelritoSDKUtil.bitmapToBytes(bitmap).length > 0);
		// A null bitmap gives null bytes rather than an exception.
		assertNull(VelritoSDKUtil.bitmapToBytes(null));
	}

	@Test
	public void languageCodeFollowsTheLocale() {
		// Locale.setDefault changes the JVM-wide default that getLanguageCode reads; a locale that
		// is neither of the two Chinese ones, France here, falls to EN_US.
		Locale.setDefault(Locale.TAIWAN);
		assertEquals(VelritoSDKUtil.ZH_TW, VelritoSDKUtil.getLanguageCode());
		Locale.setDefault(Locale.CHINA);
		assertEquals(VelritoSDKUtil.ZH_CN, VelritoSDKUtil.getLanguageCode());
		Locale.setDefault(Locale.FRANCE);
		assertEquals(VelritoSDKUtil.EN_US, VelritoSDKUtil.getLanguageCode());
	}

	@Test
	public void guestLabelAndEmulatorData() {
		assertEquals("遊客", VelritoSDKUtil.isGuest(app));
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Without the phone-state permission the IMEI entry is an empty string, not null or
		// missing.
		phone.setReadPhoneStatePermission(false);
		assertEquals("", VelritoSDKUtil.getAndroidEmulatorData(app).get("androidIMEI"));
		phone.setReadPhoneStatePermission(true);
		Map<String, String> data = VelritoSDKUtil.getAndroidEmulatorData(app);
		String details = data.get("androidBuildDetails");
		// Build details are expected wholly in lower case and to contain the device model, so any
		// check against them must lower-case its input.
		assertEquals(details.toLowerCase(), details);
		assertTrue(details.contains(android.os.Build.MODEL.toLowerCase()));
		assertNotNull(data.get("androidIMEI"));
	}
}
