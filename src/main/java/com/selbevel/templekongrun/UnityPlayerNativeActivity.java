/*
 * Hosts the Unity player as the activity's content, overlays a top-aligned banner container on it,
 * and connects Unity script calls to Flurry event logging, alarm-based notifications and the
 * CMSMain ad and settings library. Unity calls the CMS methods with a resource name, which each
 * one resolves to a string resource before calling CMSMain, and gets its answers back through
 * UnityPlayer.UnitySendMessage. CMSMain reports back through the CMSMainInterface callbacks, which
 * forward results to Unity, finish the activity after exit or back interstitials, or grant a
 * reward. Lifecycle and input events are passed on to the player, with CMSMain started in onResume
 * and paused in onPause.
 */
package com.selbevel.templekongrun;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerNativeActivity extends NativeActivity implements CMSMain.CMSMainInterface
{
	
	/**
	 * Set when a back press asks CMSMain for the back interstitial; a later back press that
	 * CMSMain consumes then finishes the activity.
	 */
	boolean cmsShouldExit = false;
	/**
	 * Shared scratch fields: each lookup method overwrites resID and tmp, so their values hold
	 * only until the next lookup.
	 */
	int resID, optionResID, fieldResID;
	/**
	 * exitID, backID and watchVideoID hold resolved action names that are compared
	 * case-insensitively with CMSMain action names; imePozvanogBanera holds the last banner name
	 * handed to CMSMain.
	 */
	String exitID, backID, tmp, optionID, fieldID, imePozvanogBanera, watchVideoID;	
	/**
	 * Banner container that CMSMain fills; showBanner and hideBanner only toggle its visibility.
	 */
	private LinearLayout layout;
	protected UnityPlayer mUnityPlayer;
		
	// Setup activity layout
	@SuppressLint("NewApi")
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		R2.getwindows(this);
		// Passing null takes the window surface away from NativeActivity's native side, so the
		// UnityPlayer view can draw into it.
		getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// The player's settings decide on fullscreen, and it is used when the key is absent.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
                     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		layout = new LinearLayout(UnityPlayer.currentActivity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
		    
		// Banner container sits at the top of the Unity view
		params.gravity = Gravity.TOP;
		layout.setLayoutParams(params);
		// As a child of the player view, the container is drawn over the game at its top edge.
		mUnityPlayer.addView(layout);
		
		
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		// Read once here; startAction, onBackPressed and onInterstitialClose compare against these
		// names.
		exitID = getString(R.string.exit_interstitial);
		backID = getString(R.string.back_interstitial);		
		imePozvanogBanera = "";
		watchVideoID = getString(R.string.free_coins_video);
		
		FlurryAgent.setLogEnabled(false);
		// Initialized once here; sessions are opened and closed in onStart and onStop.
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		
		
	}


	
	/*FLURRY*/

	public void RejtovanaAplikacija(String parametar)
	{
		// Logs one Flurry event whose single parameter carries the value Unity passed in.
		Map<String, String> map1 = new HashMap<String, String>();
		Log.v("Unity", "Rejtovanje - Dogadjaji na klik: " + parametar);
		map1.put("Rejtovanje - Dogadjaji na klik", parametar);
		FlurryAgent.logEvent( "Rejtovanje aplikacije", map1);
	}
	
	public void PokrenutNivo(String nivo)
	{
		// Start, completion and last-played events share the name "Level " plus nivo and differ
		// only in the parameter key, e.g. nivo "3" logs "Level 3" with key "Startovan nivo".
		Map<String, String> map1 = new HashMap<String, String>();
		Log.v("Unity", "Level "+ nivo + " Startovan: ");
		map1.put("Startovan nivo", "Startovan");
		FlurryAgent.logEvent( "Level "+ nivo, map1);
	}
	
	public void PredjenNivoINovcici(String nivo, String parametar)
	{
		// Coins arrive in parametar, e.g. nivo "5" and "120" log "Level 5" with "Zavrsen nivo" set
		// to "120".
		Map<String, String> map1 = new HashMap<String, String>();
		Log.v("Unity", "Level "+ nivo + " Zavrsen: " + parametar + " novcica");
		map1.put("Zavrsen nivo", parametar);
		FlurryAgent.logEvent("Level "+ nivo, map1);
	}
	
	public void PoslednjiOdigranNivo(String nivo)
	{
		Map<String, String> map1 = new HashMap<String, String>();
		Log.v("Unity", "Poslednji predjeni nivo: " + nivo);
		map1.put("Poslednji Predjeni Nivo", "Poslednji_Predjen");
		FlurryAgent.logEvent("Level "+ nivo, map1);
	}
	
	
	/*NOTIFICATIONS*/
	
	// Schedules a notification broadcast after the given number of seconds
	void SendNotification(String time, String message, int requestCode)
	{
		// Create a new PendingIntent and add it to the AlarmManager
		Uri dataUri = Uri.parse("www.google.com");
		// Action, data URI and target class must match the intent in CancelNotification, because a
		// PendingIntent is found again by intent equality plus request code; extras are not part
		// of that match.
		Intent notificationIntent = new Intent("stopBugging",dataUri, getApplicationContext(), AlarmReceiver.class);
		notificationIntent.putExtra("alarm_message", message);
		// requestCode tells scheduled notifications apart, and the same code must be
		// passed to CancelNotification to cancel this one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
		requestCode, notificationIntent,  PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);

		Log.v("Unity", ((Integer.parseInt(time)*1000) + " cvrkuciii"));
		// time is a count of seconds as a decimal string: "3600" fires 3,600,000 ms after the
		// current wall-clock time and wakes the device. A non-numeric string makes parseInt throw,
		// and more than 2147483 seconds overflows the int product.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ((Integer.parseInt(time))*1000), pendingIntent);
		Log.v("Unity", ("cuculj " + am.toString()));

	}


	// Cancels the scheduled notification with the given request code
	void CancelNotification( int requestCode)
	{
		Uri dataUri = Uri.parse("www.google.com");
		Intent notificationIntent = new Intent("stopBugging",dataUri, getApplicationContext(), AlarmReceiver.class);
		AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
		// Only the PendingIntent built with requestCode is cancelled here.
		am.cancel( PendingIntent.getBroadcast(this, requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT));
		Log.v("Unity", ("cuculj2 " + am.toString()));

	}
	
	
	
	/*CMS*/
	private boolean isNetworkAvailable() 
	{
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network yields null, which counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
	
	public void showBanner(String imeUlecivaca)
	{		
		// imeUlecivaca names a string resource whose text is the banner name; getString throws if
		// no resource by that name exists, since the lookup then returns 0.
		resID =  getResources().getIdentifier(imeUlecivaca, "string", getPackageName());
		tmp = getString(resID);
		
				Log.v("Unity", "Ulecivac: " + tmp);
				// Repeating the last banner name skips addBanner, so the call only makes the
				// container visible again.
				if(!tmp.equalsIgnoreCase(imePozvanogBanera))
				{
					imePozvanogBanera = tmp;
					CMSMain.addBanner(UnityPlayer.currentActivity, layout, tmp);		
					Log.v("Unity", "Cmarulja");
				}		
			
		
		
		// The caller may not be on the UI thread, and view visibility has to be changed on it.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			  public void run() {
				  
				  layout.setVisibility(View.VISIBLE);
				  layout.requestFocus();
				
			  }
			});
	}
	
	public void hideBanner()
	{		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			  public void run() {
				  layout.setVisibility(View.GONE);
			  }
			});
	}
	
	void startAction(String imeAkcije)
	{
		Log.v("Unity", "1 == Start eksn");
		
		resID =  getResources().getIdentifier(imeAkcije, "string", getPackageName());
		tmp = getString(resID);
		
		// Offline, only exit and back actions do anything: with no interstitial to show, the
		// activity finishes at once, and any other action is dropped.
		if(!isNetworkAvailable())
		{
			if (tmp.equalsIgnoreCase(exitID) || tmp.equalsIgnoreCase(backID))
				finish();
		}
		else
		{
		// Copied to a final local because tmp is a shared field that another lookup can overwrite
		// before the Runnable runs.
		final String imeAkcijeZaPrikaz = tmp;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			  public void run() {
				  if(CMSMain.showInterstitial(UnityPlayerNativeActivity.this, imeAkcijeZaPrikaz))
					  Log.v("Unity", "2 == Start eksn");
			  }
			});
		}
	}
	
	public void isActionLoaded(String imeAkcije)
	{
		resID =  getResources().getIdentifier(imeAkcije, "string", getPackageName());
		tmp = getString(resID);
		
		// The reply carries the original resource name, e.g. "Ready#" plus imeAkcije, so Unity can
		// match it to its request.
		if(CMSMain.isInterstitialReadyForAction(this, tmp))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "Ready#" +imeAkcije);
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "NotReady#" +imeAkcije);
	}
	
	public void getValue(String imeOpcije, String imePolja)
	{
		String povratnaVrednost;
		optionResID =  getResources().getIdentifier(imeOpcije, "string", getPackageName());
		fieldResID =  getResources().getIdentifier(imePolja, "string", getPackageName());
		
		optionID = getString(optionResID);
		fieldID = getString(fieldResID);
		povratnaVrednost = CMSMain.getFieldValueForAppOption(UnityPlayer.currentActivity, optionID, fieldID);
		
		// The reply echoes both requested names before the value, e.g. option "a", field "b" and
		// value "7" give "a#b#7".
		String sendMSG = imeOpcije + "#" + imePolja + "#" + povratnaVrednost;
		UnityPlayer.UnitySendMessage("WebelinxCMS", "ValueFromServer", sendMSG);
	}
	

	@Override
	public void onCMSReady(boolean success) {
		// A failed start sends nothing to Unity.
		if(success)
			UnityPlayer.UnitySendMessage("WebelinxCMS", "onCMSReady", "true");
		
		
	}

	@Override
	public void onInterstitialShow(String actionName, boolean isVideoAd) {
		// Unity input stays off while an interstitial is on screen and is turned back on in
		// onInterstitialClose.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOffUserInteraction", "");
	
	}

	@Override
	public void onInterstitialClose(String actionName, boolean isVideoAd) {

		Log.v("Unity", "4 == interstitial close");
		// Closing an exit or back interstitial ends the activity. Closing the video action sends
		// the same GiveReward message as onRewardForVideo.
		if(actionName.equalsIgnoreCase(exitID) || actionName.equalsIgnoreCase(backID))
		{
			Log.v("Unity", "5 == interstisal exit finish");
			finish();
		}
		else
		{
			if(actionName.equalsIgnoreCase(watchVideoID))  //VIDEO ID
			{
				UnityPlayer.UnitySendMessage("LifeManager", "GiveReward", "Shop#1000");
			}
		}
		UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOnUserInteraction", "");
		
	}
	
	@Override
	public void onRewardForVideo() {
		
		UnityPlayer.UnitySendMessage("LifeManager", "GiveReward", "Shop#1000");
	}

	@Override
	public void onGetCurrentServerTime(Date date) {
		
		// Day.month.year and 24-hour time, formatted in the device's default time zone.
		String DATE_FORMAT_NOW = "dd.MM.yyyy HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		
		UnityPlayer.UnitySendMessage("WebelinxCMS", "CurrentTime", sdf.format(date));
	}
	
	
	// Quit Unity
	@Override protected void onDestroy ()
	{
		// The player is shut down before the activity's own teardown.
		mUnityPlayer.quit();
		super.onDestroy();
	}
	
	@Override	
	protected void onStart() 
	{
		super.onStart();
		// The Flurry session opens after the activity starts and closes in onStop before it stops.
		FlurryAgent.onStartSession(this);
	}
	
	@Override	
	protected void onStop() 
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	// Pause Unity
	@Override protected void onPause()
	{
		
		// CMSMain is paused before the activity and the player, and onResume starts it before them
		// in the same order.
		CMSMain.pause(this);
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity

	@Override protected void onResume()
	{
		
		// This activity is passed both as the context and as the CMSMainInterface that receives
		// the callbacks.
		CMSMain.start(UnityPlayerNativeActivity.this, UnityPlayerNativeActivity.this);
		super.onResume();
		mUnityPlayer.resume();
	}

	
	@Override public void onBackPressed() {

		Log.v("Unity", "1 usao u funkciju ##################");
		
		// If CMSMain consumes the press, the activity finishes only after an earlier press has
		// asked for the back interstitial. Otherwise this press asks for it and finishes at once
		// if none can be shown, leaving onInterstitialClose to finish once it closes.
		if(CMSMain.onBackPressed())
		{
			Log.v("Unity", "2 prvi if ################");
			if(cmsShouldExit)
			{
				finish();
			}
		}
		else
		{
			Log.v("Unity", "3 else od prvi if ##############");
			cmsShouldExit = true;
			if(!CMSMain.showInterstitial(this, backID))
			{
				finish();
			}
		}
    }
	

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE events go straight to the player here; single presses and releases
		// reach it through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// Touch events that no view consumed are forwarded to the player, as are generic motion
		// events below.
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/ @Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}
}
