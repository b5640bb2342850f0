/*
 * Polls the wifi signal every five seconds on a daemon timer, starting at once, and sends the game
 * a WifiRssiChanged level only when it differs from the last one sent. GetWifiManager must run
 * before SetRssiChangedTimer, as each check reads the stored manager.
 */
package com.velvenia.sdo.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells the game when the wifi signal level changes.
 */
public class WifiUtil {

	private static final int LEVELS = 5;
	private static final long PERIOD_MS = 5000;

	private static WifiManager wifiManager;
	private static Timer rssiTimer;
	/**
	 * -1 is never a level, so the first check always sends.
	 */
	private static int lastLevel = -1;

	public static void GetWifiManager(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static void SetRssiChangedTimer() {
		if (rssiTimer != null) {
			return;
		}
		rssiTimer = new Timer(true);
		rssiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkRssi();
			}
		}, 0, PERIOD_MS);
	}

	static void checkRssi() {
		// Levels run from 0 to 4.
		int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), LEVELS);
		if (level != lastLevel) {
			lastLevel = level;
			NetworkUtil.sendToGame("WifiRssiChanged", "level", level);
		}
	}
}
