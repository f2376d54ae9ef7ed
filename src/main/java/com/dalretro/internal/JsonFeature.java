/*
 * Feature values read once from a JSON object; the getters return them as read.
 */
package com.dalretro.internal;

import com.dalretro.core.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFeature implements Feature {

	private boolean earned;
	private String name;
	private String uniqueId;
	private int usageCount;
	private String description;
	/**
	 * Each get call throws JSONException when its key is missing or has the wrong type, so a
	 * partial object yields no instance. "unique_id" becomes the value returned by getId.
	 */
	public JsonFeature(JSONObject chunk) throws JSONException {
		this.earned = chunk.getBoolean("earned");
		this.usageCount = chunk.getInt("usage_count");
		this.name = chunk.getString("name");
		this.uniqueId = chunk.getString("unique_id");
		this.description = chunk.getString("description");
	}
	
	public final String getDescription() {
		return this.description;
	}

	public final String getId() {
		return this.uniqueId;
	}

	public final String getName() {
		return this.name;
	}

	public final int getUsageCount() {
		return this.usageCount;
	}

	public final boolean isEarned() {
		return this.earned;
	}
	
}
