/*
 * Stand-in for Google Play in-app billing, which cannot be had here: setup succeeds, nothing is
 * ever paid, so the inventory holds no purchase and a purchase flow fails. See README.
 */
package com.ralrilin.sc3;

public class IabResult {
	private final boolean success;

	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
