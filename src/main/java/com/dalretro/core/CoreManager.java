/*
 * CoreManager is a process-wide singleton that must be created with initialize before getInstance
 * returns anything but null. It builds a PromoConfig describing the device and app, and each
 * network operation (feature sync, promotion load, Facebook-backed sign-in, code redemption)
 * creates a fresh ApiClient from that config plus the app key and secret. Results are written to
 * SharedPreferences files and to FeatureStore or PromoStore, then reported through the caller's
 * callback. An HTTP 401 from feature sync, promotion load or redemption calls signOut, which
 * clears the stored session and rebuilds the config before the caller is told of the failure.
 */
package com.dalretro.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalretro.a.FacebookError;
import com.dalretro.a.FacebookException;
import com.dalretro.a.FacebookSession;
import com.dalretro.a.FacebookSession.FacebookListener;
import com.dalretro.b.ApiClient;
import com.dalretro.b.ApiClient.ApiCallback;
import com.dalretro.b.ApiRequest;
import com.dalretro.b.ApiRequest.Method;
import com.dalretro.b.ApiResponse;
import com.dalretro.util.ConnectionUtils;
import com.dalretro.internal.AuthListener;
import com.dalretro.internal.CampaignPromotion;
import com.dalretro.internal.CodeRedeemListener;
import com.dalretro.internal.FacebookPermissions;
import com.dalretro.internal.FeatureCallback;
import com.dalretro.internal.FeatureStore;
import com.dalretro.internal.JsonFeature;
import com.dalretro.internal.PromoCallback;
import com.dalretro.internal.PromoConfig;
import com.dalretro.internal.PromoStore;
import com.dalretro.internal.Promotion;
import com.dalretro.internal.SessionInitializer;
import com.dalretro.internal.SignInListener;
import com.dalretro.internal.UserInfo;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoreManager {
	
	// private static data
	private static CoreManager instance = null;
	/**
	 * Package-visible and not final; every log line in this class starts with this prefix and uses
	 * the tag "[PromoKit]".
	 */
	static String LOG_PREFIX = "PROMOKITCORE";
	
	//instance data 
	private String appKey;
	private String appSecret;
	/**
	 * Package-visible so the anonymous callbacks and other classes in the package can reach the
	 * context and the current config directly.
	 */
	Context context;
	/**
	 * Replaced with a new PromoConfig by configureSession, which runs both at construction and on
	 * every signOut.
	 */
	PromoConfig session;
	private Random random;
	
	/**
	 * The context must be assigned before configureSession, because that method reads resources
	 * and the package manager through it.
	 */
	private CoreManager(Context context, String appKey, String appSecret){
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.configureSession();
		random = new Random();
	}
	
	/**
	 * Returns null, after logging an error, when initialize has not run yet, so callers get a null
	 * reference rather than an exception.
	 */
	public static CoreManager getInstance(){
		
		if(instance == null){
			Log.e("[PromoKit]", LOG_PREFIX + " ERROR -- call initialize first ");
		}
		
		return instance;
	}
	
	/**
	 * Each call builds a new instance and drops the previous one with its in-memory session;
	 * anything already committed to SharedPreferences is kept.
	 */
	public static void initialize(Context context, String appKey, String appSecret){
		instance = new CoreManager(context, appKey, appSecret);
		
	}
	
	/**
	 * Builds a fresh config each time: SessionInitializer runs first with the context, then device
	 * id, locale country, model, SDK level, kit version, app version and package name are set from
	 * the current device and package.
	 */
	private void configureSession(){
		session = new PromoConfig();
		SessionInitializer.initialize(session, context);
		session.setDeviceId(ConnectionUtils.getDeviceIdentifier(context));
		session.setCountry(this.context.getResources().getConfiguration().locale.getCountry());
		session.setDeviceModel(Build.MODEL);
		
		// Build.VERSION.SDK is the API level as a string, not the integer SDK_INT.
		session.setAndroidSdk(Build.VERSION.SDK);
		
		session.setKitVersion("0.9.5");
		
		String version = "";
		// Any exception from the package lookup is swallowed, leaving the app version as the empty
		// string.
		try {
			PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch (Exception ex){
		}
		session.setAppVersion(version);
		session.setPackageName(this.context.getApplicationContext().getPackageName());
	}
	
	/**
	 * The built-in host is used unless the manifest meta-data holds an "api_host" entry; a failed
	 * lookup is logged and falls back to the built-in host.
	 */
	final ApiClient createApiClient(){
		String apiHost = "https://api.example/api/v1/";
		
		try {
            ApplicationInfo ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if(metaData != null){
            	Object apiMeta = metaData.get("api_host");
            	// If "api_host" is present but not a String, the cast throws, the generic catch
            	// logs it, and apiHost keeps its built-in value because the assignment never
            	// happens.
            	if(apiMeta != null) apiHost = (String) metaData.get("api_host");
            }
        } catch (PackageManager.NameNotFoundException e) {
        	Log.e("[PromoKit]", LOG_PREFIX + " could not establish initial connection with api host: " + e.getMessage());
        } catch (Exception e){
        	Log.e("[PromoKit]", LOG_PREFIX + " could not establish initial connection with api host: " + e.getMessage());
        }
        
		return new ApiClient(apiHost, this.appKey, this.appSecret, session);
	}
	
	/**
	 * Written with a synchronous commit to the same file and key that getLastPromptedTime reads,
	 * where 0 means never prompted.
	 */
	public final void setLastPromptedTime(long when){
		Editor editor = context.getSharedPreferences("ab_appbarbecue_store", Context.MODE_PRIVATE).edit();
		editor.putLong("ab_last_prompted_key", when);
		editor.commit();
	}
	
	public final void syncFeatures(final FeatureCallback callback){
		Log.i("[PromoKit]", LOG_PREFIX + " Syncing features");
		
		Map<String, String> params = new HashMap<String, String>();
		// GET on the "features" path with no parameters.
		ApiRequest request = new ApiRequest(Method.GET, params, "features");
		
		this.createApiClient().send(request, new ApiCallback(){

			@Override
			public void onSuccess(ApiResponse response) {
				// Features are keyed by id, so a duplicate id in the response keeps the later
				// entry in the map, though each copy is passed to FeatureStore as it is read.
				Map<String, Feature> features = new HashMap<String, Feature>();
				JSONArray featureList = response.getJsonArray();
				
				try {
					// A null array or a bad element throws and lands in the catch below; features
					// stored before the failure stay stored, but the caller gets onSyncFailed
					// rather than a partial map.
					for(int i = 0; i < featureList.length(); i++){
						JSONObject featureObject = featureList.getJSONObject(i);
						Feature feature = new JsonFeature(featureObject);
						features.put(feature.getId(), feature);
						
						FeatureStore.storeFeature(feature, context);
					}

					Log.i("[PromoKit]", LOG_PREFIX + " " + features.size() + " features synced");

					callback.onFeaturesReceived(features);
				}
				catch (Exception ex){
					Log.e("[PromoKit]", LOG_PREFIX + "error parsing features: " + ex.getMessage());
					
					callback.onSyncFailed();
				}
			}
			
			@Override
			public void onFailure(ApiResponse response){
				// A 401 clears the session via signOut before the failure is reported, so the next
				// call starts signed out.
				if(response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					Log.e("[PromoKit]", LOG_PREFIX + " Failed to sync features: authorization failed.");
				
					CoreManager.this.signOut();
					
					callback.onSyncFailed();
				}
				else {
					Log.e("[PromoKit]", LOG_PREFIX + " Failed to sync features: " + response.getErrorMessage());

					callback.onSyncFailed();
				}
			}

			@Override
			public void onError(String message) {
				Log.e("[PromoKit]", LOG_PREFIX + " Error syncing features: " + message);

				callback.onSyncFailed();
			}
		});
	}

	/**
	 * Saves under the promotion's id in PromoStore, the same key loadPromotions uses, so a later
	 * server sync overwrites or removes it.
	 */
	public final void storePromotion(Promotion promotion){
		PromoStore.savePromo(promotion.getId(), promotion.toJson().toString(), this.context);
	}
	
	public final void loadPromotions(final PromoCallback callback){
		
		// Zero means promotions were never synced from the server.
		long lastSynced = this.context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE).getLong("ab_promos_last_synced_key", 0);
		
		long now = System.currentTimeMillis();
		long delta = now - lastSynced;
		
	
		// Cached promotions are served only when a sync happened less than 1500 ms ago and the
		// store is not empty; for example a sync 1000 ms ago with two stored promos returns them
		// with no request, while an empty store or a 2000 ms gap goes to the server.
		if(lastSynced != 0 && delta < 1500d) {
			List<Promotion> promos = PromoStore.getAllPromos(this.context);
			
			if(promos != null && promos.size() != 0){
				
				// Falls back to 24 when no interval has been saved yet.
				float interval = this.context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE).getFloat("ab_promos_popup_interval_key", 24);
				PromoStore.getPromosUrl(this.context);
				
				callback.onPromosLoaded(promos, interval);
				
				Log.i("[PromoKit]", LOG_PREFIX + " Not time to get promotions");
				return;
			}
		}
		
		Log.i("[PromoKit]", LOG_PREFIX + " Getting promotions from server");
		
		Map<String, String> params = new HashMap<String, String>();
		// GET on the "campaigns" path; the response is an object holding "config" and a
		// "campaigns" array.
		ApiRequest request = new ApiRequest(Method.GET, params, "campaigns");
		
		this.createApiClient().send(request, new ApiCallback(){

			@Override
			public void onSuccess(ApiResponse response) {
				List<Promotion> promotions = new ArrayList<Promotion>();
				
				try{
					
					JSONObject promoResult = response.getJsonObject();
					JSONObject config = promoResult.getJSONObject("config");
					// A missing "config" or "popup_interval" throws JSONException, which the outer
					// catch reports through onError.
					float interval = (float) config.getDouble("popup_interval");
					
					String promoUrl = null;
					try {
						// The URL is run through URL, URI and Uri parsing so that only a
						// well-formed value is kept as a string.
						promoUrl = Uri.parse(ConnectionUtils.toUrl(config.getString("promos_url")).toURI().toString()).toString();
					} catch (MalformedURLException e) {
						Log.e("[PromoKit]", LOG_PREFIX + "Error parsing promos url: " + e.getMessage());
						callback.onError(e.getMessage());
					} catch (URISyntaxException e) {
						Log.e("[PromoKit]", LOG_PREFIX + "Error parsing promos url: " + e.getMessage());
						callback.onError(e.getMessage());
					}
					
					JSONArray promos = promoResult.getJSONArray("campaigns");
					
					// Ids already in the store; each one matched by a server campaign is removed,
					// so what remains after the loop is stale.
					List<String> idList = PromoStore.getPromoKeys(context);
					
					for(int i = 0; i < promos.length(); i++){
						
						CampaignPromotion promotion;
						
						// A malformed campaign is logged and skipped without failing the rest of
						// the sync.
						try {
							JSONObject promoObject = promos.getJSONObject(i);
							promotion = new CampaignPromotion(promoObject);
						} catch (JSONException e) {
							Log.e("[PromoKit]", LOG_PREFIX + " error parsing promo: " + e.getMessage());
							continue;
						}
						
						// Example: the store holds A and B and the server returns B and C; B keeps
						// its stored local state, C is saved as new, and A is left in idList and
						// deleted below.
						if(idList.contains(promotion.getId())){
							idList.remove(promotion.getId());
							//carry over the local state of the already stored promo
							promotion.setLocalState(PromoStore.getPromo(promotion.getId(), context).getLocalState());
						}
						
						
						promotions.add(promotion);
						
						
						PromoStore.savePromo(promotion.getId(), promotion.toJson().toString(), context);
					}
					
					//anything left in this list is not returned by the current query
					//and is removed from the store
					for (String removed : idList){
						PromoStore.removePromo(removed, context);
					}
					
					// Three separate commits; the sync time is written last, and it is what opens
					// the 1500 ms cache window checked at the top of this method.
					Editor editor = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE).edit();
		            editor.putFloat("ab_promos_popup_interval_key", interval);
		            editor.commit();

		            editor = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE).edit();
		            editor.putString("ab_promos_url_key", promoUrl);
		            editor.commit();
		            
		            long timeOfSync = System.currentTimeMillis();
		            editor = context.getSharedPreferences("ab_promo_store", Context.MODE_PRIVATE).edit();
		            editor.putLong("ab_promos_last_synced_key", timeOfSync);
		            editor.commit();

		            Log.i("[PromoKit]", LOG_PREFIX + " " + promotions.size() + " promotions received from server");

		            callback.onPromosLoaded(promotions, interval);
				}
				
				catch(Exception ex){
					Log.e("[PromoKit]", LOG_PREFIX + " error parsing promos: "+ ex.getMessage());
					
					callback.onError(ex.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(ApiResponse response) {
				// A 401 signs out first and then reports a fixed "Authorization failed:" message,
				// not the server's error text.
				if(response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					CoreManager.this.signOut();
					
					callback.onError("Authorization failed:");
				}
				else {
					Log.e("[PromoKit]", LOG_PREFIX + " failed to get promotions from server: " + response.getErrorMessage());

					callback.onError(response.getErrorMessage());
				}
			}

			@Override
			public void onError(String message) {
				Log.e("[PromoKit]", LOG_PREFIX + "error getting promotion from server: " + message);

				callback.onError(message);
			}
			
			
		});
		
	}
	
	/**
	 * Does nothing unless provider is "facebook"; a null provider throws NullPointerException from
	 * equals.
	 */
	public final void signInWithFacebook(String provider, Activity activity, final SignInListener listener){
		if(provider.equals("facebook")) {
			
			String appId = "YOUR_FACEBOOK_APP_ID";
			
			final FacebookSession facebookSession = new FacebookSession(appId);
			
			facebookSession.authorize(activity, FacebookPermissions.PERMISSIONS, new FacebookListener(){

				@Override
				public void onCancel() {
					Log.i("[PromoKit]", LOG_PREFIX + "Facebook sign in cancelled");
					listener.onCancel("Facebook sign in cancelled");
				}

				@Override
				public void onSuccess(Bundle bundle) {
					
					// The provider name, Facebook token and expiry are placed in the session
					// before the server exchange, so the ApiClient created below is built with a
					// config already holding them.
					CoreManager.this.session.setAuthProvider("facebook");
			        CoreManager.this.session.setHtml(facebookSession.getAccessToken());
			        CoreManager.this.session.setExpiryTime(facebookSession.getAccessExpires());
			        
			        // Adapts AuthListener to the caller's SignInListener; note that a server
			        // failure is reported as onCancel, while an error goes to onError.
			        final AuthListener authListener = new AuthListener(){

						@Override
						public void onComplete() { }

						@Override
						public void onSuccess() { listener.onSuccess(); }

						@Override
						public void onError(String message) { listener.onError(message); }

						@Override
						public void onFailure(String message) {  listener.onCancel(message); }
			        	
			        };
			        
				    
			        // POST on the "tokens" path with a null parameter map.
			        ApiRequest apiRequest = new ApiRequest(Method.POST, null, "tokens");
					CoreManager.this.createApiClient().send(apiRequest, new ApiCallback(){

						@Override
						public void onSuccess(ApiResponse response) {
							
							// This local variable shadows the field of the same name, which is why
							// the field is reached through CoreManager.this.session.
							JSONObject session = response.getJsonObject();
							
							// A JSONException here is only logged; the code still goes on to write
							// preferences and call onSuccess.
							try {
								CoreManager.this.session.setAccessToken(session.getString("access_token"));
				    			UserInfo userInfo = new UserInfo(session.getString("email"));
					    		CoreManager.this.session.setUserInfo(userInfo);
				    		} catch (JSONException e) {
				    			Log.e("[PromoKit]", LOG_PREFIX + "Error setting session params: " + e.getMessage());
				    		}
				    		PromoConfig sEntry = CoreManager.this.session; 
				    		
				    		
				    		// Persisted to "ai_session_key", the same file signOut clears.
				    		Editor editor = CoreManager.this.context.getSharedPreferences("ai_session_key", Context.MODE_PRIVATE).edit();
				    		
				    		editor.putString("auth_provider", sEntry.getAuthProvider());
				    		editor.putString("auth_provider_token", sEntry.getHtml());
				    		editor.putLong("auth_provider_token_expires", sEntry.getExpiryTime());
				    		
				    		editor.putString("email", sEntry.getUserInfo().getEmail());
				    		editor.putString("user_id", sEntry.getUserInfo().getUserId());
				    		
				    		editor.commit();
				    		    		
				    		authListener.onSuccess();
						}

						@Override
						public void onFailure(ApiResponse response) {
							Log.e("[PromoKit]", LOG_PREFIX + " failed to authenticate with server: " + response.getErrorMessage());
				    		authListener.onFailure("Failed to sign in");
						}

						@Override
						public void onError(String message) {
							Log.e("[PromoKit]", LOG_PREFIX + " error authenticating with server: " + message);
							authListener.onError("Error signing in");
						}
				    	
				    });
						
				}

				@Override
				public void onDialogError(FacebookException message) {
					Log.e("[PromoKit]", LOG_PREFIX + " Facebook Dialog error: " + message.getMessage());
					listener.onError("Facebook sign in error " + message.getMessage());
				}

				@Override
				public void onError(FacebookError message) {
					Log.e("[PromoKit]", LOG_PREFIX + " Facebook sign in error: " + message.getMessage());
					listener.onError("Facebook sign in error: " + message.getMessage());
				}
				
			});
		}
	}
	
	public final void redeemCode(String code, final CodeRedeemListener listener){
		
		//make param list
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", code);
		// PUT on "codes/" plus the code, with the code also sent as the "id" parameter.
		ApiRequest request = new ApiRequest(Method.PUT, params, "codes/" + code);
		
		this.createApiClient().send(request, new ApiCallback(){

			@Override
			public void onSuccess(ApiResponse response) {
				JSONObject responseObject = response.getJsonObject();
				Feature redeemedFeature = null;
				String serverMessage = null;
				String promoLink = null;
						
				try {
					// Each of "feature", "message" and "promo_link" is optional; an absent feature
					// or message reaches onRedeemed as null.
					if (responseObject.has("feature")) {
						JSONObject featureObject = responseObject.getJSONObject("feature");
						
						redeemedFeature = new JsonFeature(featureObject);
						Log.i("[PromoKit]", LOG_PREFIX +" successfully unlocked feature: " + redeemedFeature.getName());
						
						//store it locally
						FeatureStore.storeFeature(redeemedFeature, context);
					}
				
					if(responseObject.has("message")){
						serverMessage = responseObject.getString("message");
					}
				
					if(responseObject.has("promo_link")){
						promoLink = responseObject.getString("promo_link"); 
					}
					
					listener.onRedeemed(redeemedFeature, serverMessage);
				}
				catch (Exception ex){
					Log.e("[PromoKit]", LOG_PREFIX + "error parsing feature: " + ex.getMessage());
					
					String error = "Invalid feature received";
					listener.onError(error);
				}
				
			}

			@Override
			public void onFailure(ApiResponse response) {
				
				// A 401 signs out and reports onSessionExpired rather than onRedeemFailed.
				if(response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					CoreManager.this.signOut();
					
					listener.onSessionExpired();
				}
				else {
					// Other failures pass the server's "message" field to onRedeemFailed, or the
					// word "error" when the body is missing or lacks that field.
					JSONObject responseObject = response.getJsonObject();
					
					String errorMessage = "";
					
					try {
						errorMessage = responseObject.getString("message");
					}
					catch (Exception ex){
						Log.e("[PromoKit]", LOG_PREFIX + " unexpected response when redeeming code: " + ex.getMessage());
						errorMessage = "error";
					}
					
					listener.onRedeemFailed(errorMessage);
				}
			}

			@Override
			public void onError(String message) {
				String errorMessage = LOG_PREFIX + " error redeeming code: "+ message;
				Log.e("[PromoKit]", errorMessage);
				
				// Example: a message of "timeout" gives "Error unlocking feature : timeout", and a
				// null message gives just "Error unlocking feature".
				if(message == null) { message = ""; }
				else {message = " : " + message; }
				errorMessage = "Error unlocking feature" + message;
				listener.onError(errorMessage);
			}
		});
	}
	
	/**
	 * Reads "ai_feature_key" directly rather than through FeatureStore; an id with no stored entry
	 * is logged and reported as locked.
	 */
	public final boolean isFeatureUnlocked(String id){
		boolean unlocked = false;
		
		try {
			SharedPreferences settings = context.getSharedPreferences("ai_feature_key", Context.MODE_PRIVATE);
			if(!settings.contains(id)){
				// Thrown and caught within this method only, to route the not-stored case to the
				// log line and the false default.
				throw new FeatureStore.FeatureNotStoredException();
			}
			
			unlocked = settings.getBoolean(id, false);
		}
		catch (FeatureStore.FeatureNotStoredException ex){
			Log.i("[PromoKit]", LOG_PREFIX + " Feature state is not stored on device");
		}
		
		return unlocked;
	}

	public final Random getRandom() {
		return this.random;
	}

	public final String getDeviceId() {
		return session.getDeviceId();
    }
	
	public final long getLastPromptedTime(){
		// Returns 0 when setLastPromptedTime has never been called.
		return context.getSharedPreferences("ab_appbarbecue_store", Context.MODE_PRIVATE).getLong("ab_last_prompted_key", 0);
	}
	
	public final void signOut(){
		
		// Clears every stored session value: provider, token, expiry, email and user id.
		Editor editor = context.getSharedPreferences("ai_session_key", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		
		// isActive is checked on the old config, before configureSession below replaces it, so the
		// Facebook logout follows the session that was in place.
		if (session.isActive()){
			try {
				FacebookSession facebookSession = new FacebookSession("YOUR_FACEBOOK_APP_ID");
				facebookSession.logOut(context);
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
		
		// Rebuilds the config from the device, so device fields survive sign-out while auth fields
		// start over.
		this.configureSession();
	}
	
	/**
	 * Both conditions are required. The access token comes from the server's "access_token", so a Facebook
	 * login alone does not count as signed in.
	 */
	public final boolean isSignedIn(){
		return (session.isActive() && session.getAccessToken() != null);
	}
	
	public final String getUserEmail(){
		return session.getUserInfo().getEmail();
	}
	
	public final String getDeviceModel(){
		return session.getDeviceModel();
	}
}
