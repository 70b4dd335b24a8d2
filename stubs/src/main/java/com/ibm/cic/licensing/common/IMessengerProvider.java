// Stand-in for the licensing core: the interface through which the core shows its messages.
package com.ibm.cic.licensing.common;

import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;

/**
 * Shows the core's licensing messages to the user. An implementation is registered through the
 * extension point com.ibm.cic.licensing.common.messengerProvider.
 */
public interface IMessengerProvider {

	public void displayInfo(String msg);

	public void displayWarning(String msg);

	/**
	 * Warns about the given offering, once.
	 */
	public void displayWarning(ProductInformation pi, String msg);

	public void dispalyError(String msg);

	public void displayError(String msg, IStatus astatus, Hashtable errors);
}
