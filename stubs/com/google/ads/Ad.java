/*
 * Stand-in for the AdMob ad service, which cannot be had here: no ads are fetched; a load reports
 * a received ad to its listener at once. See README.
 */
package com.google.ads;

public interface Ad {
}
