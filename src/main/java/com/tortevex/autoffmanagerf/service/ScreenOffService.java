/*
 * Turns off the device's radios one at a time when the screen is off and the current minute
 * matches a target minute. Each start command carries a screen state and a saved minute. When the
 * screen is off, the service derives a target minute from the saved one and compares it with the
 * current clock minute. On a match it switches off Wi-Fi if that is on, otherwise Bluetooth,
 * otherwise connected mobile data. When nothing else remains on, it cancels the task held in
 * ScreenOnOffReceiver.sFuture and stops itself; the radio handles come from onCreate, and mobile
 * state is re-read on every screen-off start.
 */
package com.tortevex.autoffmanagerf.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.tortevex.autoffmanagerf.receivers.ScreenOnOffReceiver;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScreenOffService extends Service {
	private WifiManager wifi;
	private BluetoothAdapter bluetooth;
	private NetworkInfo mMobile;
	SharedPreferences screenOff_Pref;
	SimpleDateFormat formatter_to;
	private Date date;
	/**
	 * Static, so the last computed target minute is shared by every instance of the service.
	 */
	private static String targetMin;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		mMobile = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra counts as screen off, so the radio checks run.
		boolean screenOn = intent.getBooleanExtra("screen_state", false);

		if (!screenOn) {
			// Mobile data as it is now; null on a device without a mobile radio.
			mMobile = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			System.out.println("currMin--" + intent.getStringExtra("screen_time"));
			// screen_time must be a decimal integer string; a missing or non-numeric extra throws
			// NumberFormatException here, before anything is switched.
			int savedMin = Integer.parseInt(intent.getStringExtra("screen_time"));
			try {
				// Formatting the current time and parsing it back leaves a Date holding only the
				// 12-hour clock hour and minute, so format(date) later yields "hh:mm".
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
				formatter_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		
			// Derives a two-digit target: savedMin 55 gives 65, which is at least 60, so 65-60=5
			// becomes "05"; savedMin 3 gives 3+2=5, below 10, so "05"; savedMin 20 falls through
			// to 20+10=30, giving "30".
			if (savedMin + 10 >= 60)

				targetMin = "0".concat(String.valueOf(savedMin + 10 - 60));
			else if (savedMin + 2 < 10 && savedMin + 2 >= 0)

				targetMin = "0".concat(String.valueOf(savedMin + 2));
			else
				targetMin = String.valueOf(savedMin + 10);
			System.out.println("serviceMin"
					+ formatter_to.format(date).substring(3, 5) + " savedMinute "
					+ targetMin);
			// substring(3, 5) cuts the minute out of "hh:mm", so "07:45" gives "45"; only an exact
			// string match goes on, so the radios change only while the clock shows the target
			// minute.
			if (targetMin.equals(formatter_to.format(date).substring(3, 5))) {
				System.out.println("isWifiEnabled");
				// Only one radio is turned off per start, in the order Wi-Fi, Bluetooth, mobile
				// data; a later matching start can reach the next one.
				if (wifi.isWifiEnabled()) {
					wifi.setWifiEnabled(false);

					// The mobile check uses the snapshot taken before Wi-Fi was switched off; when
					// all three are off, the repeating task is cancelled and the service stops.
					if(bluetooth.isEnabled()==false&&(mMobile==null||mMobile.isConnected()==false))
					{
						ScreenOnOffReceiver.sFuture.cancel(true);
						getApplicationContext().stopService(
								new Intent(
										this, ScreenOffService.class));
					}
					
					
				}
				
				else if (bluetooth.isEnabled()) {

					bluetooth.disable();

					if(wifi.isWifiEnabled()==false&&(mMobile==null||mMobile.isConnected()==false))
					{
						ScreenOnOffReceiver.sFuture.cancel(true);
						getApplicationContext().stopService(
								new Intent(
										this, ScreenOffService.class));
					}
					
				}
				else if (mMobile != null && mMobile.isConnected()) {

					// setMobileDataEnabled can throw; any failure is printed and the service keeps
					// running.
					try {

						setMobileDataEnabled(getApplicationContext(), false);
						
						if(wifi.isWifiEnabled()==false&&bluetooth.isEnabled()==false)
						{
							ScreenOnOffReceiver.sFuture.cancel(true);
							getApplicationContext().stopService(
									new Intent(
											this, ScreenOffService.class));
						}
						
						
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				else{
					
					// Nothing was on, so there is nothing left to switch off.
					ScreenOnOffReceiver.sFuture.cancel(true);
					getApplicationContext().stopService(
							new Intent(
									this, ScreenOffService.class));
				}
				

			}

		} else {
			System.out.println("inside screenOffService  -----------screenon");
		}

		// If the process is killed, the system does not restart the service until a new start
		// command arrives.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Reads the private mService field of the ConnectivityManager by reflection and calls its
	 * setMobileDataEnabled(boolean) method; a missing field or method, or a refused call, reaches
	 * the caller as an exception.
	 */
	private static void setMobileDataEnabled(Context context, boolean enabled)
			throws Exception {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getDeclaredField looks only at the runtime class named here, not at its superclasses.
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}
}
