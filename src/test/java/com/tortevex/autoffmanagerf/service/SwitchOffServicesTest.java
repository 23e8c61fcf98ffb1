/*
 * Tests the switch-off jobs under Robolectric. Each test sets radio and network state through
 * Device, saves schedules or builds start intents carrying saved minutes, and moves the clock with
 * showTime. It then drives AutoOffManagerService, AutoOffService, ScreenOffService or
 * ScreenOnOffReceiver. The checks cover radio state, the service preference file, which static
 * checker futures were cancelled and which services started or stopped. Every test runs in an
 * Arabic locale, and the clock and locale are put back after each.
 */
package com.tortevex.autoffmanagerf.service;

import static com.tortevex.autoffmanagerf.service.Device.bluetooth;
import static com.tortevex.autoffmanagerf.service.Device.file;
import static com.tortevex.autoffmanagerf.service.Device.nextStart;
import static com.tortevex.autoffmanagerf.service.Device.radios;
import static com.tortevex.autoffmanagerf.service.Device.showTime;
import static com.tortevex.autoffmanagerf.service.Device.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tortevex.autoffmanagerf.receivers.ScreenOnOffReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The switch-off jobs, with the services and the receiver started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SwitchOffServicesTest {

	/** The device speaks Arabic (Egypt): its clock shows other digits and other AM/PM words. */
	@Before
	public void arabicDevice() {
		Locale.setDefault(new Locale("ar", "EG"));
	}

	@After
	public void cancelTicksAndRestoreClock() {
		// The checker futures are static, so a task left scheduled would keep its thread running
		// after the test; null means that checker was never armed.
		for (Future<?> f : new Future<?>[] {AutoOffManagerService.wifi_sFuture, AutoOffManagerService.data_sFuture,
				AutoOffManagerService.blueTooth_sFuture, ScreenOnOffReceiver.sFuture})
			if (f != null)
				f.cancel(true);
		TimeZone.setDefault(Device.ZONE);
		Locale.setDefault(Locale.US);
	}

	/**
	 * Gives a live future whose empty task first runs after an hour, so a test can see whether the
	 * code under test cancels it.
	 */
	private static Future<?> ticking() {
		return Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> { }, 1, 1, TimeUnit.HOURS);
	}

	private static void noMobileRadio() {
		// A null network info for TYPE_MOBILE leaves the connectivity shadow with no mobile
		// network.
		shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	private static void saveTime(String file, String prefix, String hour) {
		// commit writes before returning, so the next start reads the new time; for example, hour
		// 02 saves 02:30 AM.
		file(file).edit().putString(prefix + "Hour", hour).putString(prefix + "Minute", "30")
				.putString(prefix + "Meridian", "AM").commit();
	}

	@Test
	public void fixedTimeSwitchesWifiAndBluetoothOffAtTheSavedTimeOnly() throws Exception {
		radios(true, true, true);
		noMobileRadio();
		saveTime("wifi", "wifi", "02");
		saveTime("bluetooth", "bt", "02");
		// The saved times are 02:30 AM and the clock shows 01:30, so the first start must leave
		// both radios on.
		showTime(1, 30);
		ServiceController<AutoOffManagerService> manager = Robolectric.buildService(AutoOffManagerService.class).create();
		manager.startCommand(0, 1);
		assertTrue(wifi().isWifiEnabled());
		assertTrue(bluetooth().isEnabled());

		// Moving the saved times to 01:30 AM, the shown time, makes the next start of the same
		// service switch Wi-Fi and Bluetooth off.
		saveTime("wifi", "wifi", "01");
		saveTime("bluetooth", "bt", "01");
		saveTime("data", "dt", "01");
		manager.startCommand(0, 2);
		assertFalse(wifi().isWifiEnabled());
		assertFalse(bluetooth().isEnabled());
	}

	@Test
	public void idleWifiArmsOneCheckerWithItsMinuteAndConnectedWifiNone() throws Exception {
		file("wifi").edit().putBoolean("wifiAuto", true).commit();
		radios(true, true, false);
		noMobileRadio();
		ServiceController<AutoOffManagerService> manager = Robolectric.buildService(AutoOffManagerService.class).create();
		manager.startCommand(0, 1);
		assertTrue(file("service").getBoolean("wmin", true));

		radios(true, false, false);
		showTime(3, 45);
		manager.startCommand(0, 2);
		// Once Wi-Fi is on but not connected, wmin turns false and a checker is armed that starts
		// AutoOffService with the shown minute, 45 at 03:45.
		assertFalse(file("service").getBoolean("wmin", true));
		Intent tick = nextStart();
		assertEquals(AutoOffService.class.getName(), tick.getComponent().getClassName());
		assertEquals("45", tick.getStringExtra("auto_wf_time"));
		assertTrue(tick.getBooleanExtra("wf_flag", false));

		// Bluetooth on, with no Bluetooth network, on a device without a mobile radio.
		AutoOffManagerService.wifi_sFuture.cancel(true);
		file("bluetooth").edit().putBoolean("btAutoOff", true).commit();
		file("data").edit().putBoolean("dtAutoOff", true).commit();
		radios(true, false, true);
		manager.startCommand(0, 3);
		assertFalse(file("service").getBoolean("bmin", true));
		// Starts queued earlier, such as the Wi-Fi checker's ticks before its cancel, come first,
		// so intents are skipped until one carries a Bluetooth minute.
		do
			tick = nextStart();
		while (!tick.hasExtra("auto_bt_time"));
		assertEquals("45", tick.getStringExtra("auto_bt_time"));
		assertTrue(tick.getBooleanExtra("bt_flag", false));
	}

	@Test
	public void idleRadioGoesOffTwoMinutesAfterArmingAndItsCheckerStops() throws Exception {
		radios(true, false, true);
		// Live futures are planted so the test can see which checker the service cancels.
		AutoOffManagerService.wifi_sFuture = ticking();
		AutoOffManagerService.blueTooth_sFuture = ticking();
		showTime(1, 30);
		ServiceController<AutoOffService> idle = Robolectric.buildService(AutoOffService.class).create();
		// Saved minute 30 at 01:30 means no time has passed, so Wi-Fi stays on.
		idle.withIntent(new Intent().putExtra("wf_flag", true).putExtra("auto_wf_time", "30")).startCommand(0, 1);
		assertTrue(wifi().isWifiEnabled());

		// Saved minute 28 is two minutes before 01:30. Wi-Fi goes off, wmin is set and the Wi-Fi
		// checker is cancelled, while Bluetooth, which has no flag in this intent, is left on.
		idle.withIntent(new Intent().putExtra("wf_flag", true).putExtra("auto_wf_time", "28")).startCommand(0, 2);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(file("service").getBoolean("wmin", false));
		assertTrue(AutoOffManagerService.wifi_sFuture.isCancelled());
		assertTrue(bluetooth().isEnabled());

		idle.withIntent(new Intent().putExtra("bt_flag", true).putExtra("auto_bt_time", "28")).startCommand(0, 3);
		assertFalse(bluetooth().isEnabled());
		assertTrue(AutoOffManagerService.blueTooth_sFuture.isCancelled());
	}

	@Test
	public void idleCheckerWrapsPastTheHourAndStopsOnceEveryRadioIsFlagged() throws Exception {
		radios(true, false, true);
		AutoOffManagerService.blueTooth_sFuture = ticking();
		AutoOffManagerService.wifi_sFuture = ticking();
		// At 02:00 a saved minute of 58 lies two minutes back across the hour, for all three
		// flagged radios at once.
		showTime(2, 0);
		Robolectric.buildService(AutoOffService.class).create()
				.withIntent(new Intent().putExtra("bt_flag", true).putExtra("auto_bt_time", "58")
						.putExtra("wf_flag", true).putExtra("auto_wf_time", "58")
						.putExtra("dt_flag", true).putExtra("auto_dt_time", "58"))
				.startCommand(0, 1);
		assertFalse(bluetooth().isEnabled());
		assertFalse(wifi().isWifiEnabled());
		assertTrue(file("service").getBoolean("bmin", false));
		assertTrue(AutoOffManagerService.blueTooth_sFuture.isCancelled());
		assertTrue(AutoOffManagerService.wifi_sFuture.isCancelled());
		assertEquals(AutoOffService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void screenOffTicksUntilTheScreenComesOn() throws Exception {
		file("wifi").edit().putBoolean("wifiScreen", true).commit();
		showTime(4, 12);
		// The test relies on creating the manager to register ScreenOnOffReceiver for the screen
		// broadcasts sent below.
		Robolectric.buildService(AutoOffManagerService.class).create();
		// Registered while the screen is off, so screen-on comes first.
		ScreenOnOffReceiver.sFuture = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Broadcasts are delivered through the main looper, so it is idled after each one.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the queue leaves only the starts caused by the screen-off broadcast for
		// nextStart to find.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		// Threads alive now are noted so that the ones the screen-off broadcast creates can be
		// picked out later.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent tick = nextStart();
		assertEquals(ScreenOffService.class.getName(), tick.getComponent().getClassName());
		// The tick carries the shown minute, 12 at 04:12, and a false screen state.
		assertEquals("12", tick.getStringExtra("screen_time"));
		assertFalse(tick.getBooleanExtra("screen_state", true));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScreenOnOffReceiver.sFuture.isCancelled());
		assertEquals(ScreenOffService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// Executor threads from the default thread factory are named pool-N-thread-M; each new one
		// must end within two seconds after screen-on.
		for (Thread ticker : Thread.getAllStackTraces().keySet())
			if (!before.contains(ticker) && ticker.getName().startsWith("pool-")) {
				ticker.join(2000);
				assertFalse(ticker.isAlive());
			}
	}

	@Test
	public void screenOffServiceSwitchesOneRadioPerStartAtItsTarget() throws Exception {
		radios(true, false, true);
		// With mobile data disconnected, Wi-Fi and Bluetooth are the only radios on.
		Device.connected(ConnectivityManager.TYPE_MOBILE, false);
		ScreenOnOffReceiver.sFuture = ticking();
		showTime(1, 30);
		ServiceController<ScreenOffService> screen = Robolectric.buildService(ScreenOffService.class).create();
		Intent screenOn = new Intent().putExtra("screen_time", "20").putExtra("screen_state", true);
		// Ten minutes have passed since the saved minute 20, but a true screen state keeps every
		// radio on.
		screen.withIntent(screenOn).startCommand(0, 1);
		assertTrue(wifi().isWifiEnabled());

		Intent screenOff = new Intent().putExtra("screen_time", "20").putExtra("screen_state", false);
		// With the screen off, each start switches one radio: Wi-Fi on the first and Bluetooth on
		// the second. After that the checker is cancelled and the service stops.
		screen.withIntent(screenOff).startCommand(0, 2);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(bluetooth().isEnabled());
		screen.withIntent(screenOff).startCommand(0, 3);
		assertFalse(bluetooth().isEnabled());
		assertTrue(ScreenOnOffReceiver.sFuture.isCancelled());
		assertEquals(ScreenOffService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void screenOffServiceReadsMobileDataAsItIsNow() throws Exception {
		radios(true, false, false);
		noMobileRadio();
		ScreenOnOffReceiver.sFuture = ticking();
		showTime(1, 30);
		// This intent has no screen_state extra; with Wi-Fi the only radio on, one start switches
		// it off and cancels the checker.
		Intent screenOff = new Intent().putExtra("screen_time", "20");
		Robolectric.buildService(ScreenOffService.class).create().withIntent(screenOff).startCommand(0, 1);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(ScreenOnOffReceiver.sFuture.isCancelled());

		// Mobile data was on when the service was created and went off since.
		radios(true, false, false);
		Device.connected(ConnectivityManager.TYPE_MOBILE, true);
		ScreenOnOffReceiver.sFuture = ticking();
		ServiceController<ScreenOffService> screen = Robolectric.buildService(ScreenOffService.class).create();
		// Turned off between create and the start command, so the service must read the state at
		// start to treat data as already off.
		Device.connected(ConnectivityManager.TYPE_MOBILE, false);
		screen.withIntent(screenOff).startCommand(0, 1);
		assertFalse(wifi().isWifiEnabled());
		assertTrue(ScreenOnOffReceiver.sFuture.isCancelled());
	}

	@Test
	public void mobileDataSwitchOffFailureIsCaughtAndKeepsTicking() throws Exception {
		// Wi-Fi and Bluetooth are off and the mobile network is left at the shadow's default. At
		// 01:05 the saved minute 03 is two minutes back, and the checker must keep running.
		radios(false, false, false);
		ScreenOnOffReceiver.sFuture = ticking();
		showTime(1, 5);
		Robolectric.buildService(ScreenOffService.class).create()
				.withIntent(new Intent().putExtra("screen_time", "03")).startCommand(0, 1);
		assertFalse(ScreenOnOffReceiver.sFuture.isCancelled());
	}
}
