/*
 * Stand-in for the Google Mobile Ads request, which is not served as a jar. It is built and handed
 * to AdView.loadAd, which loads nothing, so it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {

		/**
		 * The device id is ignored here; the real builder records it so that device gets test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
