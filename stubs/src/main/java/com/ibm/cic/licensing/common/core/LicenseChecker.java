// Stand-in for the licensing core: its licence check, which always refuses, and licence changes,
// which it refuses too.
package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LicenseChecker {

	private static final String PLUGIN_ID = "com.ibm.cic.licensing.common"; //$NON-NLS-1$

	private static final String DEFAULT_PURCHASE_MESSAGE = "To keep using this offering, purchase a license:"; //$NON-NLS-1$

	/**
	 * No offering ever holds a licence here: the answer is always status 2, no license.
	 */
	public static LicenseStatus checkLicense(ProductInformation offering) {
		return new LicenseStatus(offering, LicenseStatus.NO_LICENSE);
	}

	/**
	 * Refused: no key file is accepted.
	 */
	public static IStatus applyLicenseKey(String keyFile) {
		if (!new File(keyFile).isFile()) {
			return error("The license key file " + keyFile + " cannot be read."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return error("The license key file " + keyFile + " holds no license key that can be accepted."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Refused: the offering holds no licence to remove.
	 */
	public static IStatus removeLicense(LicenseInfoData info) {
		return error("No license of " + info.getOfferingName() + " " + info.getOfferingVersion() //$NON-NLS-1$ //$NON-NLS-2$
				+ " is installed, so none can be removed."); //$NON-NLS-1$
	}

	/**
	 * FormText markup holding the message, or a default purchase sentence, and a link to the URL.
	 */
	public static String getLicenseMessageFormText(String message, String purchaseUrl) {
		String text = message != null ? message : DEFAULT_PURCHASE_MESSAGE;
		return "<form><p>" + text + "</p><p><a href=\"" + purchaseUrl + "\">" + purchaseUrl + "</a></p></form>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, message);
	}
}
