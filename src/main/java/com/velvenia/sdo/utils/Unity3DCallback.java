/*
 * Builds one JSON object per answer and sends its text to the method of that name on the
 * PlatformCallback object; doLogoutResultCallback(0) sends {"code":0} to OnLogoutResult.
 * doUnityfuncCallback puts a body built by the caller next to the code, which is how NetworkUtil
 * and WifiUtil messages reach the game.
 */
package com.velvenia.sdo.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers to the game: each call sends one JSON message to the game object.
 */
public class Unity3DCallback {

	public static final String GAME_OBJECT = "PlatformCallback";

	public static void doLoginResultCallback(int code, String userId, String publisher,
			String platformId, String token, String ext) {
		try {
			send("OnLoginResult", new JSONObject().put("code", code).put("userId", userId)
					.put("publisher", publisher).put("platformId", platformId)
					.put("token", token).put("ext", ext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void doLogoutResultCallback(int code) {
		try {
			send("OnLogoutResult", new JSONObject().put("code", code));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void doUnityfuncCallback(int code, JSONObject body) {
		try {
			send("OnUnityFuncResult", new JSONObject().put("code", code).put("body", body));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * UnitySendMessage takes only strings, so each message goes as JSON text.
	 */
	private static void send(String method, JSONObject message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message.toString());
	}
}
