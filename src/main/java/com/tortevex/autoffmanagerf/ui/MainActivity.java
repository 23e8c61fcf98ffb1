/*
 * Builds the launcher screen: a pager whose adapter creates the Wi-Fi, data and Bluetooth pages on
 * demand, in that order, plus a static reference to that pager which other classes read.
 */
package com.tortevex.autoffmanagerf.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.tortevex.autoffmanagerf.R;

/**
 * Launcher screen: the Wi-Fi, data and Bluetooth schedule pages in a pager. The pager is static so
 * that each page's Save can move on to the next page.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Reassigned on every onCreate, so it refers to the pager of the most recently created
	 * activity.
	 */
	public static ViewPager viewPager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(final int position) {
				switch (position) {
				case 0:
					return new WifiFragment();
				case 1:
					return new DataFragment();
				// Every position past 1 gives Bluetooth, and getCount keeps that to position 2.
				default:
					return new BlueToothFragment();
				}
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
	}
}
