/*
 * Loads promotions asynchronously and, once enough time has passed since the last popup, shows one
 * randomly chosen eligible promotion in an alert dialog with an HTML body. The listener may be
 * null; when set, it hears of load failures, receipt and display, and the two click listeners
 * built here report the button presses. The dialog is built on the UI thread through the activity.
 * The last-prompt time kept by DalreTro is updated only when a dialog is about to be built.
 */
package com.dalretro.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;

import com.dalretro.core.DalreTro;
import com.dalretro.core.PromosListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PromoPopup {
	
	private static String logTag = "INDIEYARDPROMOPOPUP";
	/**
	 * Package-visible so the click listeners can launch intents from this activity and forward
	 * events to this listener.
	 */
	Activity activity;
	PromosListener listener;
	
	public PromoPopup(Activity activity, PromosListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	public final void showPromos() {
		Log.i("[DalreTro]", logTag+" Showing Promo Popup");
				
		DalreTro.getInstance().loadPromotions(new PromoCallback(){

			@Override
			public final void onError(String message) {
				Log.e("[DalreTro]", "error loading promotion: "+message);
				if(listener != null){
					listener.onPromosNotReceived();
				}
			}

			@Override
			public final void onPromosLoaded(List<Promotion> result, float secondsIntervalBetweenPromos) {
	
				
				if(result.size() > 0){		
					Log.i("[DalreTro]", result.size()+" promotions loaded");
					
					if(listener != null){
						listener.onPromosReceived();
					}
					
					// wait another interval before showing this promo
	
					long lastShowMillis = DalreTro.getInstance().getLastPromptedTime();
					long currentMillis = System.currentTimeMillis();
					
					// Elapsed time in fractional seconds. For example, a gap of 90500 ms gives
					// 90.5, which passes an interval of 90.
					float secondsSinceLastShow = (float)((currentMillis-lastShowMillis)/1000d);
					
					// A last-prompt time of zero means no popup has been recorded, so the first
					// one is not delayed. When the interval has not passed, nothing more happens
					// after onPromosReceived.
					if(lastShowMillis == 0 || secondsSinceLastShow >= secondsIntervalBetweenPromos){
						Log.i("[DalreTro]", "Time to show a promo popup");
						List<Promotion> activePromos = new ArrayList<Promotion>();
						
						for(Promotion p : result){
							// An eligible promo is active and is either repeatable or tied to a
							// feature id not yet unlocked. A one-shot promo therefore stops
							// appearing once its id is unlocked.
							if(p.isActive() && (p.isRepeatable() || !DalreTro.getInstance().isFeatureUnlocked(p.getId()))){
								activePromos.add(p);
							}
						}
						int count = activePromos.size();
						
						
						if(count != 0){
							Random r = DalreTro.getInstance().getRandom();
			
							// nextInt(count) yields 0 to count-1; with 3 eligible promos, index 2
							// is the last. The count of zero is excluded above, because nextInt
							// needs a positive bound.
							int random = r.nextInt(count);
							
							Log.i("[DalreTro]", "Randomly picking promo "+random+" to show");
							
							final Promotion chosen = activePromos.get(random);
									
							activity.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									try {
										if(activity != null && !activity.isFinishing()){
											
											// The time is recorded before the dialog is built, so
											// a failure while building still starts a new
											// interval.
											DalreTro.getInstance().setLastPromptedTime(System.currentTimeMillis());
											final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
											
											builder.setTitle(chosen.getTitle());
											
											String br = chosen.getHtml();
											WebView wv = new WebView(activity);
											wv.loadDataWithBaseURL("", br, "text/html", "UTF-8", "");
											wv.setBackgroundColor(Color.BLACK);
											
											// "Check!" sits in the negative slot and "Not now" in
											// the positive slot. Because the dialog is not
											// cancelable, back presses and outside touches do not
											// close it; only the buttons do.
											builder.setView(wv)
											.setCancelable(false)
											.setNegativeButton("Check!", new CheckClickListener(PromoPopup.this, chosen))
											.setPositiveButton("Not now", new DismissClickListener(PromoPopup.this, chosen));
										
											final AlertDialog alert = builder.create();
											alert.show();
											
											if(listener != null){
												listener.onPromosDisplayed();
											}
											
										} else {
											Log.w("[DalreTro]", "Activity was not ready to show promo popup");
										}
									} catch (Exception e) {
										// Any failure while building or showing the dialog is
										// logged here instead of propagating out of the UI-thread
										// runnable.
										Log.e("[DalreTro]", "Error displaying popup: " + e.getMessage());
									}
								}
							});
							
							
						}
					}
		
				} else {
					Log.i("[DalreTro]", "no promotions were found");
					if(listener != null){
						listener.onPromosNotReceived();
					}
				}
				
			}
			
		});
	}
	
}
