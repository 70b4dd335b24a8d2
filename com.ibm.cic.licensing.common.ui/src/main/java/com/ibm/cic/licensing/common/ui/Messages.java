/*
 * Holds the localized strings for the licensing UI. When the class loads, NLS.initializeMessages
 * fills each public static String field from the bundle entry that has the same key as the field's
 * name. The other classes use these fields as dialog titles, button labels and NLS.bind templates,
 * so renaming a field also requires renaming its key in the properties file.
 */
package com.ibm.cic.licensing.common.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties file, which is resolved through the class loader.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.ui.messages"; //$NON-NLS-1$

	// -----------------------------------
	// license detail information
	// -----------------------------------
	public static String Table_Title_Product;
	public static String Table_Title_Version;
	public static String Table_Title_LicType;
	public static String Table_Title_LicStatus;
	public static String Table_Title_Expiration;

	// -----------------------------------
	// button lables
	// -----------------------------------
	public static String Button_Label_ManageLicenses;
	public static String Button_Tooltip_ManageLicenses;
	public static String Button_Label_Ignore;
	/**
	 * Second button label of the start-up dialog when a license is missing.
	 */
	public static String Button_Label_ExitWorkbench;
	public static String Button_Label_RestartWorkbench;

	// -----------------------------------
	// messages to say some thing happen
	// -----------------------------------
	public static String Internel_Error_No_Msg;
	/**
	 * Title of LicenseErrorDialog.
	 */
	public static String Dialog_Title_LicInfo;
	
	// -----------------------------------
	// UI messages from ManageLicensesDialog
	// -----------------------------------
	public static String ManageLicensesDialog_title;
	public static String ManageLicensesDialog_applyLicense;
	public static String ManageLicensesDialog_uninstall;
	public static String ManageLicensesDialog_refreshLicenseStatus;
	public static String ManageLicensesDialog_done;
	public static String ManageLicensesDialog_mustExitWorkbench;

	// -----------------------------------
	// EarlyLicenseCheck
	// -----------------------------------
	public static String EarlyLicenseCheck_noLicenseTitle;
	/**
	 * Template that receives the offering name as {0}.
	 */
	public static String EarlyLicenseCheck_noFeatureLicenseMessage;
	public static String EarlyLicenseCheck_noProductLicenseMessage;
	public static String EarlyLicenseCheck_licenseWillExpireTitle;
	/**
	 * Expiry templates receive the day count as {0} and the offering name as {1}.
	 */
	public static String EarlyLicenseCheck_trialFeatureLicenseWillExpireMessage;
	public static String EarlyLicenseCheck_trialProductLicenseWillExpireMessage;
	public static String EarlyLicenseCheck_otherFeatureLicenseWillExpireMessage;
	public static String EarlyLicenseCheck_otherProductLicenseWillExpireMessage;
	public static String EarlyLicenseCheck_usingTrialLicenseTitle;
	public static String EarlyLicenseCheck_usingTrialLicenseMessage;
	public static String EarlyLicenseCheck_licenseDisconnectModeTitle;
	/**
	 * Receives the offering name as {0}, the days left as {1} and the expiry date text as {2}.
	 */
	public static String EarlyLicenseCheck_licenseDisconnectModeMessage;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}

}
