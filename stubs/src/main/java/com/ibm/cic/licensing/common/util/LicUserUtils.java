// Stand-in for the licensing core: what it knows of the user's session.
package com.ibm.cic.licensing.common.util;

import com.ibm.cic.licensing.common.IMessengerProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class LicUserUtils {

	public static final String MESSENGER_PROVIDER_POINT = "com.ibm.cic.licensing.common.messengerProvider"; //$NON-NLS-1$

	private static boolean runningHeadless = false;

	private static volatile long lastUIActivityTime = 0;

	private static IMessengerProvider messengerProvider;

	public static void setRunningHeadless(boolean headless) {
		runningHeadless = headless;
	}

	/**
	 * The time of the user's latest input, which tells when a floating licence may go back.
	 */
	public static void setLastUIActivityTime(long time) {
		lastUIActivityTime = time;
	}

	public static long getLastUIActivityTime() {
		return lastUIActivityTime;
	}

	/**
	 * The registered messenger, created on the first call; null when none is registered.
	 */
	public static synchronized IMessengerProvider getMessengerProvider() throws CoreException {
		if (messengerProvider == null) {
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(MESSENGER_PROVIDER_POINT)) {
				messengerProvider = (IMessengerProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
				break;
			}
		}
		return messengerProvider;
	}
}
