/*
 * Coordinates the SDK's screens from one shared instance: a three-icon ray menu, the agreement,
 * user and sign-up dialogs, channel choosers loaded from the server, and the product, payment, web
 * and announcement activities. Most entry points store the calling Activity and listener in shared
 * fields, which later callbacks and alert builders read back through sharedManager(). Payment goes
 * through one lazily created MIPaymentController: showProducts initializes it, showCheckout
 * refuses to run until it reports checkoutReady, and the payment activity hands itself over
 * through showCheckoutCallback or resumeCheckoutCallback. Results from the payment controller and
 * from server requests are posted to the main looper before they touch dialogs or client
 * listeners.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zalmerel.spine.huvendor.MIModelController;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Used as a process-wide singleton; code in this class refers back to sharedManager().activity, so
 * callers are expected to go through one instance.
 */
class MIMenuViewController {

	/**
	 * Created lazily by sharedManager() and then kept for the life of the process.
	 */
	private static MIMenuViewController miMenuViewController = null;

	/**
	 * At most one progress dialog, owned by the activity it was built for; showProgress replaces
	 * it when the current activity changes.
	 */
	private ProgressDialog progressDialog = null;

	public MIAnnounceListener announcementListener = null;
	/**
	 * The latest Activity passed to any entry point; intents, dialogs and alerts are built on it,
	 * so each entry point overwrites it before starting UI.
	 */
	public Activity activity = null;
	private MINavigationView navigationView = null;
	public HUProductsListener huProductsListener = null;
	public HUCheckoutListener huCheckoutListener = null;
	public MIWebListener webListener = null;
	public HUUserListener huUserListener = null;

	/**
	 * True from the moment showAgree, showUsers or showSignUp opens a MINavigationView until that
	 * dialog's dismiss listener runs; while it is true, those three methods do nothing.
	 */
	private boolean navigationShowing = false;

	/**
	 * Set by showCheckoutCallback or resumeCheckoutCallback and finished by miPaymentListener when
	 * a checkout succeeds or fails.
	 */
	private MIPaymentActivity miPaymentActivity = null;
	/**
	 * Created lazily by setPubKey or showProducts and reused afterwards, so a key set before
	 * showProducts stays on the controller that showProducts initializes.
	 */
	private MIPaymentController miPaymentController = null;

	/**
	 * Receives results from the payment controller; each callback posts to the main looper before
	 * touching the payment activity or the client listeners.
	 */
	private MIPaymentListener miPaymentListener = new MIPaymentListener() {
		@Override
		public void onGetProducts(final List products) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (huProductsListener != null) {
						huProductsListener.onGetProducts(products);
					}
				}

			});
		}

		@Override
		public void onSuccess(final Map order) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The checkout screen is finished first, then the order goes to the client; a
					// null listener just drops the result.
					if (miPaymentActivity != null) {
						miPaymentActivity.finish();
					}

					if (huCheckoutListener != null) {
						huCheckoutListener.onSuccess(order);
					}
				}

			});
		}

		@Override
		public void onFailure(final Map order, final HUError error) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (miPaymentActivity != null) {
						miPaymentActivity.finish();
					}

					if (huCheckoutListener != null) {
						huCheckoutListener.onFailure(order, error);
					}
				}

			});
		}
	};

	public MIMenuViewController() {	}

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static MIMenuViewController sharedManager() {
		if (miMenuViewController == null) {
			miMenuViewController = new MIMenuViewController();
		}

		return miMenuViewController;
	}

	public RelativeLayout getSpineMenu(final Activity ctx) {
		if (ctx != null) {
			activity = ctx;
		}

		// Icons are looked up by name in the host app's package, so the host must ship these three
		// drawables; their order fixes the click mapping below.
		final int[] ITEM_DRAWABLES = { MIUtils.getResourceIdByName(ctx.getApplicationContext().getPackageName(), "drawable", "mispine_icon_default")
				, MIUtils.getResourceIdByName(ctx.getApplicationContext().getPackageName(), "drawable", "mispine_icon_googleplay")
				, MIUtils.getResourceIdByName(ctx.getApplicationContext().getPackageName(), "drawable", "mispine_icon_paypal") };

		int itemCount = ITEM_DRAWABLES.length;
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Menu width in pixels is 96 per item plus 72, so three items give 3 * 96 + 72 = 360.
		int total = itemCount * 96 + 72;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 96); //For setting fixed height

		RayMenu rayMenu = new RayMenu(activity);

		// New params have a left margin of 0, so the right margin fills the rest of the row: on a
		// 1080-pixel-wide screen, 1080 - 0 - 360 = 720, leaving a 360-pixel strip on the left.
		layoutParams.rightMargin = width - layoutParams.leftMargin - total;

		rayMenu.setLayoutParams(layoutParams);

		for (int i=0; i<itemCount; ++i) {
			ImageView item = new ImageView(activity);
			item.setImageResource(ITEM_DRAWABLES[i]);

			// Each listener captures its own copy of the loop index.
			final int position = i;
			item.setTag(new Integer(position));

			rayMenu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Position 0 opens the user dialog, 1 starts product loading and 2 opens the
					// deals page, matching the order of ITEM_DRAWABLES.
					switch (position) {
						case 0: {
							showUsers(activity, null);
							break;
						}
						case 1: {
							showProducts(ctx, null);
							break;
						}
						case 2: {
							showDeals(activity);
							break;
						}
					}
				}
			}); //Add a menu item
		}

		return rayMenu;
	}

	/**
	 * The state is checked on the caller's thread, but the dialog is created or shown on the main
	 * looper; it cannot be cancelled by the user, so it stays until hideProgress dismisses it.
	 */
	public void showProgress() {
		// A dialog made for another activity is made anew, since that one may have finished.
		if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog = new ProgressDialog(activity, 0);
					progressDialog.setOwnerActivity(activity);
					progressDialog.setMessage(MIUtils.translateMessage("Working"));
					progressDialog.setIndeterminate(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}

			});
		}

		else if (!progressDialog.isShowing()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog.show();
				}

			});
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Checked again inside the runnable because the dialog may have been dismissed
					// or replaced between posting and running.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}

			});
		}
	}

	/**
	 * param must hold a String under url, which is passed to MIWebViewActivity as an extra;
	 * progress is started here but not hidden by this method.
	 */
	public void showWeb(Activity activity, MIWebListener webListener, Map param) {
		showProgress();

		this.activity = activity;
		this.webListener = webListener;

		String url = (String)param.get("url");

		Intent intent = new Intent(this.activity, MIWebViewActivity.class);
		intent.putExtra("url", url);
		this.activity.startActivity(intent);
	}

	/**
	 * True only when the default language is Korean and the configured country is KR, e.g. ko + _
	 * + KR gives ko_KR; any other pair, such as ko_US, skips the agreement step.
	 */
	boolean checkAddAgreement() {
		String language = Locale.getDefault().getLanguage();
		String location = activity.getResources().getConfiguration().locale.getCountry();
		String combo = language + "_" + location;

		return combo.equals("ko_KR");
	}

	public void showAgree(Activity activity, HUUserListener huUserListener) {
		// As in showUsers, navigationShowing stays set while the agreement dialog is open.
		if (!navigationShowing) {
			this.activity = activity;
			this.huUserListener = huUserListener;

			MIAgreeView agreeView = new MIAgreeView(activity);
			agreeView.toggleView();

			navigationView = new MINavigationView(this.activity);
			navigationView.setContentView(agreeView);

			navigationShowing = true;

			// On dismissal the guard flag is cleared and webListener is set to null as well.
			navigationView.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					navigationShowing = false;
					webListener = null;
				}
			});
			navigationView.show();
		}
	}

	/**
	 * Dismisses the navigation dialog opened last, if it is still showing; its dismiss listener
	 * then resets navigationShowing.
	 */
	void dismissUsers() {
		if (navigationView != null && navigationView.isShowing()) {
			navigationView.dismiss();
		}
	}

	public void showUsers(Activity activity, HUUserListener huUserListener) {
		// Only for ko_KR: a stored agreement of null or 0 diverts to the agreement view, with
		// users recorded in MIAgreeView.startView, instead of opening the users view.
		if (checkAddAgreement()) {
			String agreement = (String)MIStorage.sharedManager().storage.get("agreement");
			if (agreement == null || agreement.equals("0")) {

				MIAgreeView.startView = "users";
				showAgree(activity, huUserListener);

				// Returning here keeps the users view from opening alongside the agreement.
				return;
			}
		}

		if (!navigationShowing) {
			this.activity = activity;
			this.huUserListener = huUserListener;

			MIUsersView users = new MIUsersView(activity);
			users.toggleView();

			navigationView = new MINavigationView(this.activity);
			navigationView.setContentView(users);

			// navigationShowing must be set before show(), so that re-entrant calls are ignored
			// until the dismiss listener resets it.
			navigationShowing = true;

			navigationView.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					navigationShowing = false;
					webListener = null;
				}
			});
			navigationView.show();
		}
	}

	/**
	 * A null listener leaves the previously stored one in place, so later calls may omit it.
	 */
	public void showHUProducts(Activity activity, HUProductsListener huProductsListener, HUCheckoutListener huCheckoutListener) {
		MIUtils.log("HUSpine", "showHUProducts");

		this.activity = activity;

		if (huProductsListener != null) {
			this.huProductsListener = huProductsListener;
		}

		if (huCheckoutListener != null) {
			this.huCheckoutListener = huCheckoutListener;
		}

		Intent intent = new Intent(this.activity, MIProductsActivity.class);
		if (intent != null) {
			this.activity.startActivity(intent);
		}
	}

	public void setPubKey(String pubKey) {
		if (miPaymentController == null) {
			miPaymentController = new MIPaymentController();
		}

		miPaymentController.base64EncodedPublicKey = pubKey;
	}

	public void showProducts(Activity activity, HUProductsListener huProductsListener) {
		MIUtils.log("HUSpine", "showProducts");

		this.activity = activity;

		if (huProductsListener != null) {
			this.huProductsListener = huProductsListener;
		}

		if (miPaymentController == null) {
			miPaymentController = new MIPaymentController();
		}

		// Product lists and checkout results come back through miPaymentListener, which forwards
		// them to huProductsListener and huCheckoutListener.
		miPaymentController.initPayment(activity, miPaymentListener);
	}

	public void showCheckout(Activity activity, String identifier, HUCheckoutListener huCheckoutListener) {
		MIUtils.log("HUSpine", "showCheckout");

		// Checkout goes ahead only when the controller exists and reports checkoutReady; otherwise
		// the call is logged and ignored, and no listener is called.
		if (miPaymentController == null || !miPaymentController.checkoutReady) {
			Log.e("HUSpine", "needs to call HUSpine.showProducts() and get the right response before you can call HUSpine.showCheckout()");
			return;
		}

		this.activity = activity;

		if (huCheckoutListener != null) {
			this.huCheckoutListener = huCheckoutListener;
		}

		// MIPaymentActivity receives the product identifier as an intent extra and opens without a
		// transition animation.
		Intent intent = new Intent(activity, MIPaymentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("identifier", identifier);
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	/**
	 * Gives the payment activity the shared controller and keeps a reference so miPaymentListener
	 * can finish it, then starts the checkout for the identifier.
	 */
	protected void showCheckoutCallback(final MIPaymentActivity miPaymentActivity, String identifier) {
		miPaymentActivity.miPaymentController = miPaymentController;
		this.miPaymentActivity = miPaymentActivity;

		miPaymentController.launchCheckout(identifier, miPaymentActivity);
	}

	/** Called back by a MIPaymentActivity recreated while its checkout runs, to take it over. */
	protected void resumeCheckoutCallback(final MIPaymentActivity miPaymentActivity) {
		// Unlike showCheckoutCallback, no new checkout starts; the new activity instance takes
		// over the shared controller and becomes its delegate.
		miPaymentActivity.miPaymentController = miPaymentController;
		this.miPaymentActivity = miPaymentActivity;
		miPaymentController.delegate = miPaymentActivity;
	}

	/**
	 * Loads payment channels from the server with empty params; the progress dialog stays up until
	 * the reply or failure arrives.
	 */
	public void showChannels(final Activity activity, final HUProductsListener huProductsListener) {
		MIUtils.log("HUSpine", "showChannels");

		this.activity = activity;
		this.huProductsListener = huProductsListener;

		showProgress();

		Map params = new HashMap();
		MIProductsController productsController = new MIProductsController();
		MIResultHandler resultHandler = new MIResultHandler() {
			@Override
			public void onSuccess(HashMap result, Throwable error) {

				hideProgress();

				// A code of 400 hands off to HUSpine.askPrivilege with the stored huUserListener,
				// and no channel list is shown.
				Integer c = (Integer)result.get("c");
				if (c == 400) {
					HUSpine.askPrivilege(MIMenuViewController.this.activity, huUserListener);
					return;
				}

				List<Map<String, Object>> choices = (List<Map<String, Object>>)result.get("d");
				// A missing d list is treated as empty, which leads to the no-payment-method
				// alert.
				if (choices == null) {
					choices = new ArrayList<Map<String, Object>>();
				}

				final List<Map<String, Object>> data = choices;

				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Zero channels shows an alert, exactly one goes straight to showProducts,
						// and two or more open a single-choice list.
						switch (data.size()) {
							case 0: {
								final String alert = MIUtils.translateMessage("Alert");
								final String msg = MIUtils.translateMessage("No available payment method. Please contact us.");
								final String btn = MIUtils.translateMessage("OK");
								new AlertDialog.Builder(sharedManager().activity)
										.setTitle(alert)
										.setMessage(msg)
										.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
										.setNegativeButton(btn, null)
										.show();

								break;
							}

							case 1: {
								showProducts(activity, huProductsListener);

								break;
							}

							default: {
								// Each channel map fills one cell: its title and desc entries go
								// to the title and detail labels.
								final SimpleAdapter adapter = new SimpleAdapter(MIMenuViewController.this.activity
										, data //Map<String, ?>
										, MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "layout", "mispine_listview_cell")
										, new String[] {"title", "desc"}
										, new int[] {MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "id", "mispine_titleLabel")
										, MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "id", "mispine_detailLabel")});

								new AlertDialog.Builder(MIMenuViewController.this.activity)
										.setTitle("Choose a payment method")
										.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
										.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The chooser is closed before the picked channel is
												// handled.
												dialog.cancel();

												@SuppressWarnings("unchecked")
												final HashMap<String, Object> channel = (HashMap<String, Object>)adapter.getItem(which);

												Intent intent = null;

												// A channel without an identifier gets an empty
												// string, which falls through to the not-implemented
												// alert.
												String identifier = "";
												if (channel.containsKey("identifier")) {
													identifier = (String)channel.get("identifier");
												}

												// GOOGLEPLAY and PAYPAL both open
												// MIProductsActivity, with the chosen channel map
												// passed as the channel extra.
												if (identifier.equals("GOOGLEPLAY")) {
													intent = new Intent(MIMenuViewController.this.activity, MIProductsActivity.class);
												}

												else if (identifier.equals("PAYPAL")) {
													intent = new Intent(MIMenuViewController.this.activity, MIProductsActivity.class);
												}

												else {
													final String alert = MIUtils.translateMessage("Alert");
													final String msg = MIUtils.translateMessage("This channel is not implemented yet in this version of app");
													final String btn = MIUtils.translateMessage("OK");
													new AlertDialog.Builder(sharedManager().activity)
															.setTitle(alert)
															.setMessage(msg)
															.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
															.setNegativeButton(btn, null)
															.show();
												}

												if (intent != null) {
													intent.putExtra("channel", channel);
													MIMenuViewController.this.activity.startActivity(intent);
												}
											}
										})
										.setNegativeButton("Cancel", null)
										.show();

								break;
							}
						}
					}

				});
			}

			@Override
			public void onFailure(Object result, Throwable error) {
                hideProgress();
			}
		};

        // hideProgress is called on both the success path and the failure path of this handler.
        productsController.channels(params, resultHandler);
	}

	/**
	 * The intent is built from the stored activity field and carries an empty products map plus a
	 * fixed landing url.
	 */
	public void showDeals(Context activity) {
		Intent intent = new Intent(this.activity, MIWebViewActivity.class);
		HashMap<String, Object> products = new HashMap<String, Object>();

		intent.putExtra("products", products);

		intent.putExtra("url", "http://wifi.example:8080/landing/");
		this.activity.startActivity(intent);
	}

	/**
	 * Loads sign-in channels from the server; unlike showChannels, a single channel still opens
	 * the chooser.
	 */
	public void showUsersVC(final Activity activity, final HUUserListener huUserListener) {
		MIUtils.log("HUSpine", "showUsers");

		this.activity = activity;
		this.huUserListener = huUserListener;

		showProgress();

		MIUsersController usersController = new MIUsersController();
		MIResultHandler resultHandler = new MIResultHandler() {
			@Override
			public void onSuccess(HashMap result, Throwable error) {

				hideProgress();

				Integer c = (Integer)result.get("c");
				// Codes of 400 and above are only logged; no dialog or callback follows.
				if (c > 399) {
					Log.e("HUSpine", "should not return <= 400 here");
				}

				else {
					List<Map<String, Object>> choices = (List<Map<String, Object>>)result.get("d");
					if (choices == null) {
						choices = new ArrayList<Map<String, Object>>();
					}

					// The channels are copied into a new list, which the posted runnable and the
					// adapter use.
					final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

					for (Map<String, Object> channel : choices) {
						data.add(channel);
					}

					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							switch (data.size()) {
								case 0: {
									final String alert = MIUtils.translateMessage("Alert");
									final String msg = MIUtils.translateMessage("No available channel to sign in, please contact us");
									final String btn = MIUtils.translateMessage("OK");
									new AlertDialog.Builder(sharedManager().activity)
											.setTitle(alert)
											.setMessage(msg)
											.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
											.setNegativeButton(btn, null)
											.show();

									break;
								}

								default: {
									final SimpleAdapter adapter = new SimpleAdapter(MIMenuViewController.this.activity
											, data //Map<String, ?>
											, MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "layout", "mispine_listview_cell")
											, new String[] {"title", "display"}
											, new int[] {MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "id", "mispine_titleLabel")
											, MIUtils.getResourceIdByName(MIMenuViewController.this.activity.getApplicationContext().getPackageName(), "id", "mispine_detailLabel")});

									new AlertDialog.Builder(MIMenuViewController.this.activity)
											.setTitle("Choose a sign-in method")
											.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
											.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();

													@SuppressWarnings("unchecked")
													final HashMap<String, Object> channel = (HashMap<String, Object>)adapter.getItem(which);

													String identifier = (String)channel.get("identifier");
													// Identifiers are compared ignoring case: DEFAULT
													// opens MISignUpInActivity, FACEBOOK opens the web
													// view on a URL that MIModelController builds from
													// the path, and any other value shows the
													// not-implemented alert.
													if (identifier.equalsIgnoreCase("DEFAULT")) {
														try{
															Intent intent = new Intent(MIMenuViewController.this.activity, MISignUpInActivity.class);
															MIMenuViewController.this.activity.startActivity(intent);
														}catch (Exception e){
															e.printStackTrace();
														}
													}

													else if (identifier.equalsIgnoreCase("FACEBOOK")) {
														MIModelController modelController = new MIModelController();
														String url = modelController.fullURL("/i/facebook/new/", false);
														Intent intent = new Intent(MIMenuViewController.this.activity, MIWebViewActivity.class);
														intent.putExtra("url", url);
														MIMenuViewController.this.activity.startActivity(intent);
													}

													else {
														final String alert = MIUtils.translateMessage("Alert");
														final String msg = MIUtils.translateMessage("This channel is not implemented yet in this version of app");
														final String btn = MIUtils.translateMessage("OK");
														new AlertDialog.Builder(sharedManager().activity)
																.setTitle(alert)
																.setMessage(msg)
																.setIcon(MIUtils.getResourceIdByName( MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small") )
																.setNegativeButton(btn, null)
																.show();
													}
												}
											})
											.setNegativeButton("Cancel", null)
											.show();

									break;
								}
							}
						}

					});
				}
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				hideProgress();
			}
		};

		usersController.channels(null, resultHandler);
	}

	/**
	 * Resets the announcement manager's shown index so the sequence starts again from the first
	 * announcement.
	 */
	public void showAnnoucesVc(Activity activity) {
		MIAnnouncementManager.sharedManager().resetShownedIndex();

		showAnnounceVc(activity);
	}

	/**
	 * Shows one announcement per call; each dismissal posts another call, so announcements follow
	 * one another until getNextAnnounceUrl returns an empty string.
	 */
	public void showAnnounceVc(final Activity activity) {
		String url = MIAnnouncementManager.sharedManager().getNextAnnounceUrl();
		if (url.length() <= 0) {
			return ;
		}
		MIStorage storage = MIStorage.sharedManager();
		// If no_announce_day holds today's date in yyyy-MM-dd form, nothing is shown; an empty
		// stored value never matches a formatted date.
		if(storage.storage.containsKey("no_announce_day")){
			SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new Date());
			String val = (String)MIStorage.sharedManager().storage.get("no_announce_day");
			if(date.equals(val)){
				return;
			}
		}

		this.activity = activity;

		showProgress();

		this.announcementListener = new MIAnnounceListener() {
			@Override
			public void onDissmiss() {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						sharedManager().showAnnounceVc(activity);
					}

				});
			}

			@Override
			public void onNoTipToday(Boolean no_tip) {
				// Opting out stores today's date, so the check above suppresses announcements for
				// the rest of that day; opting back in stores an empty string, and both cases save
				// storage at once.
				if (no_tip)
				{
					SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd");
					String date = sDateFormat.format(new Date());
					MIStorage.sharedManager().storage.put("no_announce_day",date);
					MIStorage.sharedManager().save();
				}
				else
				{
					MIStorage.sharedManager().storage.put("no_announce_day","");
					MIStorage.sharedManager().save();
				}
			}
		};

		Intent intent = new Intent(this.activity, MIAnnouncementActivity.class);
		intent.putExtra("url", url);
		this.activity.startActivity(intent);
	}

	/**
	 * Same agreement gate and navigation guard as showUsers, but it shows the sign-up view and
	 * records signup as the agreement's start view.
	 */
	public void showSignUp(Activity activity, HUUserListener huUserListener) {
		if (checkAddAgreement()) {
			String agreement = (String)MIStorage.sharedManager().storage.get("agreement");
			if (agreement == null || agreement.equals("0")) {

				MIAgreeView.startView = "signup";
				showAgree(activity, huUserListener);

				return;
			}
		}

		if (!navigationShowing) {
			this.activity = activity;
			this.huUserListener = huUserListener;

			MISignUpInView signUp = new MISignUpInView(activity);
			signUp.toggleView();

			navigationView = new MINavigationView(this.activity);
			navigationView.setContentView(signUp);

			navigationShowing = true;

			navigationView.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					navigationShowing = false;
					webListener = null;
				}
			});
			navigationView.show();
		}
	}
}
