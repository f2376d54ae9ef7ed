/*
 * Handles the "Not now" button. It reports a dismissal to the listener, closes the dialog, and
 * marks and stores the promotion as the check path does, but opens no link.
 */
package com.dalretro.internal;

import android.content.DialogInterface;

import com.dalretro.core.DalreTro;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Promotion promotion;
	final PromoPopup popup;
	DismissClickListener(PromoPopup popup, Promotion promotion) {
		this.popup = popup;
		this.promotion = promotion;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(popup.listener != null){	
			popup.listener.onPromosDismissed();
		}
		dialog.dismiss();
		promotion.markShown();
		DalreTro.getInstance().storePromotion(promotion);
	}
	
}
