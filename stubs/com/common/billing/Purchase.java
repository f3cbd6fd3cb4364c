// Stand-in for an in-app billing purchase.
package com.common.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return "";
	}
}
