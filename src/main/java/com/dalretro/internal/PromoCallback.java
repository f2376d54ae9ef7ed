/*
 * Callback that gets the loaded promotions with the seconds to wait between popups, or an error
 * message.
 */
package com.dalretro.internal;

import java.util.List;

public interface PromoCallback {
	
	public void onPromosLoaded(List<Promotion> result, float secondsIntervalBetweenPromos);

	public void onError(String message); 
}
