/*
 * Static helpers over a private SharedPreferences file that keeps each promotion as a JSON string
 * under its id. The same file also holds interval, last-sync and url entries, which the listing
 * methods skip by key substring. Reads rebuild CampaignPromotion objects. Writes use commit and
 * return its result.
 */
package com.dalretro.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoStore {
	public static Promotion getPromo(String key, Context context) {
		Promotion retVal = null;
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);

		try {
			String jsonString = prefs.getString(key, null);
			if (jsonString != null) {
				JSONObject c = new JSONObject(jsonString);
				retVal = new CampaignPromotion(c);
			}
		} catch (JSONException e) {
			Log.e("[DalreTro]", "error getting promo from store: "+e.getMessage());
			// A value that fails to parse is deleted, so the next lookup for this key returns null
			// without parsing again.
			removePromo(key, context);
			retVal = null;
		}
		return retVal;

	}
	
	public static List<String> getPromoKeys(Context context){
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);
		Map<String, ?> all = prefs.getAll();
		List<String> retVal = new ArrayList<String>();
		for(String key : all.keySet()){
			// The match is by substring, so any key that merely contains one of the three reserved
			// names is excluded too.
			if(!key.contains("ab_promos_popup_interval_key") &&
					!key.contains("ab_promos_last_synced_key") &&
					!key.contains("ab_promos_url_key")){
				retVal.add(key);
			}
		}
		return retVal;
	}

	public static boolean savePromo(String id, String json, Context context) {
		boolean retVal = false;
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(id, json);

		// commit writes synchronously and returns false when the write fails.
		retVal = editor.commit();
		return retVal;
	}

	public static List<Promotion> getAllPromos(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);
		Map<String, ?> promos = prefs.getAll();
		Set<String> keys = promos.keySet();
		List<Promotion> retVal = new ArrayList<Promotion>();

		for (String key : keys) {
			if(!key.contains("ab_promos_popup_interval_key") &&
					!key.contains("ab_promos_last_synced_key") &&
					!key.contains("ab_promos_url_key")){
				try {
					// Each stored value is read as text. Entries that fail to parse are logged and
					// skipped; unlike in getPromo, they stay in the store.
					JSONObject c = new JSONObject(promos.get(key).toString());
					CampaignPromotion p = new CampaignPromotion(c);
					retVal.add(p);
				} catch (JSONException e) {
					Log.e("[DalreTro]", "error getting promos from store + "+e.getMessage());
				}
			}
		}

		return retVal;
	}

	public static boolean removePromo(String id, Context context) {
		boolean retVal = false;
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(id);
		retVal = editor.commit();

		return retVal;
	}

	public static String getPromosUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE);
		// Yields an empty string, not null, when no url has been stored.
		String retVal = prefs.getString("ab_promos_url_key", "");

		return retVal;
	}
	
}
