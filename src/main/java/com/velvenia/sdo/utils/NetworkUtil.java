/*
 * Registers a connectivity broadcast receiver that, on every change, sends the game the current
 * connected state through Unity3DCallback. sendToGame is shared with WifiUtil, so both send the
 * same message shape.
 */
package com.velvenia.sdo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game when the network comes or goes.
 */
public class NetworkUtil {

	private static BroadcastReceiver receiver;

	/**
	 * The field keeps only the newest receiver, so call this once per UnregisterReceiver.
	 */
	public static void RegisterReceiver(Context context) {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reads the current state rather than the intent; losing the network sends
				// {"funcParams":{"connected":false},"funcName":"NetworkStateChanged"}.
				sendToGame("NetworkStateChanged", "connected", APNUtil.isNetworkConnected(context));
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void UnregisterReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Sends {"funcName":funcName,"funcParams":{key:value}}, as MainActivity's replies are built.
	 */
	static void sendToGame(String funcName, String key, Object value) {
		try {
			JSONObject body = new JSONObject();
			// funcParams is put before funcName, and that order shows in the text the tests match
			// against.
			body.put("funcParams", new JSONObject().put(key, value));
			body.put("funcName", funcName);
			Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
