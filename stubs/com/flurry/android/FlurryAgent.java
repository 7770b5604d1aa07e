// Stand-in for the Flurry analytics service, whose server can't be reached here: it writes
// the calls it receives to the Android log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	/**
	 * Ignores the flag; the real FlurryAgent switches its own logging with it.
	 */
	public static void setLogEnabled(boolean enabled) {}

	public static void init(Context context, String apiKey) { Log.i(TAG, "init"); }

	public static void onStartSession(Context context) { Log.i(TAG, "onStartSession"); }

	public static void onEndSession(Context context) { Log.i(TAG, "onEndSession"); }

	public static void logEvent(String eventName, Map<String, String> parameters)
	{
		Log.i(TAG, eventName + " " + parameters);
	}
}
