/*
 * Receives the per-second intents from AutoOffManagerService and switches a radio off two minutes
 * after its ticker started. Each of the three branches runs only when its flag extra is true. A
 * branch turns the start minute from the matching time extra into a target minute and compares it
 * with the current clock minute. On a match it turns the radio off and sets that radio's "bmin",
 * "wmin" or "dmin" preference back to true so the manager may start a new ticker. It then cancels
 * the manager's static future.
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoOffService extends Service {

	/**
	 * Static, so the values outlive the service instance. Each is recomputed on every intent and
	 * set to null after its radio is switched off.
	 */
	private static String wf_TargetMin, bt_TargetMin, dt_TargetMin;
	private Date date;
	private WifiManager wifi;
	private BluetoothAdapter bluetooth;
	/**
	 * Captured once in onCreate and reused by the data branch for every intent.
	 */
	private NetworkInfo mMobile;
	SimpleDateFormat formatter_to;
	SharedPreferences screenOff_Pref, ser_Pref;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mMobile = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		ser_Pref = getApplicationContext().getSharedPreferences("service", Context.MODE_MULTI_PROCESS);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// AutoOffManagerService sends a true bt_flag only while Bluetooth is enabled and no
		// Bluetooth network is connected or connecting.
		if (intent.getBooleanExtra("bt_flag", false)) {

			try {
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));

				formatter_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Target minute is two minutes after the recorded one, zero-padded
			int i = Integer.parseInt(intent.getStringExtra("auto_bt_time"));
			// Wraps past the hour and pads to two digits so it can equal the clock's minute text:
			// 58 gives "00", 59 gives "01", 5 gives "07", 30 gives "32".
			if (i + 2 >= 60)
				bt_TargetMin = "0".concat(String.valueOf(i + 2 - 60));
			else {
			if (i + 2 < 10 && i + 2 >= 0)
				bt_TargetMin = "0".concat(String.valueOf(i + 2));
			else
				bt_TargetMin = String.valueOf(i + 2);
			}
			// The match is exact, so the switch-off happens only during the target minute. Ticks
			// arrive every second, so several fall within that minute.
			if (bt_TargetMin.equals(formatter_to.format(date).substring(3, 5))
					&& bluetooth.isEnabled()) {
				System.out.println("isbluetoothEnabled");
				bluetooth.disable();
				
				SharedPreferences.Editor editor = ser_Pref.edit();
				editor.putBoolean("bmin", true);
				editor.commit();
				// Cancelling stops further ticks. With "bmin" true again, the manager's next start
				// may begin a fresh countdown.
				AutoOffManagerService.blueTooth_sFuture.cancel(true);

				// This service is stopped only when the same intent also carries true Wi-Fi and
				// data flags. Otherwise only the target is cleared.
				if (intent.getBooleanExtra("wf_flag", false)
						&& intent.getBooleanExtra("dt_flag", false)) {
					bt_TargetMin = null;

					getApplicationContext().stopService(
							new Intent(
									this, AutoOffService.class));

				} else {
					bt_TargetMin = null;
				}
			}
		}

		if (intent.getBooleanExtra("wf_flag", false)) {

			try {
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));

				formatter_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int i = Integer.parseInt(intent.getStringExtra("auto_wf_time"));
			if (i + 2 >= 60)
				wf_TargetMin = "0".concat(String.valueOf(i + 2 - 60));
			else {
			if (i + 2 < 10 && i + 2 >= 0)
				wf_TargetMin = "0".concat(String.valueOf(i + 2));
			else
				wf_TargetMin = String.valueOf(i + 2);
			}
			// Unlike the Bluetooth branch, a match while Wi-Fi is already off changes nothing
			// here: "wmin" and the ticker are left as they are.
			if (wf_TargetMin.equals(formatter_to.format(date).substring(3, 5))) {
				System.out.println("isWifiEnabled");
				if (wifi.isWifiEnabled()) {
					wifi.setWifiEnabled(false);
					
					SharedPreferences.Editor editor = ser_Pref.edit();
					editor.putBoolean("wmin", true);
					editor.commit();
					AutoOffManagerService.wifi_sFuture.cancel(true);

					if (intent.getBooleanExtra("bt_flag", false)
							&& intent.getBooleanExtra("dt_flag", false)) {
						wf_TargetMin = null;
						getApplicationContext().stopService(
								new Intent(
										this, AutoOffService.class));
					} else {
						wf_TargetMin = null;
					}
				}
			}
		}

		if (intent.getBooleanExtra("dt_flag", false)) {

			try {
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
				
				formatter_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Same two-minute target as the Bluetooth branch, e.g. a start at minute 12 gives
			// "14".
			int i = Integer.parseInt(intent.getStringExtra("auto_dt_time"));
			if (i + 2 >= 60)
				dt_TargetMin = "0".concat(String.valueOf(i + 2 - 60));
			else {
			if (i + 2 < 10 && i + 2 >= 0)
				dt_TargetMin = "0".concat(String.valueOf(i + 2));
			else
				dt_TargetMin = String.valueOf(i + 2);
			}

			if (dt_TargetMin.equals(formatter_to.format(date).substring(3, 5))) {
				System.out.println("isWifiEnabled");
				if (mMobile.isConnected()) {
					try {
						// If the reflective call throws, the catch below also skips the preference
						// reset and the cancel. The ticker then keeps sending intents, and the
						// switch-off is tried again on the next tick that matches.
						setMobileDataEnabled(getApplicationContext(), false);
						
						SharedPreferences.Editor editor = ser_Pref.edit();
						editor.putBoolean("dmin", true);
						editor.commit();
						AutoOffManagerService.data_sFuture.cancel(true);

						if (intent.getBooleanExtra("wf_flag", false)
								&& intent.getBooleanExtra("bt_flag", false)) {
							dt_TargetMin = null;

							getApplicationContext()
									.stopService(
											new Intent(
													this, AutoOffService.class));
						} else {
							dt_TargetMin = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The system does not recreate this service after a kill. The manager's next tick starts
		// it again.
		return START_NOT_STICKY;
	}

	// Toggles mobile data through the hidden IConnectivityManager via reflection
	private static void setMobileDataEnabled(Context context, boolean enabled)
			throws Exception {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same reflective path as in AutoOffManagerService: setMobileDataEnabled(boolean) on the
		// private mService binder.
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
