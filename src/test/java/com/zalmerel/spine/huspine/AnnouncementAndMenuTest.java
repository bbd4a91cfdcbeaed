/*
 * Drives the SDK's announcement screens and floating menu through Robolectric. Announcements are
 * checked one screen at a time by taking each activity that the game's activity started. The menu
 * is checked by clicking its control and items and inspecting the dialog or activity each one
 * opens.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AnnouncementAndMenuTest extends SdkTest {

	MIAnnouncementActivity nextAnnouncement() {
		idle();
		// Consumes the next started intent, so each call sees one new screen; null means no
		// announcement was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		assertEquals(MIAnnouncementActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MIAnnouncementActivity.class, intent).setup().get();
	}

	@Test
	public void announcementsShowOneAfterAnother() throws Exception {
		init();
		HUSpine.launchAnnoucement(activity);
		MIAnnouncementActivity first = nextAnnouncement();
		assertTrue(first.originUrl.endsWith("/announce/1.html"));
		// Closing the first screen is what starts the second.
		first.closeButton.performClick();
		MIAnnouncementActivity second = nextAnnouncement();
		assertTrue(second.originUrl.endsWith("/announce/2.html"));
		second.closeButton.performClick();
		assertNull(nextAnnouncement());
	}

	@Test
	public void notTodayKeepsTheRestAwayForTheDay() throws Exception {
		init();
		HUSpine.launchAnnoucement(activity);
		MIAnnouncementActivity first = nextAnnouncement();
		// Ticking the box before closing stops the second screen and also any new launch for now.
		first.noAnnouceCB.performClick();
		first.closeButton.performClick();
		assertNull(nextAnnouncement());
		HUSpine.launchAnnoucement(activity);
		assertNull(nextAnnouncement());

		((CheckBox) first.noAnnouceCB).performClick();
		HUSpine.launchAnnoucement(activity);
		assertNotNull(nextAnnouncement());
	}

	@Test
	public void theMenuUnfoldsItsItemsThatOpenUsersAndDeals() throws Exception {
		init();
		RelativeLayout menu = HUSpine.getSpineMenu(activity);
		// Child 0 is the menu control; child 1 is the row of items, which starts hidden.
		ViewGroup items = (ViewGroup) menu.getChildAt(1);
		assertEquals(3, items.getChildCount());
		assertEquals(View.GONE, items.getVisibility());
		menu.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, items.getVisibility());

		// Item 0 folds the row and opens the users dialog; item 2 starts the web view activity at
		// the landing URL.
		items.getChildAt(0).performClick();
		assertEquals(View.GONE, items.getVisibility());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(id("mispine_email")));

		items.getChildAt(2).performClick();
		Intent deals = shadowOf(activity).getNextStartedActivity();
		assertEquals(MIWebViewActivity.class.getName(), deals.getComponent().getClassName());
		assertEquals("http://wifi.example:8080/landing/", deals.getStringExtra("url"));
	}
}
