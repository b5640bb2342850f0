package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the game's messages are logged under the tag "Unity"
 * instead of reaching the C# scripts.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String obj, String method, String msg) {
		Log.i("Unity", obj + "." + method + ": " + msg);
	}
}
