/*
 * Builds the Bluetooth settings page: a spinner of half-hour times from 12:00 to 06:30 and two
 * check boxes, one for screen-off and one for automatic turn-off. Every control change is
 * committed at once to the shared "wifiFrag" preferences under btooth keys, and onCreateView reads
 * these back to restore the page. Save copies the chosen hour, minute, a fixed "AM" and both flags
 * into the "bluetooth" preferences. It then schedules AutoOffManagerService to start every second
 * and moves the app's task to the back. The public static fields carry the current choices from
 * the listeners to the Save handler.
 */
package com.tortevex.autoffmanagerf.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tortevex.autoffmanagerf.R;
import com.tortevex.autoffmanagerf.service.AutoOffManagerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BlueToothFragment extends Fragment {
	/**
	 * Chosen time as two-digit strings; null until the spinner's listener has run at least once,
	 * and Save writes whatever they hold.
	 */
	public static String hour,minute;
	
	public static boolean  screenOff ,autoBtOff;
	/**
	 * Handle of the repeating start schedule; static and public so it outlives this fragment
	 * instance and the next Save can cancel it.
	 */
	public static  Future<?> sFuture = null;
	public SharedPreferences btooth_preference ;


	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The "wifiFrag" file is also written by the Wi-Fi and data pages, which use their own key
		// prefixes; MODE_MULTI_PROCESS asks Android to reload it if another process changed it.
		btooth_preference=getActivity().getSharedPreferences("wifiFrag", Context.MODE_MULTI_PROCESS);

		final Editor btoothEdit = btooth_preference.edit();
		

		final View rootView = inflater.inflate(R.layout.bluetooth_layout,
				container, false);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		// The emulator is registered as a test device, so ads requested there are test ads.
		AdRequest adRequest = new AdRequest.Builder().
				addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				                   .build(); // Start loading the ad in the background.

         mAdView.loadAd(adRequest);  


		
		///////-----for timer preferences to save----//

		final SharedPreferences bt_Pref = getActivity()
				.getSharedPreferences("bluetooth", Context.MODE_MULTI_PROCESS);
		 
      
        
        final  Spinner spin;
     
		
		spin = (Spinner) rootView.findViewById(R.id.spinner1);
		final CheckBox check=(CheckBox)rootView.findViewById(R.id.check2);
		final CheckBox check1= (CheckBox) rootView.findViewById(R.id.checkbx2);
      

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.times_array,
						R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spin.setAdapter(adapter);
		
		// Restores the controls, and the static flags that Save writes, from the saved values.
		check.setChecked(btooth_preference.getBoolean("btoothcheck", false));
		check1.setChecked(btooth_preference.getBoolean("btoothcheck1", false));
		screenOff = check.isChecked();
		autoBtOff = check1.isChecked();
		spin.setSelection(btooth_preference.getInt("btoothspinner", 0));

		
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
					final int position, final long id) {

				// Positions 0 and 1 map to 12:00 and 12:30; from 2 on, the hour is position/2
				// padded to two digits and the minute is "30" on odd positions, so position 5
				// gives "02" and "30". Any other position keeps the previous values but is still
				// saved.
				switch (position) {
				case 0:
                  

					hour = "12";
					minute = "00";
					break;
				case 1:
                   

					hour = "12";
					minute = "30";
					break;
				case 2:

					hour = "01";
					minute = "00";
					break;
				case 3:
                   

					hour = "01";
					minute = "30";
					break;

				case 4:
				

					hour = "02";
					minute = "00";

					break;
				case 5:

					hour = "02";
					minute = "30";
					break;
				case 6:

					hour = "03";
					minute = "00";
					break;
				case 7:
					
					hour = "03";
					minute = "30";
					break;

				case 8:
					

					hour = "04";
					minute = "00";

					break;
				case 9:
				

					hour = "04";
					minute = "30";
					break;

				case 10:
					
					hour = "05";
					minute = "00";
					break;
				case 11:
					

					hour = "05";
					minute = "30";
					break;
				case 12:
	

					hour = "06";
					minute = "00";

					break;
				case 13:
				

					hour = "06";
					minute = "30";
					break;
				default:
					break;

				}
				
				// The position is saved on every selection so that onCreateView can restore it.
				btoothEdit.putInt("btoothspinner", position);
				btoothEdit.commit();
				

			}

			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {

			}

		});

		check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (((CheckBox) v).isChecked())
					screenOff = true;
				else
					screenOff = false;


				// Committed at once, so the stored box state stays current even without pressing
				// Save.
				btoothEdit.putBoolean("btoothcheck",screenOff);
				btoothEdit.commit();
			}

		});
		
		
		check1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (((CheckBox) v).isChecked())
					autoBtOff = true;
				else
					autoBtOff = false;

				btoothEdit.putBoolean("btoothcheck1",autoBtOff);
				btoothEdit.commit();
			}

		});

		final Button save = (Button) rootView.findViewById(R.id.button_bt);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				

				
				// Commits any still-pending edits to "wifiFrag"; each control has already
				// committed its own change.
				btoothEdit.commit();

				final SharedPreferences.Editor edit = bt_Pref.edit();

				

				// A null hour or minute removes the key rather than storing a value.
				edit.putString("btHour", hour);
				edit.putString("btMinute", minute);
				// Every option is a morning time, so the meridian is always "AM".
				edit.putString("btMeridian", "AM");
				edit.putBoolean("btScreen", screenOff);
				edit.putBoolean("btAutoOff", autoBtOff);
				edit.commit();
				
				
				// The runnable starts the service through the application context every second, so
				// it keeps running after the page is gone. Each Save press replaces the previous
				// schedule.
				final AsyncTask<Void, Void, Void> myTask = new AsyncTask<Void, Void, Void>() {

					// Runs off the UI thread and reads getActivity() there, so the fragment must
					// still be attached when the task runs.
					@Override
					protected Void doInBackground(Void... params) {
						System.out.println("inside async task");
						final Context context = getActivity().getApplicationContext();
						Runnable r = new Runnable() {
							 
							    @Override
									public void run() {
							    	Intent i = new Intent(context,
											AutoOffManagerService.class);
									context.startService(i);
							    }
							};
							 
							// starts the service again every second
							if (sFuture != null)
								sFuture.cancel(true);
							// A new single-thread executor is made on each Save; cancel(true) on
							// the old future stops its repeats, and the initial delay of 0 starts
							// the service at once.
							ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
							sFuture = s.scheduleAtFixedRate(r, 0, 1, TimeUnit.SECONDS);

					    // Sends the whole task to the background once scheduling is done.
					    getActivity().moveTaskToBack(true);
				
						return null;
					}
				};
				// execute() returns at once, so the click handler does not wait for the
				// scheduling.
				myTask.execute();
				
				

			}

		});
		
		
		
		

		return rootView;
	}

	

	
}
