/*
 * Each test starts MainActivity, finds a page through a view id that only that page has, picks a
 * spinner position, and clicks boxes and Save. It then reads the preference file the page wrote
 * and where the pager moved. Static page flags and the wifiFrag file are set by hand to give a
 * page a known starting state.
 */
package com.tortevex.autoffmanagerf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tortevex.autoffmanagerf.R;
import com.tortevex.autoffmanagerf.service.AutoOffManagerService;
import com.tortevex.autoffmanagerf.service.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The three schedule pages as MainActivity shows them: pick, tick, Save. */
@RunWith(RobolectricTestRunner.class)
public class SchedulePagesTest {

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the posted work that attaches the pager's fragments, so their views can be
		// found.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The page that holds the given view, so that ids that two pages share are told apart. */
	private static View page(MainActivity activity, int uniqueId) {
		// Holds only while that view sits directly in the page's root layout.
		return (View) activity.findViewById(uniqueId).getParent();
	}

	private static void pick(View page, int spinnerId, int position) {
		((Spinner) page.findViewById(spinnerId)).setSelection(position);
		// Idled so that a selection callback posted to the main looper has run before the next
		// click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiPageSavesItsPicksAndShowsThemAgain() {
		MainActivity activity = start();
		View page = page(activity, R.id.check3);
		// Position 3 is expected to save hour 01 with minute 30 and AM.
		pick(page, R.id.spinner2, 3);
		page.findViewById(R.id.check3).performClick();
		page.findViewById(R.id.checkbx).performClick();
		page.findViewById(R.id.button1).performClick();

		SharedPreferences wifi = Device.file("wifi");
		assertEquals("01", wifi.getString("wifiHour", null));
		assertEquals("30", wifi.getString("wifiMinute", null));
		assertEquals("AM", wifi.getString("wifiMeridian", null));
		assertTrue(wifi.getBoolean("wifiScreen", false));
		assertTrue(wifi.getBoolean("wifiAuto", false));
		// Save moved the pager from the Wi-Fi page to the data page.
		assertEquals(1, MainActivity.viewPager.getCurrentItem());

		// A second activity must restore the saved spinner position and both boxes.
		View again = page(start(), R.id.check3);
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinner2)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.check3)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbx)).isChecked());

		// A new process starts with the page flags false; Save keeps what the boxes show.
		WifiFragment.screenOff = WifiFragment.autoMinOff = false;
		page(start(), R.id.check3).findViewById(R.id.button1).performClick();
		assertTrue(wifi.getBoolean("wifiScreen", false));
		assertTrue(wifi.getBoolean("wifiAuto", false));
	}

	@Test
	public void dataPageSavesToTheDataFileAndPagesOn() {
		Device.file("wifiFrag").edit().putBoolean("datacheck", true).commit();
		DataFragment.screenOff = false;
		MainActivity activity = start();
		View page = page(activity, R.id.checkbx1);
		// Position 13 is expected to save hour 06 with minute 30.
		pick(page, R.id.spinner1, 13);
		page.findViewById(R.id.checkbx1).performClick();
		page.findViewById(R.id.button_bt).performClick();

		SharedPreferences data = Device.file("data");
		assertEquals("06", data.getString("dtHour", null));
		assertEquals("30", data.getString("dtMinute", null));
		assertTrue(data.getBoolean("dtAutoOff", false));
		assertTrue(data.getBoolean("dtScreen", false));
		assertEquals(2, MainActivity.viewPager.getCurrentItem());
	}

	@Test
	public void bluetoothPageSavesAndStartsTheManagerServiceAfterThePageIsGone() throws Exception {
		Device.file("wifiFrag").edit().putBoolean("btoothcheck1", true).commit();
		BlueToothFragment.autoBtOff = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Bluetooth is page 2; the idle lets the pager build it before its views are looked up.
		MainActivity.viewPager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View page = page(activity, R.id.check2);
		// Position 4 on this page is expected to save 02:00.
		pick(page, R.id.spinner1, 4);
		page.findViewById(R.id.check2).performClick();
		page.findViewById(R.id.button_bt).performClick();

		SharedPreferences bluetooth = Device.file("bluetooth");
		assertEquals("02", bluetooth.getString("btHour", null));
		assertEquals("00", bluetooth.getString("btMinute", null));
		assertTrue(bluetooth.getBoolean("btScreen", false));
		assertTrue(bluetooth.getBoolean("btAutoOff", false));

		Intent started = Device.nextStart();
		assertEquals(AutoOffManagerService.class.getName(), started.getComponent().getClassName());
		// A second queued start is discarded.
		Device.nextStart();
		controller.destroy();
		// Drains any starts still queued, so the one taken next comes after the activity is
		// destroyed.
		while (shadowOf(activity.getApplication()).getNextStartedService() != null)
			;
		started = Device.nextStart();
		// Cancelled before the assertion, so the fragment's ticking task ends even if the check
		// fails.
		BlueToothFragment.sFuture.cancel(true);
		assertEquals(AutoOffManagerService.class.getName(), started.getComponent().getClassName());
	}
}
