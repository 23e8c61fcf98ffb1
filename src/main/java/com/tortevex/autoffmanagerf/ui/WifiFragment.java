/*
 * Builds the Wi-Fi settings page: a spinner of half-hour times from 12:00 to 06:30 plus check
 * boxes for screen-off and automatic turn-off. Each control change is committed straight away to
 * the shared "wifiFrag" preferences under wifi keys, and onCreateView reads these to restore the
 * page. Save copies the hour, the minute, a fixed "AM" and both flags into the "wifi" preferences.
 * It then moves MainActivity's pager to index 1. The static fields carry the current choices from
 * the listeners to Save.
 */
package com.tortevex.autoffmanagerf.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class WifiFragment extends Fragment {
	/**
	 * Chosen time as two-digit strings; null until the spinner listener has run.
	 */
	public static String hour,minute;
	public static boolean  screenOff ,autoMinOff;
	public SharedPreferences wifi_preference ;
/**
 * A field rather than a local, so every listener uses the editor created in onCreateView.
 */
Editor wifiEdit;
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Shared with the Bluetooth and data pages; the wifi key prefix keeps this page's values
		// separate.
		wifi_preference=getActivity().getSharedPreferences("wifiFrag", Context.MODE_MULTI_PROCESS);
		 wifiEdit = wifi_preference.edit();

		final View rootView = inflater.inflate(R.layout.wifi_layout,
				container, false);

		///////-----for timer preferences to save----//

		final SharedPreferences wifi_Pref = getActivity()
				.getSharedPreferences("wifi", Context.MODE_MULTI_PROCESS);
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().
				addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				                   .build(); // Start loading the ad in the background.

         mAdView.loadAd(adRequest);  
		
        
        final  Spinner spin;
    	
    	 
		
		spin = (Spinner) rootView.findViewById(R.id.spinner2);
		final CheckBox check=(CheckBox)rootView.findViewById(R.id.check3);
		final CheckBox check1= (CheckBox) rootView.findViewById(R.id.checkbx);
      

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.times_array,
						R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spin.setAdapter(adapter);
		// Restores the controls, and the static flags that Save writes, from the saved values.
		check.setChecked(wifi_preference.getBoolean("wificheck", false));
		check1.setChecked(wifi_preference.getBoolean("wificheck1",false));
		screenOff = check.isChecked();
		autoMinOff = check1.isChecked();
		spin.setSelection(wifi_preference.getInt("wifispinner",0));
		
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view,
					final int position, final long id) {

				// Positions 0 and 1 give 12:00 and 12:30; beyond that, the hour is position/2
				// padded to two digits and the minute is "30" on odd positions, so position 13
				// gives "06" and "30". Other positions keep the old values.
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
				// Saved on every selection so the page reopens on the same time.
				wifiEdit.putInt("wifispinner",position);
				wifiEdit.commit();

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


				// Committed at once, so the box state survives even without Save.
				wifiEdit.putBoolean("wificheck",screenOff);
				wifiEdit.commit();
			}

		});
		
		check1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (((CheckBox) v).isChecked())
					autoMinOff = true;
				else
					autoMinOff = false;


				wifiEdit.putBoolean("wificheck1", autoMinOff);
				wifiEdit.commit();
			}

		});

		final Button save = (Button) rootView.findViewById(R.id.button1);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				
				// Flushes any pending edits; the controls have already committed their own.
				wifiEdit.commit();

				
				final SharedPreferences.Editor edit = wifi_Pref.edit();

				

				// A null hour or minute removes the key instead of storing a value.
				edit.putString("wifiHour", hour);
				edit.putString("wifiMinute", minute);
				edit.putString("wifiMeridian", "AM");
				edit.putBoolean("wifiScreen", screenOff);
				// The key here is wifiAuto, while the other pages use an AutoOff suffix.
				edit.putBoolean("wifiAuto", autoMinOff);
				edit.commit();
				// Moves to the page at index 1 after saving; the static MainActivity.viewPager
				// must already be set.
				MainActivity.viewPager.setCurrentItem(1);
				
				
			}

		});
	
		

		return rootView;
	}
	
	
}
