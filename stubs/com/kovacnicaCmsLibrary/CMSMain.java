// Stand-in for the Kovacnica CMS ad and app-option library, whose ad networks and server can't
// be had here: banners are plain placeholders, an interstitial is only marked as showing until
// back closes it, and app options are read from system properties named "<option>.<field>".
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import java.util.Date;

public class CMSMain
{
	public interface CMSMainInterface
	{
		void onCMSReady(boolean success);
		void onInterstitialShow(String actionName, boolean isVideoAd);
		void onInterstitialClose(String actionName, boolean isVideoAd);
		void onRewardForVideo();
		void onGetCurrentServerTime(Date date);
	}

	private static CMSMainInterface listener;
	private static String showingAction;

	public static void start(Activity activity, CMSMainInterface cmsListener)
	{
		listener = cmsListener;
		showingAction = null;
		listener.onCMSReady(true);
		listener.onGetCurrentServerTime(new Date());
	}

	public static void pause(Activity activity) { listener = null; }

	public static void addBanner(Activity activity, ViewGroup container, String actionName)
	{
		View banner = new View(activity);
		banner.setBackgroundColor(Color.rgb(255, 193, 7));
		container.addView(banner, new LinearLayout.LayoutParams(320, 50));
	}

	public static boolean isInterstitialReadyForAction(Context context, String actionName)
	{
		return listener != null;
	}

	public static boolean showInterstitial(Activity activity, String actionName)
	{
		if (listener == null)
			return false;
		showingAction = actionName;
		listener.onInterstitialShow(actionName, false);
		return true;
	}

	public static boolean onBackPressed()
	{
		if (showingAction == null || listener == null)
			return false;
		String closed = showingAction;
		showingAction = null;
		listener.onInterstitialClose(closed, false);
		return true;
	}

	public static String getFieldValueForAppOption(Activity activity, String option, String field)
	{
		return System.getProperty(option + "." + field);
	}
}
