/*
 * Stand-in for the AdMob ad service, which cannot be had here: no ads are fetched; a load reports
 * a received ad to its listener at once. See README.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A banner: a grey strip of the ad size with the word "Ad". */
public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int) (size.width * density),
				(int) (size.height * density)));
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.onReceiveAd(this);
	}

	public void destroy() {
		listener = null;
	}
}
