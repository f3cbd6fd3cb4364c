// Stand-in for the in-app billing inventory: the SKUs owned.
package com.common.billing;

import java.util.Set;

public class Inventory {

	private final Set<String> ownedSkus;

	Inventory(Set<String> ownedSkus) {
		this.ownedSkus = ownedSkus;
	}

	public Purchase getPurchase(String sku) {
		return ownedSkus.contains(sku) ? new Purchase(sku) : null;
	}
}
