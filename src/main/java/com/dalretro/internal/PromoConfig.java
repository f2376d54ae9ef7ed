package com.dalretro.internal;

public final class PromoConfig {

	private String title;
	private String html;
	private String campaign;
	private long expiryTime;
	private UserInfo settings = new UserInfo();
	private String locale; 
	private String subtitle;
	private String url;
	private String buttonText;
	private String footer;
	private String imageUrl;
	private String disclaimer;
	
	public final void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	public final void setSettings(UserInfo settings) {
		this.settings = settings;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}
	
	public final boolean isActive(){
		return html != null && 
				(expiryTime == 0 || System.currentTimeMillis() < expiryTime);
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final void setTitle(String title){
		this.title = title;
	}
	
	public final String getTitle(){
		return this.title;
	}
	
	public final void setHtml(String html) {
		this.html = html;
	}
	
	public final String getHtml(){
		return html;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public final long getExpiryTime() {
		return this.expiryTime;
	}

	public final void setLocale(String locale) {
		this.locale = locale;
	}

	public final String getSubtitle() {
		return this.subtitle;
	}

	public final void setImageUrl(String url) {
		imageUrl = url;
	}

	public final void setFooter(String footer) {
		this.footer = footer;
	}

	public final String getLocale() {
		return this.locale;
	}
	
	public final String getImageUrl(){
		return this.imageUrl;
	}
	
	public final void setButtonText(String buttonText){
		this.buttonText = buttonText;
	}

	public final UserInfo getSettings() {
		return this.settings;
	}

	public final void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	public final String getFooter() {
		return this.footer;
	}
	
	public final void setDisclaimer(String legal){
		this.disclaimer = legal;
	}
	

	public final String getButtonText() {
		return this.buttonText;
	}

	public final String getCampaign() {
		return this.campaign;
	}
	
	public final String getDisclaimer(){
		return this.disclaimer;
	}
}
