/*
 * The workbench calls earlyStartup once, on a background thread after startup; the check itself is
 * only queued.
 */
package com.ibm.cic.licensing.common.ui;

import org.eclipse.ui.IStartup;

/**
 * Queues the licence check when the workbench starts (extension org.eclipse.ui.startup).
 */
public class LicenseCheckStartup implements IStartup {

	public void earlyStartup() {
		Activator.getDefault().queueLicenseCheck();
	}
}
