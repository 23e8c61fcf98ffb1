/*
 * Turns Wi-Fi, Bluetooth and mobile data off after they sit idle, and at times stored in
 * preferences. onCreate looks up the system managers and the four preference files, and registers
 * ScreenOnOffReceiver if any screen option is set. Each onStartCommand may start one
 * once-per-second ticker per radio, which sends AutoOffService the minute it began and whether the
 * radio is still idle. The "wmin", "dmin" and "bmin" flags in the "service" preferences stop a
 * second ticker from starting until AutoOffService turns that radio off, sets the flag back and
 * cancels the static future. The same call then checks the clock against each stored off time.
 */
package com.tortevex.autoffmanagerf.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("InlinedApi")
public class AutoOffManagerService extends Service {

	private WifiManager wifi;
	private BluetoothAdapter bluetooth;
	private Date date;
	ScheduledExecutorService wifiService, dataService, blueToothService;
	/**
	 * Static so that AutoOffService can cancel each ticker once it has turned that radio off.
	 */
	public static Future<?> wifi_sFuture, data_sFuture, blueTooth_sFuture;
	/**
	 * Two-digit minute at which each ticker started. Each tick reads the current value and sends
	 * it.
	 */
	public static String wfCurrMin, btCurrMin, dtCurrMin;
	private ConnectivityManager connManager;
	private NetworkInfo mMobile;
	public static SimpleDateFormat formatter_to;
	SimpleDateFormat formatter1_to, formatter2_to, formatter3_to;
	private SharedPreferences wifi_Pref, bt_Pref, dt_Pref, ser_Pref;
	private ScreenOnOffReceiver mReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		wifi_Pref = getSharedPreferences("wifi", Context.MODE_MULTI_PROCESS);
		bt_Pref = getSharedPreferences("bluetooth", Context.MODE_MULTI_PROCESS);
		dt_Pref = getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
		ser_Pref = getApplicationContext().getSharedPreferences("service",
				Context.MODE_MULTI_PROCESS);

		// The receiver exists only if a screen option was set when onCreate ran. Changing these
		// preferences later has no effect until the service is created again. onDestroy
		// unregisters the receiver only when it was registered.
		if (wifi_Pref.getBoolean("wifiScreen", false)
				|| bt_Pref.getBoolean("btScreen", false)
				|| dt_Pref.getBoolean("dtScreen", false)) {
			IntentFilter mScreenStateFilter = new IntentFilter(
					Intent.ACTION_SCREEN_OFF);
			mScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			mReceiver = new ScreenOnOffReceiver();
			registerReceiver(mReceiver, mScreenStateFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A Wi-Fi ticker starts only when four things hold: auto-off is on, no Wi-Fi ticker is
		// counting ("wmin" defaults to true, meaning none has started), Wi-Fi is enabled, and
		// Wi-Fi is neither connected nor connecting.
		if (wifi_Pref.getBoolean("wifiAuto", false) && ser_Pref.getBoolean("wmin", true)
				&& wifi.isWifiEnabled() && !connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {

			// Cleared before the ticker starts, so later onStartCommand calls skip this branch
			// until AutoOffService sets "wmin" back to true.
			SharedPreferences.Editor editor = ser_Pref.edit();
			editor.putBoolean("wmin", false);
			editor.commit();
			
			try {
				
				// Formatting now as hh:mm and parsing it back gives a Date holding only the
				// 12-hour clock time, e.g. 14:07 becomes 02:07.
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			formatter1_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			wfCurrMin = formatter1_to.format(date).substring(3, 5);
			System.out.println("currmin inside service--" + wfCurrMin);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(AutoOffManagerService.this,
							AutoOffService.class);
					intent.putExtra("auto_wf_time", wfCurrMin);
					// The idle test is rerun on every tick. Once Wi-Fi connects or is turned off,
					// the tick sends wf_flag false and AutoOffService skips its Wi-Fi branch.
					intent.putExtra("wf_flag", wifi.isWifiEnabled()
							&& !connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting());
					getApplicationContext().startService(intent);
				}
			};

			wifiService = Executors.newSingleThreadScheduledExecutor();
			wifi_sFuture = wifiService.scheduleAtFixedRate(r, 0, 1,
					TimeUnit.SECONDS);
		}

		System.out.println(dt_Pref.getBoolean("dtAutoOff", false));

		// isConnected is read from the NetworkInfo captured in onCreate, while
		// isConnectedOrConnecting comes from a fresh lookup. mMobile is null when the device
		// reports no mobile network, and then this branch is skipped.
		if (dt_Pref.getBoolean("dtAutoOff", false) && ser_Pref.getBoolean("dmin", true)
				&& mMobile != null && mMobile.isConnected() && !connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {

			SharedPreferences.Editor editor = ser_Pref.edit();
			editor.putBoolean("dmin", false);
			editor.commit();
			
			try {
				
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			formatter2_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			dtCurrMin = formatter2_to.format(date).substring(3, 5);
			System.out.println("currmin inside service--" + dtCurrMin);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(AutoOffManagerService.this,
							AutoOffService.class);
					intent.putExtra("auto_dt_time", dtCurrMin);
					intent.putExtra("dt_flag", mMobile.isConnected()
							&& !connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting());
					getApplicationContext().startService(intent);
				}

			};

			dataService = Executors.newSingleThreadScheduledExecutor();
			data_sFuture = dataService.scheduleAtFixedRate(r, 0, 1,
					TimeUnit.SECONDS);
		}

		// A null Bluetooth NetworkInfo counts as no Bluetooth network. So this ticker starts only
		// when the adapter is enabled and no Bluetooth network is connected or connecting.
		if (bt_Pref.getBoolean("btAutoOff", false) && ser_Pref.getBoolean("bmin", true) && bluetooth.isEnabled()
				&& (connManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH) == null
						|| !connManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH).isConnectedOrConnecting())) {

			SharedPreferences.Editor editor = ser_Pref.edit();
			editor.putBoolean("bmin", false);
			editor.commit();
			
			try {
			
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			formatter3_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			btCurrMin = formatter3_to.format(date).substring(3, 5);
			System.out.println("currmin inside service--" + btCurrMin);

			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(AutoOffManagerService.this,
							AutoOffService.class);
					intent.putExtra("auto_bt_time", btCurrMin);
					intent.putExtra("bt_flag", bluetooth.isEnabled() && (connManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH) == null
							|| !connManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH).isConnectedOrConnecting()));
					getApplicationContext().startService(intent);
				}
			};

			blueToothService = Executors.newSingleThreadScheduledExecutor();
			blueTooth_sFuture = blueToothService.scheduleAtFixedRate(r, 0, 1,
					TimeUnit.SECONDS);

		}
			
			// This local Date hides the field, so the scheduled-time checks below use the "hh:mm
			// aa" reading and not the one set by the idle branches.
			Date date = null;
				
		try {date = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
					.parse(new SimpleDateFormat("hh:mm aa", Locale.ENGLISH)
							.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		
		// At 2:07 PM the formatted text is "02:07 PM": substring(0, 2) is "02", (3, 5) is "07" and
		// (6, 8) is "PM". The comparisons ignore case, and with nothing stored the defaults match
		// 12:00 AM.
		formatter_to = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
		
		// These checks run only when onStartCommand is called, so a radio is switched off only if
		// a call falls inside its stored minute.
		if(wifi_Pref.getString("wifiHour", "12").equalsIgnoreCase(
				formatter_to.format(date).substring(0, 2))
				&& wifi_Pref.getString("wifiMinute", "00")
						.equalsIgnoreCase(
								formatter_to.format(date).substring(3, 5))
				&& wifi_Pref.getString("wifiMeridian", "AM").equalsIgnoreCase(
						formatter_to.format(date).substring(6, 8))) {
			System.out.println("wifi timed off");

			if (wifi.isWifiEnabled()) {
				wifi.setWifiEnabled(false);
			}
		}
		
		if (bt_Pref.getString("btHour", "12").equalsIgnoreCase(
				formatter_to.format(date).substring(0, 2))
				&& bt_Pref.getString("btMinute", "00")
						.equalsIgnoreCase(
								formatter_to.format(date).substring(3, 5))
				&& bt_Pref.getString("btMeridian", "AM").equalsIgnoreCase(
						formatter_to.format(date).substring(6, 8))
						&& bluetooth.isEnabled()) {
			bluetooth.disable();
		}
		
		if (dt_Pref.getString("dtHour", "12").equalsIgnoreCase(
				formatter_to.format(date).substring(0, 2))
				&& dt_Pref.getString("dtMinute", "00").equalsIgnoreCase(
						formatter_to.format(date).substring(3, 5))
				&& dt_Pref.getString("dtMeridian", "AM").equalsIgnoreCase(
						formatter_to.format(date).substring(6, 8))
				&& connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
			// A reflection failure is printed and ignored, and the timed switch-off of mobile data
			// then does not happen.
			try {
				setMobileDataEnabled(getApplicationContext(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed. onStartCommand
		// never reads its intent, so a restart with a null intent runs the same checks.
		return START_STICKY;
	}
	
	// Toggles mobile data through the hidden IConnectivityManager via reflection
	private static void setMobileDataEnabled(Context context, boolean enabled)
			throws Exception {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Class.forName on the runtime class name gives the concrete ConnectivityManager class,
		// whose private mService field holds the binder interface.
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		// Looked up on the concrete class of mService with a primitive boolean parameter. A
		// missing field or method throws out to the caller, which catches and prints it.
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
