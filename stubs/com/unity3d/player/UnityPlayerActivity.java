package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Unity engine's activity: it makes itself the current activity and shows a
 * plain view in place of the game's surface.
 */
public class UnityPlayerActivity extends Activity {

	/**
	 * Unity's own activity also passes pause, resume and destroy on to its player, but this stub
	 * overrides only onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new View(this));
	}
}
