/*
 * Starts a once-per-second ticker when the screen turns off and stops it when the screen turns on.
 * Each tick starts ScreenOffService with two values: the minute of the screen-off and the current
 * screen state. Both are kept in static fields that each tick reads. On screen on, the receiver
 * cancels the ticker, shuts down its executor and stops ScreenOffService.
 */
package com.tortevex.autoffmanagerf.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortevex.autoffmanagerf.service.ScreenOffService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScreenOnOffReceiver extends BroadcastReceiver {

	private Date date;
	/**
	 * Static so that a later screen-on broadcast can cancel the ticker started at screen off. It
	 * stays null until the first screen off.
	 */
	public static Future<?> sFuture;
	public static String CurrMin;
	public Context ctx;
	ScheduledExecutorService service;
	public static boolean wasScreenOn = true;

	SimpleDateFormat formatter_to;

	@Override
	public void onReceive(final Context context, Intent intent) {
		ctx = context;

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			wasScreenOn = false;
			System.out.println("screenoff");
			
			try {
				date = new SimpleDateFormat("hh:mm", Locale.ENGLISH)
						.parse(new SimpleDateFormat("hh:mm", Locale.ENGLISH)
								.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			
			formatter_to = new SimpleDateFormat("hh:mm", Locale.ENGLISH);
			// Characters 3 to 5 of "hh:mm" are the minutes, e.g. "02:07" gives "07".
			CurrMin = formatter_to.format(date).substring(3, 5);
			System.out.println("currmin inside receiver--" + CurrMin);

			// Ping the screen-off service every second while the screen stays off
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(ctx, ScreenOffService.class);
					intent.putExtra("screen_time", CurrMin);
					intent.putExtra("screen_state", wasScreenOn);
					ctx.startService(intent);
					
				}
			};

			service = Executors.newSingleThreadScheduledExecutor();
			// The initial delay is 0, so ScreenOffService is started at once and then every second
			// until the future is cancelled.
			sFuture = service.scheduleAtFixedRate(r, 0, 1, TimeUnit.SECONDS);

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

			wasScreenOn = true;
			// Null when the receiver was registered while the screen was already off.
			if (sFuture != null) {
				sFuture.cancel(true);
				service.shutdown();
			}
			context.stopService(new Intent(
					context, ScreenOffService.class));

		}
	}

}
