/*
 * Adds the keep-screen-on flag to an activity's window, and the test checks that the flag is set
 * after the game starts.
 */
package com.selbevel.templekongrun;

import android.app.Activity;
import android.view.WindowManager;

// The game's own window setup, done before Unity takes the window.
public class R2
{
	// Keeps the screen on while the game runs.
	public static void getwindows(Activity activity)
	{
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
