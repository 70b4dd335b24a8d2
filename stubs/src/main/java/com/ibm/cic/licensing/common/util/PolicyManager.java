// Stand-in for the licensing core: its licensing policy settings.
package com.ibm.cic.licensing.common.util;

public class PolicyManager {

	/**
	 * System property that turns on floating (FlexLM) licences; false when unset.
	 */
	public static final String FLEXLM_ENABLED = "com.ibm.cic.licensing.flexlm.enabled"; //$NON-NLS-1$

	public static boolean isFlexEnabled() {
		return Boolean.getBoolean(FLEXLM_ENABLED);
	}
}
