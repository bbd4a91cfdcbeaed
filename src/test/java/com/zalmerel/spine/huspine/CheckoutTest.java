/*
 * Runs product listing and checkout end to end. products() waits for the SDK's product list, and
 * checkout() starts the payment screen for an identifier. screenFor and handBack play the system's
 * part: they open each screen that the payment screen starts for a result and return that screen's
 * result to it. Outcomes land in results in the order the listener receives them, and result()
 * waits for the oldest and takes it.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CheckoutTest extends SdkTest {

	/**
	 * The JSON a web payment page posts: code 200 and the price and currency, which the order then
	 * reports as pa and pc.
	 */
	static final String PAGE_ANSWER = "{\"c\":200,\"m\":\"\",\"d\":{\"price\":\"0.99\",\"currency\":\"USD\"}}";

	final List<Object> results = new ArrayList<Object>();

	final HUCheckoutListener checkout = new HUCheckoutListener() {
		public void onSuccess(Map order) {
			results.add(order);
		}

		public void onFailure(Map order, HUError error) {
			results.add(error);
		}
	};

	@After
	public void unpaid() {
		// The paid answer is set through a static call, so each test ends back on unpaid.
		IabHelper.answerPaidForTests(false);
	}

	List products() throws Exception {
		final List<List> products = new ArrayList<List>();
		// The listener gets a whole list; only the first list received is returned.
		HUSpine.launchProducts(activity, products::add);
		waitFor(() -> !products.isEmpty());
		return products.get(0);
	}

	/** launchCheckout, then the payment screen that the SDK starts for it. */
	Activity checkout(String identifier) {
		HUSpine.launchCheckout(activity, identifier, checkout);
		idle();
		// Built from the intent that launchCheckout started, so the payment screen runs as the SDK
		// set it up.
		return Robolectric.buildActivity(MIPaymentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Waits until payment starts a screen of the type for a result, then opens it. */
	<T extends Activity> T screenFor(Activity payment, Class<T> type) throws Exception {
		ShadowActivity shadow = shadowOf(payment);
		// Polls with peek, which leaves the intent queued so that handBack can take it later.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null
				&& type.getName().equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		Intent intent = shadow.peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands what the screen set as its result back to the payment screen, as the system does. */
	void handBack(Activity payment, Activity screen) {
		// Takes the queued intent off the queue and delivers the screen's result code and data, as
		// onActivityResult would get them.
		ShadowActivity.IntentForResult started = shadowOf(payment).getNextStartedActivityForResult();
		shadowOf(payment).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The web payment page answers through window.android.anResult. */
	void payOnTheWebPage(Activity payment) throws Exception {
		MIWebViewActivity page = screenFor(payment, MIWebViewActivity.class);
		((MIWebViewActivity.MIJavaScript) shadowOf(page.webView).getJavascriptInterface("android")).anResult(PAGE_ANSWER);
		handBack(payment, page);
	}

	Object result() throws Exception {
		waitFor(() -> !results.isEmpty());
		// Removing the oldest lets a test read the outcomes of two checkouts in turn.
		return results.remove(0);
	}

	@Test
	public void productsComeCleanedWithTheirStoreAvailability() throws Exception {
		init();
		List<Map> products = products();
		assertEquals(3, products.size());
		Map first = products.get(0);
		assertEquals("gems.small", first.get("identifier"));
		assertEquals("PAYPAL", first.get("channel_identifier"));
		assertEquals("0.99", first.get("price"));
		// Listed products lose their id and gain IABAvailable, which is false for all three here.
		assertEquals(null, first.get("id"));
		for (Map product : products) {
			assertEquals(Boolean.FALSE, product.get("IABAvailable"));
		}
	}

	@Test
	public void webCheckoutSendsTheGlobalInfoHandsBackTheOrderThenAnUnknownProductFails() throws Exception {
		init();
		Map<String, String> info = new HashMap<String, String>();
		// The device id ties the logged info line to this device.
		info.put("server", "s-" + HUSpine.getDeviceID());
		HUSpine.setGlobalInfo(info);
		products();
		Activity payment = checkout("gems.small");
		payOnTheWebPage(payment);
		Map order = (Map) result();
		assertTrue(serverLog()
				.contains("\"info\":{\"server\":\"s-" + HUSpine.getDeviceID() + "\"}"));
		assertNotNull(order.get("oid"));
		assertEquals("USD", order.get("pc"));
		// Price and currency come from the page answer; the channel comes from the product.
		assertEquals("0.99", order.get("pa"));
		assertEquals("PAYPAL", order.get("pch"));

		checkout("no.such.product");
		HUError error = (HUError) result();
		// An identifier not among the products fails with code 404.
		assertEquals(404, error.code);
		assertEquals("Invalid product identifier", error.getMessage());
	}

	@Test
	public void onlyTheOpenedOriginAnswersAndAnAnswerThatIsNotJsonAlertsThenFails() throws Exception {
		init();
		products();
		Activity payment = checkout("gems.small");
		MIWebViewActivity page = screenFor(payment, MIWebViewActivity.class);
		MIWebViewActivity.MIJavaScript bridge = (MIWebViewActivity.MIJavaScript) shadowOf(page.webView).getJavascriptInterface("android");
		String opened = shadowOf(page.webView).getLastLoadedUrl();
		shadowOf(page.webView).performSuccessfulPageLoadClientCallbacks();
		// Once the opened page has loaded, the view moves to another origin, and an answer from
		// there leaves the screen open.
		page.webView.loadUrl("https://elsewhere.example/pay.html");
		idle();
		bridge.anResult(PAGE_ANSWER);
		assertFalse(page.isFinishing());

		page.webView.loadUrl(opened);
		idle();
		// Called from another thread, as a WebView calls its JavaScript interface; the body is not
		// JSON.
		Executors.newSingleThreadExecutor().submit(() -> bridge.anResult("Internal error")).get();
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Payment failed! Please contact us", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
		// The screen stays open until the alert is dismissed, then finishes, and the checkout
		// fails with 504.
		assertFalse(page.isFinishing());
		alert.dismiss();
		idle();
		assertTrue(page.isFinishing());
		handBack(payment, page);
		assertEquals(504, ((HUError) result()).code);
	}

	@Test
	public void aRecreatedPaymentScreenGoesOnWithItsCheckout() throws Exception {
		init();
		products();
		HUSpine.launchCheckout(activity, "gems.big", checkout);
		idle();
		ActivityController<MIPaymentActivity> payment = Robolectric.buildActivity(MIPaymentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		MISelectorActivity selector = screenFor(payment.get(), MISelectorActivity.class);
		Intent started = shadowOf(payment.get()).getNextStartedActivityForResult().intent;
		// Drains every queued started intent, so that the check after recreate sees only what the
		// new instance starts.
		while (shadowOf(payment.get()).getNextStartedActivityForResult() != null) {
		}
		payment.recreate();
		// The recreated screen does not start the selector again.
		assertNull(shadowOf(payment.get()).getNextStartedActivityForResult());
		ListView channels = selector.mListView;
		channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
		// The selector's result goes to the recreated instance, which still knows its checkout and
		// goes on to the web page.
		shadowOf(payment.get()).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		payOnTheWebPage(payment.get());
		assertEquals("MYCARD", ((Map) result()).get("pch"));
	}

	@Test
	public void googlePlayAnswersUnpaidUnlessATestPays() throws Exception {
		init();
		products();
		checkout("gems.play");
		// Without a test payment, the Google Play route answers 405.
		assertEquals(405, ((HUError) result()).code);

		IabHelper.answerPaidForTests(true);
		checkout("gems.play");
		Map order = (Map) result();
		assertEquals("GOOGLEPLAY", order.get("pch"));
		assertEquals("2.99", order.get("pa"));
	}

	@Test
	public void theSelectorChargesTheChannelTappedAndCancelFails() throws Exception {
		init();
		products();
		Activity payment = checkout("gems.big");
		MISelectorActivity selector = screenFor(payment, MISelectorActivity.class);
		ListView channels = selector.mListView;
		// gems.big offers two channels with PAYPAL first, so tapping row 1 charges MYCARD.
		assertEquals(2, channels.getAdapter().getCount());
		assertEquals("PAYPAL", ((Map) channels.getAdapter().getItem(0)).get("identifier"));
		channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
		handBack(payment, selector);
		payOnTheWebPage(payment);
		assertEquals("MYCARD", ((Map) result()).get("pch"));

		payment = checkout("gems.big");
		selector = screenFor(payment, MISelectorActivity.class);
		// The left button cancels, giving 405 and "User cancelled".
		selector.leftButton.performClick();
		handBack(payment, selector);
		HUError cancelled = (HUError) result();
		assertEquals(405, cancelled.code);
		assertEquals("User cancelled", cancelled.getMessage());
	}

	@Test
	public void theProductsScreenHandsResultsToTheGamesListeners() throws Exception {
		init();
		final List<List> gameProducts = new ArrayList<List>();
		// Both the game's products listener and its checkout listener go to the products screen.
		HUSpine.launchHUProducts(activity, gameProducts::add, checkout);
		idle();
		MIProductsActivity screen = Robolectric.buildActivity(MIProductsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> !gameProducts.isEmpty());
		assertEquals(3, gameProducts.get(0).size());

		ListView list = (ListView) screen.findViewById(id("mispine_list"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		// The tap starts the payment screen from the products screen, not from the game's
		// activity.
		Activity payment = Robolectric.buildActivity(MIPaymentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		payOnTheWebPage(payment);
		assertEquals("PAYPAL", ((Map) result()).get("pch"));
	}
}
