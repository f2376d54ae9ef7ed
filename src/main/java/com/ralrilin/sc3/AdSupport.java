/*
 * Shows an AdMob banner inside a LinearLayout of the given activity unless a stored AD_DISABLE
 * preference is true. getAds checks that flag, then getAdMob builds the AdView, attaches a
 * listener and loads a request with a gender and a fixed keyword list. The listener adds the view
 * to the container on its first received ad and afterwards only toggles its visibility. clear
 * destroys the banner and drops the activity reference.
 */
package com.ralrilin.sc3;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.List;

public class AdSupport {
	private static final String AD_MOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private static final String AD_MOB_TAG = "AD_MOB_TAG";
	private static final List<String> ADMOB_KEYWORDS = Arrays.asList("gun",
			"self defense", "military", "tactic", "survival", "shooting",
			"sniper", "shooter", "zombie", "knife", "horror", "movie");
	private static final String TAG = "AD";

	private Activity act;
	private AdView adMob;
	private LinearLayout parent;

	public AdSupport(Activity act, int adContainer) {
		this.act = act;
		// The container is looked up once, and the cast requires that the id names a LinearLayout.
		this.parent = (LinearLayout) act.findViewById(adContainer);
	}

	public void getAds() {
		if (!new ObscuredSharedPreferences(act,
				act.getSharedPreferences("opt.dat", Activity.MODE_PRIVATE))
				.getBoolean("AD_DISABLE", false)) {
			try {
				getAdMob();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clear() {
		if (adMob != null)
			adMob.destroy();
		act = null;
	}

	private void getAdMob() {
		Log.d(TAG, "AdMob: getAdMob");

		adMob = new AdView(act, AdSize.BANNER, AD_MOB_ID);
		adMob.setTag(AD_MOB_TAG);
		adMob.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				Log.d(TAG, "AdMob: onReceiveAd");
				// The tag lookup stops the same AdView from being added twice, so a later ad only
				// makes it visible again.
				if (parent.findViewWithTag(AD_MOB_TAG) == null)
					parent.addView(adMob);
				else
					adMob.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
				Log.d(TAG, "AdMob: onFailedToReceiveAd");
				// The banner is hidden only if it was already added, and INVISIBLE keeps its space
				// in the layout.
				if (parent.findViewWithTag(AD_MOB_TAG) != null)
					adMob.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});

		AdRequest request = new AdRequest();

		request.setGender(Gender.MALE);
		setKeywords(request);
		adMob.loadAd(request);
	}

	private void setKeywords(AdRequest request) {
		for (String s : AdSupport.ADMOB_KEYWORDS)
			request.addKeyword(s);
	}
}
