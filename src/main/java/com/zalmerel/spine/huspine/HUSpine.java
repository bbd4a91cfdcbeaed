/*
 * Static entry points that configure the SDK, sign the device in and open its screens.
 * Initialization stores the app key and secret in MIStorage and records the activity on the
 * MIMenuViewController singleton. It then reads the advertising ID on a background thread and,
 * whether or not that succeeds, posts signinByDevice to the main thread. The sign-in reply decides
 * whether the user list, the sign-in screen or an alert appears. Every launch method posts its
 * work to the main looper, so it can be called from any thread and runs after it returns; shared
 * state lives in the MIStorage and MIMenuViewController singletons.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUSpine
{
	/**
	 * When true, each initWithAppKey call that passes the app key check stores "0" under
	 * "agreement" and saves it.
	 */
	static public boolean resetAgreement = false;
	
	
	
	public static void setDefaultLanguage(String lang){
		MIStorage.sharedManager().settings.put("language", lang);
	}
	
	public static void initWithAppKey(final Activity activity, String appKey, String appSecret, int env)
	{
		// The env value goes into settings before delegating, so it is in place before sign-in
		// starts.
		MIStorage.sharedManager().settings.put("env", new Integer(env));
		initWithAppKey(activity, appKey, appSecret);
	}
	
	public static void initWithAppKey(Activity activity, String appKey, String appSecret)
	{
		initWithAppKey(activity, appKey, appSecret, null);
	}
	
	/**
	 * Context and stored data are loaded before the app key check. A null or empty key logs an
	 * error and returns before anything is saved or sign-in begins.
	 */
	public static void initWithAppKey(Activity activity, String appKey, String appSecret, HUUserListener listener ){
		MIStorage.sharedManager().setContext(activity.getApplicationContext());
		MIStorage.sharedManager().read();
		if( appKey == null || appKey.length() < 1) {
			Log.e("HUSpine", "invalid appkey");
			return;
		}
		
		MIStorage.sharedManager().storage.put("appKey", appKey);
		MIStorage.sharedManager().settings.put("appSecret", appSecret);
		MIStorage.sharedManager().save();
		
		
		
		// Sign-in callbacks later read this activity to show dialogs and screens, so it is set
		// before initAdInfo starts the lookup.
		MIMenuViewController.sharedManager().activity = activity;

		if( resetAgreement ){
			MIStorage.sharedManager().storage.put("agreement", "0");
			MIStorage.sharedManager().save();
		}
		
		final HUUserListener userListener = listener;
		// Both outcomes continue to device sign-in; the lookup only decides whether "rdid" and
		// "adLimit" are stored first. The callbacks arrive on the worker thread, so each posts to
		// the main looper, because signinByDevice may show progress and dialogs.
		MIAdInfoListener adInfoListener = new MIAdInfoListener(){
			
			@Override
			public void onSuccess() {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						signinByDevice(userListener);
					}
				});
				
			}

			@Override
			public void onFailure() {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						signinByDevice(userListener);
					}
				});
			}
			
		};
		
		initAdInfo(adInfoListener);
	}
	
	/**
	 * return uid verify
	 * @param uid
	 * @param ms
	 * @param verifier
	 * @return whether the verifier matches
	 */
	public static boolean verifyUid(String uid, String ms, String verifier){
		// Returns true only when the result of MIUtils.verify(uid, ms) equals verifier exactly, as
		// String.equals compares case-sensitively.
		String k = MIUtils.verify(uid, ms);
		return k.equals(verifier);
	}
	
	/**
	 * set log enable for debug
	 * @param enabled
	 */
	public static void setLogEnabled(Boolean enabled){
		MIStorage.sharedManager().settings.put("logEnabled", enabled);
	}
	
	
	public static void setGlobalInfo(Map info){
		// A null map is replaced by an empty HashMap, so "info" in data holds a map after this
		// call.
		if(info == null){
			info = new HashMap() ;
		}
		MIStorage.sharedManager().data.put("info", info);
	}
	
	public static String getDeviceID(){
		return MIUtils.guid();
	}
	
	/**
	 * get the spine menu view
	 * @param activity
	 * @return
	 */
	public static RelativeLayout getSpineMenu(Activity activity){
		return MIMenuViewController.sharedManager().getSpineMenu(activity);
	}
	
	public static void dismissUsers(){
		MIMenuViewController.sharedManager().dismissUsers();
	}
	
	public static void askPrivilege(Activity activity, final HUUserListener userListener){
		HUUserListener mlistener = userListener ;
		// Falls back to the listener held by the menu controller. If that is also null, sign-in
		// runs without progress, user list or retry dialog.
		if( userListener == null){
			mlistener = MIMenuViewController.sharedManager().huUserListener;
		}
			
		signinByDevice(mlistener);
	}
	
	public static void launchUsers(Activity activity, final HUUserListener userListener){
		final Activity activityRef = activity;
		final HUUserListener listenerRef = userListener;
		// Posting to the main looper lets callers use this from any thread; the screen opens only
		// after this method has returned.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showUsers(activityRef, listenerRef);				
			}
		});
	
		
	}
	
	public static void setGooglePlayPublicKey(String key){
		MIMenuViewController.sharedManager().setPubKey(key);
	}
	
	
	public static void launchHUProducts(Activity activity, final HUProductsListener productsListener, final HUCheckoutListener checkoutListener){
		final Activity activityRef = activity;
		final HUProductsListener productsRef = productsListener;
		final HUCheckoutListener checkoutRef = checkoutListener;
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showHUProducts(activityRef, productsRef, checkoutRef);
				
			}
		});
		
	}
	
	public static void launchProducts(Activity activity, final HUProductsListener productsListener){
		final Activity activityRef = activity;
		final HUProductsListener productsRef = productsListener;
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showProducts(activityRef, productsRef);
				
			}
		});
		
	}
	
	
	public static void launchCheckout(Activity activity, final String productIdentifier, final HUCheckoutListener productsListener){
		final Activity activityRef = activity;
		final String identifierRef = productIdentifier;
		final HUCheckoutListener productsRef = productsListener;
		
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showCheckout(activityRef, identifierRef, productsRef);
				
			}
		});
	
	}
	
	public static void launchAnnoucement(Activity activity){
		final Activity activityRef = activity;
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showAnnoucesVc(activityRef);
				
			}
		});
		
	}
	
	public static void launchSignin(Activity activity, final HUUserListener userListener){
		final Activity activityRef = activity;
		final HUUserListener listenerRef = userListener;
		Handler mainHandler = new Handler(Looper.getMainLooper());

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MIMenuViewController.sharedManager().showSignUp(activityRef, listenerRef);				
			}
		});
		
	}
	
	public static void bindGameAccount(String gameAccount, String gameServer){
		
		// Both handler methods are empty, so the outcome of the binding is not reported to the
		// caller.
		MIResultHandler resultHandler = new MIResultHandler(){

			@Override
			public void onSuccess(HashMap result, Throwable error) {
			
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				
			}
			
		};
		
		
		HashMap data = new HashMap();
		// The uid comes from the stored "currentAccountId" and is null if none was stored.
		data.put("uid",  MIStorage.sharedManager().storage.get("currentAccountId"));
		data.put("gameAccountId", gameAccount);
		data.put("gameServer", gameServer);
		data.put("ak", MIStorage.sharedManager().storage.get("appKey"));
		MIUsersController usersController = new MIUsersController();
		usersController.bindGameAccount(data, resultHandler, false);
		
	}
	
	/**
	 * Sends the device and a "launch" event to the server and acts on the numeric "c" in the
	 * reply. A null listener makes the call quiet: no progress indicator, no user list after
	 * success, no sign-in screen on 405 and no retry dialog on network failure. The alert for
	 * other codes still shows.
	 */
	private static void signinByDevice(final HUUserListener listener){
		
		if(listener != null){
			MIMenuViewController.sharedManager().showProgress();
		}
		MIResultHandler resultHandler = new MIResultHandler(){

			@Override
			public void onSuccess(HashMap result, Throwable error) {
				if(listener != null){
					MIMenuViewController.sharedManager().hideProgress();
				}
				
				// Routing by code: 89400 opens the user list with a null listener, any other value
				// below 300 counts as success, 405 opens sign-in, and the rest show an alert with
				// message "m". For example, c = 200 takes the success branch and c = 404 shows the
				// alert.
				Integer c = (Integer)result.get("c");
				
				if( c == 89400){
					launchUsers(MIMenuViewController.sharedManager().activity, null);
				}
				else if(c < 300)
				{
					Map<String, Object> d = (Map<String, Object>)result.get("d");
					Object muid = d.get("muid");
					if(muid != null ){
						MIStorage.sharedManager().storage.put("muid", muid);
					}
					if( d.containsKey("accounts") ){
						List<Map> accounts = (List<Map>) d.get("accounts");
						MIStorage.sharedManager().storage.put("accounts", accounts) ;

						// The map is rebuilt on each success, keyed by each account's "uid", and a
						// later account with the same uid replaces an earlier one. For accounts
						// [{uid:"a"},{uid:"b"}], the stored map has the keys a and b.
						Map localAccounts = new HashMap();
						if ( localAccounts.size() == 0 ){
							for(Map account : accounts){
								String uid  = (String) account.get("uid");
								localAccounts.put(uid, account);
							}
							MIStorage.sharedManager().storage.put("localAccounts", localAccounts);
						}
					}

					if( d.containsKey("announceUrls") ){
						ArrayList<String> urls = (ArrayList<String>) d.get("announceUrls");
						MIAnnouncementManager.sharedManager().initWithUrls(urls);
					}	
					
					// A single save persists muid, accounts and localAccounts together before any
					// screen opens.
					MIStorage.sharedManager().save();
					
					if(listener != null){
						launchUsers(MIMenuViewController.sharedManager().activity, listener);		
					}
				
				}
				else if(c == 405 ){
					if( listener != null ){
						launchSignin(MIMenuViewController.sharedManager().activity, listener);
					}
					
				}
				else {
					String msg = (String)result.get("m");
					// A missing message falls back to a default text, which is then translated
					// like a server message.
					if( msg == null  ){
						msg = "Unknown error occurred";
					}
					msg = MIUtils.translateMessage(msg);
					String alert = MIUtils.translateMessage("Alert");
					String btn = MIUtils.translateMessage("OK");
					
					
					new AlertDialog.Builder(MIMenuViewController.sharedManager().activity)
				    .setTitle(alert).setMessage(msg)
				    .setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable",  "mispine_icon_default_small")).setNegativeButton(btn, null).show();
				}					
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				
				MIUtils.log("HUSpine", error.toString());
				if(listener != null){
					MIMenuViewController.sharedManager().hideProgress();
				}
				
				// Tapping "Try again" reruns the whole device sign-in with the same listener, so
				// the dialog can repeat until a request gets a reply.
				if( listener != null){
					final String title = MIUtils.translateMessage("Alert");
					final String msg = MIUtils.translateMessage("Failed to connect to server, please check your network connection and try again later") ;
					String retry = MIUtils.translateMessage("Try again");
					new AlertDialog.Builder(MIMenuViewController.sharedManager().activity)
				    .setTitle(title)
				    .setMessage(msg)
				    .setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable",  "mispine_icon_default_small"))
					.setNegativeButton(retry,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							signinByDevice(listener);
						}
					})
				    .show();
				}
			}
			
		};
		
		
		// The request body holds t = 1, c = 200, ct = the current time string, d = device info and
		// account = account info, plus the launch event under the key "launch".
		HashMap deviceInfo = new HashMap();
		deviceInfo.put("t", 1);
		deviceInfo.put("c", 200);
		String now = MIUtils.stringFromDate(null);
		deviceInfo.put("ct", now);
		deviceInfo.put("d", MIUtils.fetchDeviceInfo());
		deviceInfo.put("account", MIUtils.getAccountInfo());
		
		String eventId = "launch";
		// Merge order matters: the eventFormat template overwrites environment keys of the same
		// name, then eid, en and tp overwrite the template. The event therefore carries eid = en =
		// "launch" and tp = 0.
		HashMap eventInfo = MIUtils.fetchAppEnvironment();
		eventInfo.putAll(eventFormat());
		eventInfo.put("eid", eventId);
		eventInfo.put("en", eventId);
		eventInfo.put("tp", 0);

		deviceInfo.put(eventId, eventInfo);
		
		final MIUsersController usersController = new MIUsersController();
		usersController.device(deviceInfo, resultHandler, false);
	}
	
	private static HashMap eventFormat(){
		
		// Double-brace initialization creates an anonymous HashMap subclass prefilled with the
		// event template. bg and end both take the current time, and the empty eid and en are
		// placeholders that the caller overwrites.
		HashMap event = new HashMap(){{ 
				put("guid", MIUtils.guid());
				put("pl", "an");
				put("ak", MIStorage.sharedManager().storage.get("appKey"));
				put("cv", "1.0"); 
				put("eid", ""); 
				put("en", ""); 
				put("st", 0); 
				put("tp", 0); 
				put("bg", MIUtils.stringFromDate(null));
				put("end", MIUtils.stringFromDate(null)); 
				put("dr", 0); 
				put("vw", ""); 
				put("why", new HashMap()); 
				put("how", new HashMap()); 
				put("d", new HashMap());
			}};
			
		// "af" is copied only when present in storage; otherwise the event has no "af" key.
		if(MIStorage.sharedManager().storage.containsKey("af")) {
			event.put("af", MIStorage.sharedManager().storage.get("af"));
		}
			
		return event;
			
	}
	
	
	public static void initAdInfo(final MIAdInfoListener listener) {
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
		// the lookup runs on a new thread and the listener is called on that thread.
		new  Thread( new Runnable(){

			@Override
			public void run() {
				Context context = MIStorage.sharedManager().context;
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					if(adInfo != null){
						String strRdid = adInfo.getId();
						Boolean bIsLimitAdTracking = adInfo.isLimitAdTrackingEnabled();
						// The ID and the limit-tracking flag are saved before onSuccess, so the
						// sign-in that follows can read them from storage.
						MIStorage.sharedManager().storage.put("rdid", strRdid);
						MIStorage.sharedManager().storage.put("adLimit", bIsLimitAdTracking);
						MIStorage.sharedManager().save();
						listener.onSuccess();
					}else{
						listener.onFailure();
					}
				} catch (IOException | GooglePlayServicesRepairableException
						| GooglePlayServicesNotAvailableException e) {
					// Network and Google Play services errors count as failure, the same as a null
					// info result.
					listener.onFailure();
				}
			}
			
		}).start();
    }
}
