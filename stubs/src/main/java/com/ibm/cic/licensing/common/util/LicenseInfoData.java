// Stand-in for the licensing core: one row of the licence status table.
package com.ibm.cic.licensing.common.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Function;

/**
 * An offering together with the result of its licence check.
 */
public class LicenseInfoData {

	private final ProductInformation offering;
	private final LicenseStatus status;

	public LicenseInfoData(LicenseStatus status) {
		this.offering = status.getOffering();
		this.status = status;
	}

	public ProductInformation getOffering() {
		return offering;
	}

	/**
	 * The offering id and version, which tell one row from another.
	 */
	public String getCombinationID() {
		return offering.getId() + '_' + offering.getVersion();
	}

	public String getOfferingName() {
		return offering.getName();
	}

	public String getOfferingVersion() {
		return offering.getVersion();
	}

	public String getLicenseType() {
		return offering.isTryAndBuy() ? "Try and buy" : "Standard"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getLicenseStatus() {
		return status.getStatusCode() == LicenseStatus.NO_LICENSE ? "No license" : "Licensed"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getExpirationDateStr() {
		return status.getExpireDateString();
	}

	public boolean isTryAndBuy() {
		return offering.isTryAndBuy();
	}

	public String getPurchaseUrl() {
		return offering.getPurchaseUrl();
	}

	public static void sortByOfferingName(boolean reverse, LicenseInfoData[] infos) {
		sort(reverse, infos, LicenseInfoData::getOfferingName);
	}

	public static void sortByOfferingVersion(boolean reverse, LicenseInfoData[] infos) {
		sort(reverse, infos, LicenseInfoData::getOfferingVersion);
	}

	public static void sortByLicenseType(boolean reverse, LicenseInfoData[] infos) {
		sort(reverse, infos, LicenseInfoData::getLicenseType);
	}

	public static void sortByLicenseStatus(boolean reverse, LicenseInfoData[] infos) {
		sort(reverse, infos, LicenseInfoData::getLicenseStatus);
	}

	public static void sortByExpirationDate(boolean reverse, LicenseInfoData[] infos) {
		sort(reverse, infos, LicenseInfoData::getExpirationDateStr);
	}

	/**
	 * Sorts in place by the given text, ignoring case; reverse gives descending order.
	 */
	private static void sort(boolean reverse, LicenseInfoData[] infos, Function<LicenseInfoData, String> key) {
		Comparator<LicenseInfoData> order = Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER);
		Arrays.sort(infos, reverse ? order.reversed() : order);
	}
}
