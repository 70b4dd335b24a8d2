// Stand-in for the licensing core: the result of one offering's licence check.
package com.ibm.cic.licensing.common.util;

/**
 * Status codes: 0 licensed, 1 will expire soon, 2 no license, 4 disconnected. The stand-in's
 * check only ever gives 2.
 */
public class LicenseStatus {

	public static final int NO_LICENSE = 2;

	private final ProductInformation offering;
	private final int statusCode;

	public LicenseStatus(ProductInformation offering, int statusCode) {
		this.offering = offering;
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * A refused licence has no expiry: no days are left.
	 */
	public int getDaysToExpire() {
		return 0;
	}

	public String getExpireDateString() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * True only while a trial licence is in use; a refused offering uses none.
	 */
	public boolean isLumTrial() {
		return false;
	}

	public boolean isLicensedFeature() {
		return offering.isFeature();
	}

	public String getOfferingName() {
		return offering.getName();
	}

	public ProductInformation getOffering() {
		return offering;
	}
}
