// Stand-in for the licensing core: a license-enabled offering as it declared itself.
package com.ibm.cic.licensing.common.util;

/**
 * A license-enabled offering, read from the extension point com.ibm.cic.licensing.common.offerings.
 */
public class ProductInformation {

	private final String id;
	private final String name;
	private final String version;
	private final boolean feature;
	private final boolean tryAndBuy;
	private final String purchaseUrl;
	private boolean expirationWarned = false;

	public ProductInformation(String id, String name, String version, boolean feature,
			boolean tryAndBuy, String purchaseUrl) {
		this.id = id;
		this.name = name;
		this.version = version;
		this.feature = feature;
		this.tryAndBuy = tryAndBuy;
		this.purchaseUrl = purchaseUrl;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public boolean isFeature() {
		return feature;
	}

	public boolean isTryAndBuy() {
		return tryAndBuy;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public boolean isExpirationWarned() {
		return expirationWarned;
	}

	public void setExpirationWarned(boolean expirationWarned) {
		this.expirationWarned = expirationWarned;
	}
}
