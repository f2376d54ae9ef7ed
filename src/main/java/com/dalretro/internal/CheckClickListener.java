/*
 * Handles the "Check!" button of a promo dialog. It opens the promotion's link with an external
 * viewer, tells the popup's listener, and closes the dialog. It then marks the promotion as shown
 * and stores it. A link that fails to parse is only logged, so every later step still runs.
 */
package com.dalretro.internal;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import com.dalretro.util.ConnectionUtils;
import com.dalretro.core.DalreTro;

final class CheckClickListener implements DialogInterface.OnClickListener {
	final Promotion promotion;
	final PromoPopup popup;
	CheckClickListener(PromoPopup popup, Promotion promotion) {
		this.popup = popup;
		this.promotion = promotion;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = null;
		try {
			// The string is turned into a URL and then a URI. Either a MalformedURLException or a
			// URISyntaxException leaves uri null, and no viewer is launched.
			uri = Uri.parse(ConnectionUtils.toUrl(promotion.getUrl()).toURI().toString());
		} catch (MalformedURLException e) {
			Log.e("[DalreTro]", " Could not parse promo url: "+e
					.getMessage());
		} catch (URISyntaxException e) {
			Log.e("[DalreTro]", " Could not parse promo url: "+e
					.getMessage());
		}
		if (uri != null) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
			popup.activity.startActivity(myIntent);
		}
		if(popup.listener != null){	
			popup.listener.onPromosClicked();
		}
		dialog.dismiss();
		// Marking comes before storing, so the promotion handed to storePromotion already carries
		// its shown mark.
		promotion.markShown();
		DalreTro.getInstance().storePromotion(promotion);
	}
	
}
