/*
 * Callback for receiving features keyed by string, plus a finish signal.
 */
package com.dalretro.internal;

import com.dalretro.core.Feature;

import java.util.Map;

public interface FeatureCallback {
	public void onFeaturesReceived(Map<String, Feature> features);

	public void onFinished();
}
