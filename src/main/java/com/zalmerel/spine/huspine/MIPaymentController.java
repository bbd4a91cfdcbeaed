/*
 * Runs in-app purchases: it loads products and payment channels from the server, checks which
 * products Google Play billing can sell, then for a chosen product picks a channel, creates a deal
 * on the server and runs either the Play billing flow or a web payment page. Context passes
 * between asynchronous callbacks through shared fields (mProducts, mChannels, mChannel,
 * mProcessingProduct, mProcessingIdentifier, mIds), so initPayment must finish loading before
 * launchCheckout, and presentPurchaseFlow must fill mIds before the Play or web steps read it.
 * Activity results come back under request codes 1989, 18964 and 8964, which the host must forward
 * to onActivityResult. Outcomes reach the caller through MIPaymentListener, mostly via
 * updateViewWithStatus.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks one checkout at a time: each launchCheckout overwrites the processing fields and the
 * chosen channel.
 */
class MIPaymentController {

	/**
	 * Key passed to IabHelper; loadProducts replaces it with the server's "play" value before any
	 * helper is built there.
	 */
	public String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmhELJU7nmj7jDcUOdvaxJBcvmO19qpN6DaMLT70JkJIJ7itdrEWaAG1L71QBtCvR13ZHD/67y/n45TZ36lsaVjRbSzL4iMn8iJxkJWAL28IDwNKJ+U1x5jkKy6cLvQ3UkagDnQSbauioFPwi9sb2LlvgGAiKAxD+KT+Wfr6AgkzpEvN/gx1IuRBrRWtCGd5dP0i+eJkaPvYXiLDbXVGDEd57NcUXf2mHEwcZdgMZ4jp9CH68OG1tifQ7EgdH54s3UM+YWxes5+TICz9XRPh8rAr284pNEl9iJnSxnv8Em1qdzY1r4L63g0CICuHLEvk4izBBiBfvNuopLOpEYpkfFwIDAQAB";

	/**
	 * Becomes true once billing setup has finished, failed or been skipped; this class only writes
	 * it.
	 */
	public boolean checkoutReady = false;

	private String TAG = "MIPaymentController";
	/**
	 * Activity that launches the Play purchase, the channel selector and the web view, and so
	 * receives their results; set by launchCheckout.
	 */
	Activity delegate = null;
	/**
	 * Set by initPayment and used for dialogs, IabHelper construction and privilege prompts.
	 */
	private Activity mActivity = null;

	/**
	 * Both lists are replaced wholesale by the server's lists in loadProducts; product maps are
	 * then changed in place to add "SkuDetails" and "IABAvailable".
	 */
	private List<Map<String, Object>> mChannels = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mProducts = new ArrayList<Map<String, Object>>();
	/**
	 * Channel list last shown in the selector, kept so the index returned under request code 18964
	 * maps back to a channel.
	 */
	private List mChoices = new ArrayList();

	private HashMap<String, Object> mChannel = null;
	/**
	 * The "d" map returned when the deal is created; its "did" entry becomes the Play payload
	 * suffix and the reported "oid".
	 */
	private HashMap<String, Object> mIds = null;

	/**
	 * True while loading or a checkout runs; each terminal outcome sets it back to false.
	 */
	private boolean mProcessing = false;
	private String mProcessingIdentifier = null;
	private Map mProcessingProduct = null;

	private MIDealsController mDealsController = new MIDealsController();

	private MIPaymentListener miPaymentListener = null;

	IabHelper mHelper = null;

	List<SkuDetails> playProducts = new ArrayList<SkuDetails>();

	/**
	 * On success the purchase is reported to the server and consumed only after the server accepts
	 * it. On ITEM_ALREADY_OWNED the owned purchase is looked up, consumed and the Play flow
	 * relaunched for the same deal; other failures go to updateViewWithStatus.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				Map params = new HashMap();

				if (mIds != null)
					params.put("ids", mIds);

				HashMap transaction = new HashMap();

				transaction.put("identifier", purchase.getSku());
				transaction.put("receipt", purchase.getOrderId());
				transaction.put("state", purchase.getPurchaseState());
				transaction.put("date", purchase.getPurchaseTime());
				transaction.put("payload", purchase.getDeveloperPayload());
				transaction.put("token", purchase.getToken());
				transaction.put("signature", purchase.getSignature());
				transaction.put("bdid", purchase.getPackageName());

				// putAll replaces any entry above whose key the ad info also uses.
				transaction.putAll(MIUtils.getAdInfo());

				params.put("transaction", transaction);

				final Purchase fPurchase = purchase;

				MIResultHandler resultHandler = new MIResultHandler() {

					public void onSuccess(HashMap result, Throwable error) {
						// process result here
						MIUtils.log("DEBUG", result.toString());

						Integer c = (Integer) result.get("c");

						// Example: "c" 400 reports failure 400 and asks for privilege; "c" 201
						// reports success; "c" 500 reports failure 501.
						if (c == 400) {
							// should show authorize again page
							updateViewWithStatus(false, c);

							HUSpine.askPrivilege(mActivity, null);
						} else if (c <= 299) {

							// Cleared once the purchase is confirmed; preparePurchaseFlow sets it
							// again for the next checkout.
							mProcessingIdentifier = null;

							updateViewWithStatus(true, 200);

							// Consuming only after the server accepted the deal means a failed
							// report leaves the item owned, so the next attempt goes through the
							// ITEM_ALREADY_OWNED branch below.
							mHelper.consumeAsync(fPurchase,
									new IabHelper.OnConsumeFinishedListener() {

										@Override
										public void onConsumeFinished(
												Purchase purchase,
												IabResult result) {
											// the deal is already reported, nothing left to do
										}
									});
						} else {
							// Every other code above 299 is reported as 501, whatever the server
							// sent.
							updateViewWithStatus(false, 501);
						}
					}

					@Override
					public void onFailure(Object result, Throwable error) {
						updateViewWithStatus(false, 500);
					}

				};

				mDealsController.update(params, resultHandler, true);

			} else {
				int code = result.getResponse();

				if (code == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					// the item is already owned: consume it, then purchase again

					List<String> skuList = new ArrayList<String>();
					// Relies on mProcessingIdentifier still holding the SKU set by
					// preparePurchaseFlow.
					skuList.add(mProcessingIdentifier);

					// false asks the helper for owned purchases only, without SKU details.
					mHelper.queryInventoryAsync(false, skuList,
							new IabHelper.QueryInventoryFinishedListener() {

								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {

									if (result.isFailure()) {
										int code = result.getResponse();

										if (code == IabHelper.IABHELPER_USER_CANCELLED)
											code = 405;

										updateViewWithStatus(false, code);
									} else {
										mHelper.consumeAsync(
												inventory.getPurchase(mProcessingIdentifier),
												new IabHelper.OnConsumeFinishedListener() {

													public void onConsumeFinished(
															Purchase purchase,
															IabResult result) {

														MIUtils.log("DEBUG", purchase.getOriginalJson());

														// Relaunches with the same deal id from mIds, so no
														// new server deal is created.
														if (result.isSuccess())
															presentPlayPurchaseFlow(mIds
																	.get("did")
																	+ "");
														else {

															int code = result
																	.getResponse();

															if (code == IabHelper.IABHELPER_USER_CANCELLED)
																code = 405;

															updateViewWithStatus(
																	false, code);
														}
													}

												});

									}

								}

							});
				} else {
					// The helper's user-cancelled code is mapped to 405 so callers see one cancel
					// code; other codes pass through unchanged.
					if (code == IabHelper.IABHELPER_USER_CANCELLED)
						code = 405;

					updateViewWithStatus(false, code);
				}
			}

		}

	};

	/**
	 * Copies a fixed set of keys into fresh maps for the listener, leaving out entries such as
	 * "id" that presentPurchaseFlow still reads from mProducts. "IABAvailable" and "SkuDetails"
	 * appear only once the Play inventory query has run. An empty mProducts yields an empty list.
	 */
	protected List cleanProducts() {
		List ret = new ArrayList();

		for (Map product : mProducts) {
			HashMap prdt = new HashMap();
			prdt.put("identifier", product.get("identifier"));
			prdt.put("channel_identifier", product.get("channel_identifier"));
			prdt.put("currency", product.get("currency"));
			prdt.put("desc", product.get("desc"));
			prdt.put("price", product.get("price"));
			prdt.put("localized_price", product.get("localized_price"));
			prdt.put("priority", product.get("priority"));
			prdt.put("title", product.get("title"));
			if (product.containsKey("IABAvailable"))
				prdt.put("IABAvailable", product.get("IABAvailable"));
			if (product.containsKey("SkuDetails"))
				prdt.put("SkuDetails", product.get("SkuDetails"));

			ret.add(prdt);
		}

		return ret;
	}

	/**
	 * The listener must be non-null: the loading and checkout paths report through it.
	 */
	public void initPayment(Activity activity,
			MIPaymentListener productsListener) {
		mActivity = activity;
		miPaymentListener = productsListener;

		loadProducts();

		mProcessing = true;
	}

	/**
	 * Asks the server for the list under channel_id "0". A "c" of 400 clears mProcessing and asks
	 * for privilege; any other reply must carry "d" with "products", "channels" and "play".
	 */
	protected void loadProducts() {

		Map params = new HashMap();
		params.put("channel_id", "0");

		MIProductsController productsController = new MIProductsController();

		MIResultHandler resultHandler = new MIResultHandler() {

			public void onSuccess(HashMap result, Throwable error) {
				Integer c = (Integer) result.get("c");
				if (c.intValue() != 400) {

					HashMap data = (HashMap) result.get("d");

					mProducts = (List<Map<String, Object>>) data
							.get("products");
					mChannels = (List<Map<String, Object>>) data.get("channels");

					base64EncodedPublicKey = (String) data.get("play");
					boolean canPlay = false;

					// Play is considered only if some channel identifier equals GOOGLEPLAY,
					// ignoring case.
					for (Map map : mChannels) {
						String identifier = (String) map.get("identifier");
						if (identifier.equalsIgnoreCase("GOOGLEPLAY")) {
							canPlay = true;
							break;
						}
					}

					// Example: a "play" value of "" or one character skips Play setup, and the
					// products go to the listener without IABAvailable flags.
					if (canPlay && base64EncodedPublicKey != null
							&& base64EncodedPublicKey.length() > 1) {
						checkPlayProducts();
					} else {
						checkoutReady = true;
						mHelper = null;

						miPaymentListener.onGetProducts(cleanProducts());
						Log.e("HUSpine", "Google Play RSA Public Key is invalid");
					}
				} else {
					mProcessing = false;

					HUSpine.askPrivilege(mActivity, null);
				}
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				// Only clears mProcessing; onGetProducts is not called on this path.
				mProcessing = false;
			}

		};

		productsController.index(params, resultHandler);

	}

	/**
	 * Builds a helper and starts setup asynchronously. If setup fails, the products are reported
	 * without Play flags. If it succeeds, SKU details are queried for every product identifier,
	 * each product is marked IABAvailable true or false, matched ones get their SkuDetails, and
	 * then the list is reported.
	 */
	protected void checkPlayProducts() {

		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		try {
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {

				// Set before the result is checked, so it is true whether setup succeeded or not.
				checkoutReady = true;

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					MIUtils.log("HUSpine", "Problem setting up In-app Billing: "
							+ result);

					mHelper = null;
					miPaymentListener.onGetProducts(cleanProducts());
				} else {
					// Hooray, IAB is fully set up. Now, let's get an inventory
					// of stuff we own.
					MIUtils.log("HUSpine", "alert, IAB is fully set up: "
							+ result);

					IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

						public void onQueryInventoryFinished(IabResult result,
								Inventory inventory) {

							if (result.isFailure()) {
								// inventory query failed
								Log.e("HUSpine Iab", result.getMessage());
							} else {

								for (Map product : mProducts) {
									String productIdentifier = (String) product
											.get("identifier");
									if (productIdentifier != null
											&& (inventory
													.hasDetails(productIdentifier))) {

										SkuDetails details = inventory
												.getSkuDetails(productIdentifier);
										playProducts.add(details);
										product.put("SkuDetails", details);
										product.put("IABAvailable", new Boolean(
												true));
									} else {
										product.put("IABAvailable", new Boolean(
												false));
									}
								}

								mProcessing = false;

								miPaymentListener
										.onGetProducts(cleanProducts());
							}

						}

					};

					// Null identifiers are left out; the helper returns in-app SKU details only
					// for SKUs named in this list.
					List<String> additionalSkuList = new ArrayList<String>();

					for (Map map : mProducts) {

						String identifier = (String) map.get("identifier");

						if (identifier != null) {
							additionalSkuList.add(identifier);
						}

					}

					mHelper.queryInventoryAsync(true, additionalSkuList,
							mQueryFinishedListener);
				}
			}

		});
		} catch (Exception ex) {
			// A setup call that throws is handled like a failed setup: no helper, products
			// reported without Play flags.
			mHelper = null;
			checkoutReady = true;
			miPaymentListener.onGetProducts(cleanProducts());
			ex.printStackTrace();
		}
	}

	public void launchCheckout(String identifier, Activity delegate) {
		// Stored first because the selector, the Play purchase and the web view are all launched
		// from it.
		this.delegate = delegate;

		preparePurchaseFlow(identifier);
	}

	/**
	 * Matches ignoring case and takes the first match; the caller's spelling is kept, so "gem_10"
	 * matching "GEM_10" stores "gem_10". An unknown identifier reports 404 and changes no other
	 * state.
	 */
	public void preparePurchaseFlow(String productIdentifier) {

		mProcessingIdentifier = null;
		Iterator iterator = mProducts.iterator();

		while (iterator.hasNext()) {
			Map<String, Object> product = (Map<String, Object>) iterator.next();

			String pIdentifier = (String) product.get("identifier");

			if (pIdentifier != null
					&& pIdentifier.equalsIgnoreCase(productIdentifier)) {
				mProcessingIdentifier = productIdentifier;
				mProcessingProduct = product;
				break;
			}

		}

		if (mProcessingIdentifier == null) {
			miPaymentListener.onFailure(null, new HUError(404,
					"Invalid product identifier"));
		} else {

			mProcessing = true;

			String channelIdentifier = (String) mProcessingProduct
					.get("channel_identifier");

			// A product pinned to a channel other than DEFAULT may only use that channel, found by
			// identifier ignoring case; if none matches, an alert is shown and 500 reported.
			if (!channelIdentifier.equals("DEFAULT")) {
				Iterator channelsIterator = mChannels.iterator();
				boolean found = false;
				while (channelsIterator.hasNext()) {
					Map<String, Object> channel = (Map<String, Object>) channelsIterator
							.next();

					String identifier = (String) channel.get("identifier");

					if (identifier.equalsIgnoreCase(channelIdentifier)) {
						mChannel = (HashMap<String, Object>) channel;
						found = true;
						break;
					}

				}
				if (found) {
					presentPurchaseFlow();
				} else {
					mChannel = null;

					String alert = MIUtils.translateMessage("Alert");
					String msg = MIUtils
							.translateMessage("No available billing service for this product");
					String btn = MIUtils.translateMessage("OK");

					new AlertDialog.Builder(mActivity)
							.setTitle(alert)
							.setMessage(msg)
							.setIcon(
									MIUtils.getResourceIdByName(
											MIStorage.sharedManager().context
													.getPackageName(),
											"drawable",
											"mispine_icon_default_small"))
							.setNegativeButton(btn, null).show();

					mProcessing = false;
					miPaymentListener.onFailure(null, new HUError(500,
							"No available billing service for this product"));
				}

			} else {
				// For DEFAULT products the choices are every listed channel, with GOOGLEPLAY kept
				// only when the product has IABAvailable true; a product never checked against
				// Play has no such key and counts as not available.
				List choices = new ArrayList();

				boolean canPlay = false;

				if (mProcessingProduct.containsKey("IABAvailable")) {
					Boolean play = (Boolean) mProcessingProduct
							.get("IABAvailable");
					canPlay = play.booleanValue();
				}

				Iterator channelsIterator = mChannels.iterator();

				while (channelsIterator.hasNext()) {
					Map<String, Object> channel = (Map<String, Object>) channelsIterator
							.next();

					String identifier = (String) channel.get("identifier");

					// Every channel map must hold a Boolean "listing" entry.
					boolean listing = ((Boolean) channel.get("listing"))
							.booleanValue();

					// Adds a drawable id named from the lowercased identifier, e.g. "GOOGLEPLAY"
					// gives "mispine_icon_googleplay", for the selector to show.
					channel.put(
							"image",
							MIUtils.getResourceIdByName(
									mActivity.getPackageName(), "drawable",
									"mispine_icon_"
											+ identifier.toLowerCase()));

					if (listing) {
						if (identifier
								.equalsIgnoreCase("GOOGLEPLAY")) {
							if (canPlay)
								choices.add(channel);
						} else {
							choices.add(channel);
						}
					}

				} // end while

				// Example: GOOGLEPLAY and one other channel listed, product with IABAvailable
				// false, leaves one choice, which is used directly without the selector.
				switch (choices.size()) {
				case 0:
					mChannel = null;

					miPaymentListener.onFailure(null, new HUError(500,
							"No available billing service for this product"));

					String alert = MIUtils.translateMessage("Alert");
					String msg = MIUtils
							.translateMessage("No available billing service for this product");
					String btn = MIUtils.translateMessage("OK");

					new AlertDialog.Builder(mActivity)
							.setTitle(alert)
							.setMessage(msg)
							.setIcon(
									MIUtils.getResourceIdByName(
											MIStorage.sharedManager().context
													.getPackageName(),
											"drawable",
											"mispine_icon_default_small"))
							.setNegativeButton(btn, null).show();

					mProcessing = false;
					break;
				case 1:
					mChannel = (HashMap<String, Object>) choices.get(0);
					presentPurchaseFlow();
					break;
				default:
					showSelector(choices);
				}
			}

		}
	}

	/**
	 * Channels travel in a HashMap extra, so every value in them must be serializable; mChoices
	 * keeps the same list so the returned index can be resolved.
	 */
	public void showSelector(List choices) {
		mChoices = choices;
		Intent intent = new Intent(delegate, MISelectorActivity.class);
		HashMap<String, Object> dataSource = new HashMap<String, Object>();

		dataSource.put("dataSource", choices);

		intent.putExtra("dataSource", dataSource);

		if (intent != null) {
			delegate.startActivityForResult(intent, 18964);
		}
	}

	/**
	 * Sends the channel, one product with count 1, Play's local price and currency when SkuDetails
	 * is known, and the stored "info" map or an empty one.
	 */
	protected void presentPurchaseFlow() {
		// create the deal on the server, then hand off to the channel's flow
		Map params = new HashMap();

		params.put("channel", mChannel);

		HashMap product = new HashMap();
		product.put("product_id", mProcessingProduct.get("id"));
		product.put("count", new Integer(1));

		if (mProcessingProduct.containsKey("SkuDetails")) {
			SkuDetails details = (SkuDetails) mProcessingProduct
					.get("SkuDetails");
			String localPrice = details.getPrice();
			if (localPrice != null)
				product.put("local_price", localPrice);

			String currency = details.getCurrency();
			if (currency != null)
				product.put("local_currency", currency);
		}

		ArrayList products = new ArrayList();
		products.add(product);

		params.put("products", products);

		Map info = null;

		if (MIStorage.sharedManager().data.containsKey("info")) {
			info = (Map) MIStorage.sharedManager().data.get("info");
		} else {
			info = new HashMap();
		}

		params.put("info", info);

		MIResultHandler resultHandler = new MIResultHandler() {

			public void onSuccess(HashMap result, Throwable error) {
				Integer c = (Integer) result.get("c");
				if (c.intValue() == 400) {
					mProcessing = false;
					miPaymentListener.onFailure(null, new HUError(403,
							"Not authorized"));

					HUSpine.askPrivilege(mActivity, null);
				} else {

					// Stored before routing, since the Play and web flows and updateViewWithStatus
					// read it.
					mIds = (HashMap<String, Object>) result.get("d");

					String channel = "";

					if (mChannel.containsKey("identifier")) {
						channel = (String) mChannel.get("identifier");
					}

					// Routing here compares identifiers exactly, unlike the case-insensitive
					// matching in preparePurchaseFlow.
					if (channel.equals("GOOGLEPLAY")) {
						// Concatenation turns the "did" value into text; a missing one becomes
						// "null".
						presentPlayPurchaseFlow(mIds.get("did") + "");
					} else if (channel.equals("DEFAULT")
							|| channel.equals("PAYPAL")
							|| channel.equals("MYCARD")) {
						presentWebPurchaseFlow(mIds);
					} else {

						String alert = MIUtils.translateMessage("Alert");
						String msg = MIUtils
								.translateMessage("This channel is not implemented yet in this version of app");
						String btn = MIUtils.translateMessage("OK");

						// For an unhandled channel only the alert is shown; the listener is not
						// called and mProcessing stays true.
						new AlertDialog.Builder(mActivity)
								.setTitle(alert)
								.setMessage(msg)
								.setIcon(
										MIUtils.getResourceIdByName(
												MIStorage.sharedManager().context
														.getPackageName(),
												"drawable",
												"mispine_icon_default_small"))
								.setNegativeButton(btn, null).show();
					}

				}
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				mProcessing = false;
				miPaymentListener.onFailure(null, new HUError(500,
						"Server failure"));
			}

		};

		mDealsController.create(params, resultHandler);
	}

	/**
	 * Reuses a helper whose setup is done; otherwise builds a new one, sets it up, refreshes the
	 * Play flags from a new inventory query and only then launches the purchase. The payload is a
	 * fixed prefix followed by the deal id.
	 */
	protected void presentPlayPurchaseFlow(final String payload) {

		MIMenuViewController.sharedManager().showProgress();

		if (mHelper == null || !mHelper.mSetupDone) {
			mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);

			try {
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					public void onIabSetupFinished(IabResult result) {

						checkoutReady = true;

						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							MIUtils.log("HUSpine",
									"Problem setting up In-app Billing: "
											+ result);

							mHelper = null;

							// Setup failure here reports the product list through onGetProducts
							// rather than onFailure.
							miPaymentListener.onGetProducts(cleanProducts());

						} else {
							// Hooray, IAB is fully set up. Now, let's get an
							// inventory
							// of stuff we own.
							MIUtils.log("HUSpine",
									"alert, IAB is fully set up: " + result);

							IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

								public void onQueryInventoryFinished(
										IabResult result, Inventory inventory) {

									if (result.isFailure()) {
										// inventory query failed
										Log.e("HUSpine Iab", result.getMessage());
									} else {

										for (Map product : mProducts) {
											String productIdentifier = (String) product
													.get("identifier");
											if (productIdentifier != null
													&& (inventory
															.hasDetails(productIdentifier))) {

												SkuDetails details = inventory
														.getSkuDetails(productIdentifier);
												playProducts.add(details);
												product.put("SkuDetails",
														details);
												product.put(
														"IABAvailable",
														new Boolean(true));
											} else {
												product.put(
														"IABAvailable",
														new Boolean(false));
											}
										}

										// Launched from delegate under request code 1989; the
										// result reaches the helper only if onActivityResult
										// forwards it.
										mHelper.launchPurchaseFlow(delegate,
												mProcessingIdentifier,
												1989,
												mPurchaseFinishedListener,
												"bGoa+V7g/TapRay+JTFn4uQZbPiQJo4pf9RzJ+"
														+ payload);

									}

								}

							};

							List<String> additionalSkuList = new ArrayList<String>();

							for (Map map : mProducts) {

								String identifier = (String) map
										.get("identifier");

								if (identifier != null) {
									additionalSkuList.add(identifier);
								}

							}

							mHelper.queryInventoryAsync(true,
									additionalSkuList, mQueryFinishedListener);
						}
					}

				});
			} catch (Exception ex) {
				mHelper = null;
				checkoutReady = true;
				miPaymentListener.onGetProducts(cleanProducts());
				ex.printStackTrace();
			}
		} else {
			if (mHelper != null) {
				// Clears the helper's in-progress flag so launchPurchaseFlow is not refused over
				// an earlier async call left open.
				mHelper.flagEndAsync();
			}
			mHelper.launchPurchaseFlow(delegate, mProcessingIdentifier,
					1989, mPurchaseFinishedListener,
					"bGoa+V7g/TapRay+JTFn4uQZbPiQJo4pf9RzJ+" + payload);
		}
	}

	/**
	 * Asks the server for a payment page for the chosen channel and opens it in MIWebViewActivity
	 * under request code 8964; the outcome returns through onActivityResult.
	 */
	protected void presentWebPurchaseFlow(HashMap<String, Object> ids) {

		MIMenuViewController.sharedManager().showProgress();

		MIResultHandler webHandler = new MIResultHandler() {

			public void onSuccess(HashMap result, Throwable error) {
				Integer c = (Integer) result.get("c");
				if (c == 400) {

					mProcessing = false;
					miPaymentListener.onFailure(null, new HUError(403,
							"Not authorized"));

					HUSpine.askPrivilege(mActivity, null);
				} else {
					HashMap<String, Object> d = (HashMap<String, Object>) result
							.get("d");

					// Strictly below 299: "c" 200 with a "wv" URL opens the page, while "c" 299
					// takes the error branch.
					if (c < 299 && d.containsKey("wv")
							&& d.get("wv") != null) {

						String wv = (String) d.get("wv");
						Intent intent = new Intent(delegate
								.getApplicationContext(),
								MIWebViewActivity.class);
						intent.putExtra("url", wv);

						delegate.startActivityForResult(intent,
								8964);

					} else {

						// The server's "m" text, or a default, is shown after the progress is
						// hidden and the delegate is finished.
						String msg = (String) result.get("m");

						if (msg == null)
							msg = "Unknown error occurred";

						msg = MIUtils.translateMessage(msg);

						MIMenuViewController.sharedManager().hideProgress();

						delegate.finish();

						mProcessing = false;
						miPaymentListener.onFailure(null, new HUError(500, msg));

						String alert = MIUtils.translateMessage("Alert");

						String btn = MIUtils.translateMessage("OK");

						new AlertDialog.Builder(mActivity)
								.setTitle(alert)
								.setMessage(msg)
								.setIcon(
										MIUtils.getResourceIdByName(
												MIStorage.sharedManager().context
														.getPackageName(),
												"drawable",
												"mispine_icon_default_small"))
								.setNegativeButton(btn, null).show();

					}
				}
			}

			@Override
			public void onFailure(Object result, Throwable error) {
				MIMenuViewController.sharedManager().hideProgress();

				delegate.finish();

				mProcessing = false;
				miPaymentListener.onFailure(null, new HUError(500,
						error.getLocalizedMessage()));

			}

		};

		Map params = new HashMap();

		params.put("channel", mChannel);

		HashMap product = new HashMap();
		product.put("product_id", mProcessingProduct.get("id"));
		product.put("count", new Integer(1));

		ArrayList products = new ArrayList();
		products.add(product);

		params.put("products", products);
		// The ids from deal creation are sent so the server can tie the web payment to that deal.
		params.put("ids", ids);

		mDealsController.web((String) mChannel.get("identifier"), params,
				webHandler);

	}

	/**
	 * Builds the deal summary from mIds, mProcessingProduct and mChannel, so all three must be
	 * set; that holds only after presentPurchaseFlow's server reply. mProcessing is cleared at the
	 * end on both branches.
	 */
	protected void updateViewWithStatus(boolean success, int code) {
		MIUtils.log("HUSpine", "Should update UI now");

		MIMenuViewController.sharedManager().hideProgress();

		if (success) {
			HashMap deal = new HashMap();
			deal.put("oid", mIds.get("did"));
			deal.put("pc", mProcessingProduct.get("currency"));
			deal.put("pa", mProcessingProduct.get("price"));
			deal.put("pch", mChannel.get("identifier"));
			miPaymentListener.onSuccess(deal);
		} else {
			HashMap deal = new HashMap();
			deal.put("oid", mIds.get("did"));
			deal.put("pc", mProcessingProduct.get("currency"));
			deal.put("pa", mProcessingProduct.get("price"));
			deal.put("pch", mChannel.get("identifier"));

			miPaymentListener.onFailure(deal, new HUError(code, ""));
		}

		mProcessing = false;
	}

	/**
	 * Dispatches on the request codes this class launches with; others are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		boolean success = false;
		Integer index = -1;

		String msg = null;
		String title = null;
		String btn = null;
		int c = 0;

		switch (requestCode) {
		case 1989:
			MIUtils.log("HUSpine", "requestCode: "
					+ String.valueOf(requestCode) + " and resultCode: "
					+ String.valueOf(resultCode));

			// handleActivityResult returns false for a request it did not start, and that case is
			// reported as a failure with the activity's result code; when it returns true the
			// helper calls mPurchaseFinishedListener. With mHelper null this branch only logs.
			if (mHelper != null
					&& !mHelper.handleActivityResult(requestCode, resultCode,
							intent)) {

				if (resultCode == IabHelper.IABHELPER_USER_CANCELLED)
					resultCode = 405;

				updateViewWithStatus(false, resultCode);
			} else {
				MIUtils.log("HUSpine",
						"onActivityResult handled by IABUtil");
			}
			break;
		case 18964:
			success = intent.getBooleanExtra("success", false);
			index = intent.getIntExtra("index", -1);

			// Without a "code" extra, 201 is used, so a selector closed without extras reports
			// failure 201 "User cancelled".
			c = intent.getIntExtra("code", 201);

			if (success && index.intValue() >= 0) {
				// The index refers to mChoices as stored by showSelector.
				mChannel = (HashMap<String, Object>) mChoices.get(index);
				presentPurchaseFlow();
			} else {

				mProcessing = false;
				miPaymentListener.onFailure(null, new HUError(c,
						"User cancelled"));
			}
			break;
		case 8964:
			success = intent.getBooleanExtra("success", false);
			HashMap result = (HashMap) intent.getSerializableExtra("result");

			if (success && result != null) {

				Integer ci = (Integer) result.get("c");

				// c starts at 0, so a result without "c" counts as a failure below.
				if (ci != null)
					c = ci;

				btn = MIUtils.translateMessage("OK");

				msg = (String) result.get("m");

				// An empty message is chosen by code: c 200 gives "Payment succeeded!", c 0 gives
				// the failure text.
				if (msg == null || (msg != null && msg.length() == 0)) {

					if (c > 0 && c < 300) {
						msg = MIUtils.translateMessage("Payment succeeded!");
					} else {
						msg = MIUtils.translateMessage(
								"Payment failed! Please contact us");
					}

				}

				msg = MIUtils.translateMessage(msg);

				if (c > 0 && c < 300) {
					success = true;

					title = MIUtils.translateMessage("Congratulations");
				} else {
					success = false;

					title = MIUtils.translateMessage("Sorry");
				}

				HashMap data = (HashMap) result.get("d");

				if (data != null && data.size() > 0) {
					// Server-sent price and currency replace the product's values before
					// updateViewWithStatus reports them as "pa" and "pc".
					if (data.containsKey("price")) {
						String price = (String) data.get("price");
						mProcessingProduct.put("price", price);
					}
					if (data.containsKey("currency")) {
						String currency = (String) data.get("currency");
						mProcessingProduct.put("currency", currency);
					}
				}

				updateViewWithStatus(success, c);

				new AlertDialog.Builder(mActivity)
						.setTitle(title)
						.setMessage(msg)
						.setIcon(
								MIUtils.getResourceIdByName(
										MIStorage.sharedManager().context
												.getPackageName(), "drawable",
										"mispine_icon_default_small"))
						.setNegativeButton(btn, null).show();

			} else {
				// Without a result map the code extra decides, defaulting to 201, and success
				// keeps the value read from the intent.
				c = intent.getIntExtra("code", 201);
				updateViewWithStatus(success, c);
			}

			break;
		default:
			break;
		}
	}
}
