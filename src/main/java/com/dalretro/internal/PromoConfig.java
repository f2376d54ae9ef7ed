/*
 * Mutable holder for promo settings and for device and app details, filled through setters and
 * read through getters. Only isActive computes anything: it combines the HTML body with an expiry
 * timestamp. The setters do no checking, so each value is kept as given, null included.
 */
package com.dalretro.internal;

public final class PromoConfig {

	private String authProvider;
	private String html;
	private String androidSdk;
	/**
	 * Epoch milliseconds, compared with System.currentTimeMillis; 0 means the config never
	 * expires.
	 */
	private long expiryTime;
	/**
	 * Starts as a fresh UserInfo, so getUserInfo is non-null unless setUserInfo is given null.
	 */
	private UserInfo userInfo = new UserInfo();
	private String appVersion; 
	private String packageName;
	private String accessToken;
	private String deviceModel;
	private String country;
	private String deviceId;
	private String kitVersion;
	
	public final void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	public final void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	public final void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	/**
	 * Active needs HTML to show and either no expiry or one still ahead. For example, with html
	 * set and expiryTime 1000, a clock of 999 gives true and 1000 gives false, because the
	 * comparison is strict.
	 */
	public final boolean isActive(){
		return html != null && 
				(expiryTime == 0 || System.currentTimeMillis() < expiryTime);
	}
	
	public final String getAccessToken() {
		return accessToken;
	}
	
	public final void setAuthProvider(String authProvider){
		this.authProvider = authProvider;
	}
	
	public final String getAuthProvider(){
		return this.authProvider;
	}
	
	public final void setHtml(String html) {
		this.html = html;
	}
	
	public final String getHtml(){
		return html;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public final long getExpiryTime() {
		return this.expiryTime;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public final String getPackageName() {
		return this.packageName;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final String getAppVersion() {
		return this.appVersion;
	}
	
	public final String getDeviceId(){
		return this.deviceId;
	}
	
	public final void setDeviceModel(String deviceModel){
		this.deviceModel = deviceModel;
	}

	public final UserInfo getUserInfo() {
		return this.userInfo;
	}

	public final void setAndroidSdk(String androidSdk) {
		this.androidSdk = androidSdk;
	}

	public final String getCountry() {
		return this.country;
	}
	
	public final void setKitVersion(String kitVersion){
		this.kitVersion = kitVersion;
	}
	

	public final String getDeviceModel() {
		return this.deviceModel;
	}

	public final String getAndroidSdk() {
		return this.androidSdk;
	}
	
	public final String getKitVersion(){
		return this.kitVersion;
	}
}
