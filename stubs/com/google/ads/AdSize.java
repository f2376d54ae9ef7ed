/*
 * Stand-in for the AdMob ad service, which cannot be had here: no ads are fetched; a load reports
 * a received ad to its listener at once. See README.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
