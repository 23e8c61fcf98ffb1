/*
 * Stand-in for the Google Mobile Ads banner view, which is not served as a jar. It loads no ad and
 * shows as the plain band that the layout gives it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends plain View, where the real AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads nothing: there is no ad service here. */
	public void loadAd(AdRequest request) {
	}
}
