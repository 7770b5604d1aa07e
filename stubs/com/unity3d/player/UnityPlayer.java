// Stand-in for the Unity engine's player view, which can't be had here: it runs no game and
// writes each call it receives to the Android log under the tag "UnityPlayer".
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	private static final String TAG = "UnityPlayer";
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i(TAG, object + "." + method + " " + message);
	}

	public Bundle getSettings() { return new Bundle(); }

	public void quit() { Log.i(TAG, "quit"); }

	public void pause() { Log.i(TAG, "pause"); }

	public void resume() { Log.i(TAG, "resume"); }

	public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged " + config); }

	public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }

	public boolean injectEvent(InputEvent event)
	{
		Log.i(TAG, "injectEvent " + event);
		// Always true here; the real player returns what the engine reports for the event.
		return true;
	}
}
