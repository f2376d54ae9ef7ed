/*
 * Stand-in for Google Play in-app billing, which cannot be had here: setup succeeds, nothing is
 * ever paid, so the inventory holds no purchase and a purchase flow fails. See README.
 */
package com.ralrilin.sc3;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	private final Set<String> skus;

	Inventory(Set<String> skus) {
		this.skus = new HashSet<String>(skus);
	}

	public boolean hasPurchase(String sku) {
		return skus.contains(sku);
	}
}
