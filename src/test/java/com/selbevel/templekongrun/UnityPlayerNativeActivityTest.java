/*
 * Drives UnityPlayerNativeActivity under Robolectric and checks its effects through what the stubs
 * log. UnityPlayer and FlurryAgent write every call to the Android log, so each test reads
 * ShadowLog by tag and compares the messages in order. startGame runs before every test, clearing
 * the log and taking a fresh activity through its full start-up, and some tests call it again to
 * start over. Alarms, notifications and connectivity are read or set through Robolectric shadows
 * of the system services.
 */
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
		// setup() runs create, start, post-create, resume and visible, so the Flurry session and
		// the CMS start are already logged when a test body begins.
		controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		activity = controller.get();
	}

	private static List<String> log(String tag)
	{
		// Keeps only the message text of each entry for that tag, in the order it was logged.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private UnityPlayer player()
	{
		// The content view holds the UnityPlayer as its first child, and the player in turn holds
		// the banner layout as its first child.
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
		// Flurry entries 0 and 1 always come from start-up, which is why later tests index Flurry
		// messages from 2.
		assertEquals(Arrays.asList("init", "onStartSession"), log("FlurryAgent"));
		List<String> unity = log("UnityPlayer");
		// The stub CMS reports ready and then the server time from inside start, and both reach
		// Unity before the player's resume.
		assertEquals("WebelinxCMS.onCMSReady true", unity.get(0));
		assertTrue(unity.get(1).matches("WebelinxCMS\\.CurrentTime \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("resume", unity.get(2));
	}

	@Test
	public void pauseStopDestroyReachCmsFlurryAndUnity()
	{
		// After pause the stub CMS has no listener, so the isActionLoaded call below is answered
		// NotReady. Only the last three Unity messages are compared, because the start-up messages
		// come first.
		controller.pause();
		activity.isActionLoaded("exit_interstitial");
		controller.stop().destroy();
		List<String> unity = log("UnityPlayer");
		assertEquals(Arrays.asList("pause", "WebelinxCMS.isActionLoadedResult NotReady#exit_interstitial", "quit"),
			unity.subList(unity.size() - 3, unity.size()));
		assertEquals("onEndSession", log("FlurryAgent").get(2));
	}

	@Test
	public void analyticsCallsLogFlurryEvents()
	{
		// Each call becomes one Flurry event; PredjenNivoINovcici puts its second argument, 120,
		// as the value under the level's event.
		activity.RejtovanaAplikacija("5");
		activity.PokrenutNivo("3");
		activity.PredjenNivoINovcici("3", "120");
		activity.PoslednjiOdigranNivo("3");
		assertEquals(Arrays.asList("Rejtovanje aplikacije {Rejtovanje - Dogadjaji na klik=5}",
			"Level 3 {Startovan nivo=Startovan}", "Level 3 {Zavrsen nivo=120}",
			"Level 3 {Poslednji Predjeni Nivo=Poslednji_Predjen}"), log("FlurryAgent").subList(2, 6));
	}

	@Test
	public void notificationAlarmFiresAndPostsMessage() throws Exception
	{
		long before = System.currentTimeMillis();
		// The delay is a string of seconds: 60 gives a trigger time 60000 ms ahead, which is
		// bounded here by the clock read before and after the call.
		activity.SendNotification("60", "Come back", 7);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		// Sending the PendingIntent queues the broadcast on the main looper, and idling the looper
		// runs AlarmReceiver, which posts the notification checked below.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
			.getAllNotifications().get(0);
		assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(UnityPlayerNativeActivity.class.getName(),
			shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cancelNotificationRemovesOnlyThatCode()
	{
		activity.SendNotification("60", "one", 1);
		activity.SendNotification("60", "two", 2);
		// Each alarm's PendingIntent carries the notification code as its request code, so
		// cancelling code 1 leaves only code 2 scheduled.
		activity.CancelNotification(1);
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals(2, shadowOf(left.get(0).operation).getRequestCode());
	}

	@Test
	public void bannerAddedOncePerNameAndShownOrHidden()
	{
		LinearLayout banners = (LinearLayout) player().getChildAt(0);
		activity.showBanner("exit_interstitial");
		// A second showBanner with the same name adds nothing, while a new name adds another
		// placeholder view.
		activity.showBanner("exit_interstitial");
		assertEquals(1, banners.getChildCount());
		activity.showBanner("back_interstitial");
		assertEquals(2, banners.getChildCount());
		assertEquals(View.VISIBLE, banners.getVisibility());
		activity.hideBanner();
		assertEquals(View.GONE, banners.getVisibility());
	}

	@Test
	public void startActionShowsInterstitialOnline()
	{
		activity.startAction("free_coins_video");
		// The activity answers onInterstitialShow by turning off user interaction with an empty
		// message, hence the trailing space.
		assertTrue(log("UnityPlayer").contains("WebelinxCMS.TurnOffUserInteraction "));
	}

	@Test
	public void startActionOfflineFinishesOnlyForExitAndBack()
	{
		for (String action : new String[] {"exit_interstitial", "back_interstitial"})
		{
			// Each action gets a fresh activity, because the previous one is finishing. startGame
			// also clears the log, so the check after the loop covers only the last pass.
			startGame();
			// With no active network the stub CMS would still show an interstitial, so the missing
			// TurnOffUserInteraction message shows that the activity checks connectivity before
			// asking.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			activity.startAction("free_coins_video");
			assertFalse(activity.isFinishing());
			activity.startAction(action);
			assertTrue(activity.isFinishing());
		}
		assertFalse(log("UnityPlayer").contains("WebelinxCMS.TurnOffUserInteraction "));
	}

	@Test
	public void isActionLoadedAnswersUnity()
	{
		activity.isActionLoaded("exit_interstitial");
		assertTrue(log("UnityPlayer").contains("WebelinxCMS.isActionLoadedResult Ready#exit_interstitial"));
	}

	@Test
	public void getValueSendsOptionFieldAndValue()
	{
		// The stub reads options from properties named option.field. For these action names the
		// activity asks for Exit.Back, matching exitID and backID, but sends the original names
		// back to Unity. The property is cleared so other tests don't see it.
		System.setProperty("Exit.Back", "42");
		activity.getValue("exit_interstitial", "back_interstitial");
		System.clearProperty("Exit.Back");
		assertTrue(log("UnityPlayer").contains("WebelinxCMS.ValueFromServer exit_interstitial#back_interstitial#42"));
	}

	@Test
	public void interstitialCloseAndVideoReward()
	{
		ShadowLog.clear();
		// Trace: closing the FreeCoins video gives a reward and then turns interaction back on,
		// and onRewardForVideo gives a second reward. Closing Other only turns interaction on, and
		// closing Exit turns it on and also finishes.
		activity.onInterstitialClose("FreeCoins", true);
		activity.onRewardForVideo();
		activity.onInterstitialClose("Other", false);
		assertFalse(activity.isFinishing());
		activity.onInterstitialClose("Exit", false);
		assertTrue(activity.isFinishing());
		String on = "WebelinxCMS.TurnOnUserInteraction ", reward = "LifeManager.GiveReward Shop#1000";
		assertEquals(Arrays.asList(reward, on, reward, on, on), log("UnityPlayer"));
	}

	@Test
	public void serverTimeFormattedAndFailedCmsIgnored()
	{
		ShadowLog.clear();
		// A failed CMS start sends nothing to Unity, so the time is the only message.
		activity.onCMSReady(false);
		// GregorianCalendar counts months from zero, so month 11 is sent as 12, and single-digit
		// hours, minutes and seconds are padded to two digits.
		activity.onGetCurrentServerTime(new GregorianCalendar(2026, 11, 16, 8, 5, 9).getTime());
		assertEquals(Arrays.asList("WebelinxCMS.CurrentTime 16.12.2026 08:05:09"), log("UnityPlayer"));
	}

	@Test
	public void backShowsInterstitialThenClosesApp()
	{
		// The first back shows an interstitial through the stub. The second back is taken by the
		// stub's onBackPressed, whose close callback ends the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		startGame();
		// After pause the stub cannot show an interstitial, so a single back finishes at once.
		controller.pause();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inputAndWindowEventsReachUnity()
	{
		ShadowLog.clear();
		// Key down, key up, a multi-character key event, a touch and a generic motion event each
		// reach the player, giving five injectEvent messages before the configuration and focus
		// messages at indexes 5 and 6.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
		MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		activity.onTouchEvent(motion);
		activity.onGenericMotionEvent(motion);
		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(true);
		List<String> unity = log("UnityPlayer");
		assertEquals(5, unity.stream().filter(m -> m.startsWith("injectEvent")).count());
		assertTrue(unity.get(5).startsWith("configurationChanged"));
		assertEquals("windowFocusChanged true", unity.get(6));
	}

	@Test
	public void commentedThrowsStay()
	{
		// A non-numeric delay throws NumberFormatException out of SendNotification, and a banner
		// name with no matching resource throws Resources.NotFoundException.
		assertThrows(NumberFormatException.class, () -> activity.SendNotification("soon", "x", 1));
		assertThrows(Resources.NotFoundException.class, () -> activity.showBanner("missing"));
	}
}
