/*
 * Stand-in for Google Play in-app billing, which cannot be had here: setup succeeds, nothing is
 * ever paid, so the inventory holds no purchase and a purchase flow fails. See README.
 */
package com.ralrilin.sc3;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
