// Stand-in for the licensing core: finds the license-enabled offerings and checks their licences.
package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.ProductInformation;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class RegScanner {

	public static final String OFFERINGS_POINT = "com.ibm.cic.licensing.common.offerings"; //$NON-NLS-1$

	private static boolean expirationWarned = false;

	/**
	 * The offerings declared now; the registry is read on each call, so offerings added or
	 * removed at run time count.
	 */
	private static ProductInformation[] getOfferings() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(OFFERINGS_POINT);
		ProductInformation[] offerings = new ProductInformation[elements.length];
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement e = elements[i];
			offerings[i] = new ProductInformation(e.getAttribute("id"), e.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
					e.getAttribute("version"), "feature".equals(e.getAttribute("type")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Boolean.parseBoolean(e.getAttribute("tryAndBuy")), e.getAttribute("purchaseUrl")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return offerings;
	}

	public static boolean licenseInfoExtensionsExist() {
		return getOfferings().length > 0;
	}

	/**
	 * Checks the licence of every declared offering, in declaration order.
	 */
	public static LicenseStatus[] getLicenseStatusArray(IProgressMonitor monitor) {
		ProductInformation[] offerings = getOfferings();
		LicenseStatus[] statuses = new LicenseStatus[offerings.length];
		monitor.beginTask("Checking licenses", offerings.length); //$NON-NLS-1$
		for (int i = 0; i < offerings.length; i++) {
			monitor.subTask(offerings[i].getName());
			statuses[i] = LicenseChecker.checkLicense(offerings[i]);
			monitor.worked(1);
		}
		monitor.done();
		return statuses;
	}

	/**
	 * The table rows of every declared offering, freshly checked.
	 */
	public static LicenseInfoData[] getLicenseInfoDataArray() {
		LicenseStatus[] statuses = getLicenseStatusArray(new NullProgressMonitor());
		LicenseInfoData[] infos = new LicenseInfoData[statuses.length];
		for (int i = 0; i < statuses.length; i++) {
			infos[i] = new LicenseInfoData(statuses[i]);
		}
		return infos;
	}

	/**
	 * Nothing may switch the licence check off.
	 */
	public static boolean areLicenseChecksSuppressed() {
		return false;
	}

	/**
	 * Remembers that the user has been warned of an expiring licence.
	 */
	public static void setExpirationWarned() {
		expirationWarned = true;
	}
}
