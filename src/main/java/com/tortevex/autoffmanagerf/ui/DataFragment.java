/*
 * Builds the mobile data settings page: a spinner of half-hour times from 12:00 to 06:30 and two
 * check boxes, one for screen-off and one for automatic turn-off. Control changes are committed at
 * once to the shared "wifiFrag" preferences under data keys, and onCreateView reads them back to
 * restore the page. Save copies the chosen hour, minute, a fixed "AM" and both flags into the
 * "data" preferences. It then switches MainActivity's pager to index 2. The public static fields
 * hand the current choices from the listeners to the Save handler.
 */
package com.tortevex.autoffmanagerf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.tortevex.autoffmanagerf.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DataFragment extends Fragment {
	/**
	 * Chosen time as two-digit strings; null until the spinner listener has run, and Save writes
	 * whatever they hold.
	 */
	public static String hour,minute;
	public static boolean  screenOff ,autoDataOff;
	/**
	 * Kept as a field, so the fragment still references the inflated view after onCreateView
	 * returns.
	 */
	View rootView;
	public SharedPreferences data_preference;

	
	@Override
	public void onAttach(final Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The same "wifiFrag" file that the Wi-Fi and Bluetooth pages write; the data key prefix
		// keeps this page's values apart.
		data_preference=getActivity().getSharedPreferences("wifiFrag", Context.MODE_MULTI_PROCESS);
		final Editor dataEdit = data_preference.edit();
		rootView = inflater.inflate(R.layout.data_layout,
				container, false);
		
		AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().
				addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				                   .build(); // Start loading the ad in the background.

         mAdView.loadAd(adRequest);  
		
		// A separate "data" file that receives only what Save writes.
		final SharedPreferences dt_Pref = getActivity()
				.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
		
	

		final Spinner spin;
       
		    	 
		spin = (Spinner) rootView.findViewById(R.id.spinner1);
		final CheckBox check=(CheckBox)rootView.findViewById(R.id.check);
		final CheckBox check1= (CheckBox) rootView.findViewById(R.id.checkbx1);
        
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.times_array,
						R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spin.setAdapter(adapter);
		
		// Restores the controls, and the static flags that Save writes, from the saved values.
		check.setChecked(data_preference.getBoolean("datacheck", false));
		check1.setChecked(data_preference.getBoolean("datacheck1", false));
		screenOff = check.isChecked();
		autoDataOff = check1.isChecked();
		spin.setSelection(data_preference.getInt("dataspinner",0));
		
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

		
			
			// Maps position to time: 0 and 1 give 12:00 and 12:30, and later positions give an
			// hour of position/2 with "30" on odd positions, so position 8 gives "04" and "00".
			// Unknown positions keep the old values.
			public void onItemSelected(final AdapterView<?> parent, final View view,
					final int position, final long id) {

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
				// Stored on every change so the next onCreateView restores the selection.
				dataEdit.putInt("dataspinner",position);
				dataEdit.commit();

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
				
				// Committed immediately, so leaving the page without Save still keeps the box
				// state for next time.
				dataEdit.putBoolean("datacheck",screenOff);
				dataEdit.commit();
				
			}

		});
		
		check1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (((CheckBox) v).isChecked())
					autoDataOff = true;
				else
					autoDataOff = false;
				
				dataEdit.putBoolean("datacheck1",autoDataOff);
				dataEdit.commit();
				
			}

		});

		final Button save = (Button) rootView.findViewById(R.id.button_bt);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				
				// Writes nothing new unless edits are pending, since each control commits its own
				// change.
				dataEdit.commit();
				System.out.println("autodataoff"+autoDataOff);

				
				final SharedPreferences.Editor edit = dt_Pref.edit();

			

				// A null hour or minute removes the key rather than storing a value.
				edit.putString("dtHour", hour);
				edit.putString("dtMinute", minute);
				// Only morning times are offered, so the meridian is fixed at "AM".
				edit.putString("dtMeridian", "AM");
				edit.putBoolean("dtScreen", screenOff);
				edit.putBoolean("dtAutoOff", autoDataOff);
				edit.commit();
				// Moves to the page at index 2 after saving; the static MainActivity.viewPager
				// must already be set.
				MainActivity.viewPager.setCurrentItem(2);

			}

		});
		return rootView;
	}
	
	/**
	 * Builds a slide-in that starts one parent width to the right and ends in place, over 2000 ms,
	 * speeding up as it moves.
	 */
	private Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
				Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f
				);
		inFromRight.setDuration(2000);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
		}

}
