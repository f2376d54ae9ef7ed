/*
 * Stand-in for the AdMob ad service, which cannot be had here: no ads are fetched; a load reports
 * a received ad to its listener at once. See README.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public enum ErrorCode {
	}

	public enum Gender {
		MALE
	}

	private Gender gender;
	private final Set<String> keywords = new HashSet<String>();

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	public AdRequest addKeyword(String keyword) {
		keywords.add(keyword);
		return this;
	}
}
