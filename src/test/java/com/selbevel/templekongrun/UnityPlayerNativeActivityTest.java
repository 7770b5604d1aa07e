package com.selbevel.templekongrun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest
{
	private ActivityController<UnityPlayerNativeActivity> controller;
	private UnityPlayerNativeActivity activity;

	@Before
	public void startGame()
	{
		ShadowLog.clear();
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		activity = controller.get();
	}

	private static List<String> log(String tag)
	{
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private UnityPlayer player()
	{
		return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void startSetsUpWindowUnityCmsAndFlurry()
	{
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		int flags = window.getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LinearLayout banners = (LinearLayout) player().getChildAt(0);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banners.getLayoutParams()).gravity);
		assertEquals("Exit", activity.exitID);
		assertEquals("Back", activity.backID);
		assertEquals("FreeCoins", activity.watchVideoID);
		assertEquals(Arrays.asList("init", "onStartSession"), log("FlurryAgent"));
		List<String> unity = log("UnityPlayer");
		assertEquals("WebelinxCMS.onCMSReady true", unity.get(0));
		assertTrue(unity.get(1).matches("WebelinxCMS\\.CurrentTime \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("resume", unity.get(2));
	}
}
