/*
 * Builds context help IDs for the licensing dialogs and a product-activation link, each being the
 * plugin ID, a dot, then a fixed name. All are static constants built once, when the class
 * initializes.
 */
package com.ibm.cic.licensing.common.ui;

@SuppressWarnings("javadoc")
public class UIHelp {
	
	/** The plugin namespace for context help IDs. */
	public static final String PLUGIN_ID_PREFIX = Activator.getPluginId() + '.';

	/**
	 * For a plugin ID of "x", this yields "x.ManageLicensesDialog".
	 */
	public static final String CONTEXT_ManageLicensesDialog = UIHelp.PLUGIN_ID_PREFIX + "ManageLicensesDialog"; //$NON-NLS-1$

	/**
	 * The early-license-check IDs share one naming form: the prefix, then "EarlyLicenseCheck_",
	 * then the dialog's case.
	 */
	public static final String CONTEXT_EarlyLicenseCheck_noLicenseDialog = UIHelp.PLUGIN_ID_PREFIX + 
																			"EarlyLicenseCheck_noLicenseDialog"; //$NON-NLS-1$
	public static final String CONTEXT_EarlyLicenseCheck_trialLicenseWillExpireDialog = UIHelp.PLUGIN_ID_PREFIX + 
																						"EarlyLicenseCheck_trialLicenseWillExpireDialog"; //$NON-NLS-1$
	public static final String CONTEXT_EarlyLicenseCheck_otherLicenseWillExpireDialog = UIHelp.PLUGIN_ID_PREFIX + 
																						"EarlyLicenseCheck_otherLicenseWillExpireDialog"; //$NON-NLS-1$
	public static final String CONTEXT_EarlyLicenseCheck_usingTrialLicenseDialog = UIHelp.PLUGIN_ID_PREFIX + 
																					"EarlyLicenseCheck_usingTrialLicenseDialog"; //$NON-NLS-1$
	public static final String CONTEXT_EarlyLicenseCheck_licenseDisconnectModeDialog = UIHelp.PLUGIN_ID_PREFIX + 
																						"EarlyLicenseCheck_licenseDisconnectModeDialog"; //$NON-NLS-1$
	public static final String CONTEXT_EarlyLicenseCheck_incompatibleServerVersionDialog = UIHelp.PLUGIN_ID_PREFIX + 
																						"EarlyLicenseCheck_incompatibleServerVersionDialog";	 //$NON-NLS-1$

	/**
	 * Every ID relies on the prefix being declared first, since static fields initialize in text
	 * order. A constant placed above the prefix would read it as null and start with "null".
	 */
	public static final String CONTEXT_ActivateProductLink = UIHelp.PLUGIN_ID_PREFIX + "ActivateProductLink"; //$NON-NLS-1$

}
