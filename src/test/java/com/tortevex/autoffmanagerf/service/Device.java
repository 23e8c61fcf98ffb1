/*
 * Helpers for the service tests that reach the Robolectric application and its services and set
 * radio and network state through shadows. They also open preference files by name, shift the
 * default zone so the clock reads a chosen time, and wait for queued service starts. A test that
 * calls showTime must restore ZONE afterwards.
 */
package com.tortevex.autoffmanagerf.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The device as the services see it: radios set through Robolectric's shadows, and the wall clock
 * that the services read through new Date(), moved to a chosen time through the default time zone.
 */
public final class Device {
	/**
	 * Read when the class loads, which is always before showTime first replaces the default.
	 */
	public static final TimeZone ZONE = TimeZone.getDefault();

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	public static BluetoothAdapter bluetooth() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public static void radios(boolean wifiOn, boolean wifiConnected, boolean bluetoothOn) {
		wifi().setWifiEnabled(wifiOn);
		shadowOf(bluetooth()).setEnabled(bluetoothOn);
		connected(ConnectivityManager.TYPE_WIFI, wifiConnected);
	}

	public static void connected(int type, boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
	}

	public static SharedPreferences file(String name) {
		return app().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Makes the clock show hour24:minute for the next few seconds, waiting first when a minute is
	 * about to turn.
	 */
	public static void showTime(int hour24, int minute) throws InterruptedException {
		long now = System.currentTimeMillis();
		// Past 55 s into a minute it sleeps until 100 ms after the turn: at 57.0 s that is 3,100
		// ms.
		if (now % 60000 > 55000) {
			Thread.sleep(60000 - now % 60000 + 100);
			now = System.currentTimeMillis();
		}
		// Java's % keeps the dividend's sign, hence the add and the second %. The target 01:30 is
		// minute 90; at 10:00 UTC, minute 600, this gives 930. The check below turns that into
		// -510, an offset of -8:30 that reads 01:30.
		long offset = ((hour24 * 60 + minute - now / 60000) % 1440 + 1440) % 1440;
		if (offset >= 720)
			offset -= 1440;
		TimeZone.setDefault(new SimpleTimeZone((int) (offset * 60000), "test"));
	}

	/** The next service start that the app requested, waiting up to five seconds for a checker's tick. */
	public static Intent nextStart() throws InterruptedException {
		// Polls 100 times at 50 ms each; every intent found is taken off the queue, and null comes
		// back after five seconds.
		for (int i = 0; i < 100; i++) {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null)
				return started;
			Thread.sleep(50);
		}
		return null;
	}
}
