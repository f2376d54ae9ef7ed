package com.ralrilin.sc3;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

/**
 * Shows the ads of one screen: a banner through AdSupport (which honours AD_DISABLE) and an
 * interstitial on demand.
 */
public class BannerManager {

	private static final String AD_MOB_INT_ID = "YOUR_ADMOB_INTERSTITIAL_ID";

	private Activity act;
	private AdSupport adSupport;

	public BannerManager(Activity act) {
		this.act = act;
	}

	public void showBanner(int adContainer) {
		adSupport = new AdSupport(act, adContainer);
		adSupport.getAds();
	}

	/**
	 * Loads an interstitial and shows it as soon as it arrives, unless ads are disabled.
	 */
	public void showIntImmediately() {
		if (new ObscuredSharedPreferences(act, act.getSharedPreferences("opt.dat",
				Activity.MODE_PRIVATE)).getBoolean("AD_DISABLE", false))
			return;
		final InterstitialAd interstitial = new InterstitialAd(act, AD_MOB_INT_ID);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				interstitial.show();
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}
		});
		interstitial.loadAd(new AdRequest());
	}

	// The banner refreshes by itself; nothing to hold while the screen is paused.
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		if (adSupport != null) {
			adSupport.clear();
			adSupport = null;
		}
		act = null;
	}
}
