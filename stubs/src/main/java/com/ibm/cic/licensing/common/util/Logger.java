// Stand-in for the licensing core: its logging, into the Eclipse log.
package com.ibm.cic.licensing.common.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

public class Logger {

	private static final String PLUGIN_ID = "com.ibm.cic.licensing.common"; //$NON-NLS-1$

	/**
	 * Debug option that turns on tracing of method calls (with -debug and an options file).
	 */
	public static final String DEBUG_METHODS = PLUGIN_ID + "/debug/methods"; //$NON-NLS-1$

	public static boolean isTracing(String option) {
		return "true".equalsIgnoreCase(Platform.getDebugOption(option)); //$NON-NLS-1$
	}

	public static void trace(String msg) {
		log(new Status(IStatus.INFO, PLUGIN_ID, msg));
	}

	public static void logNtrace(String msg, Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, msg, t));
	}

	private static void log(IStatus status) {
		Platform.getLog(FrameworkUtil.getBundle(Logger.class)).log(status);
	}
}
