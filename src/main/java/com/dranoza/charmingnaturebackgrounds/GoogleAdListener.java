package com.dranoza.charmingnaturebackgrounds;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class GoogleAdListener extends AdListener {
	private Context  _context = null;
	private AdView _adView = null;
	// Set once an ad has arrived, so a resume shows no empty ad slot.
	boolean _adLoaded = false;

	public GoogleAdListener(Context context, AdView adView) {
		this._context = context;
		this._adView  = adView;

		// Hidden from the start so an empty ad slot never shows while the ad loads or if it fails.
		_adView.setVisibility(View.GONE);		
	}

	@Override
	public void onAdLoaded() {
		_adLoaded = true;
		_adView.setVisibility(View.VISIBLE);
	}
}
