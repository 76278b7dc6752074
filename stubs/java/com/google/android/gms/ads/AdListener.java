// Stand-in for Google's ad SDK (not served here; ad services are not rebuilt): only the members
// this app calls.
package com.google.android.gms.ads;

/** Told of the ad view's events; the app overrides onAdLoaded. */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
