/*
 * Shows license messages from the licensing core as JFace dialogs on the active workbench shell.
 * When the class loads, a static initializer checks whether the loading thread has a Display.
 * Without one it marks LicUserUtils as headless; with one, and with Flex licensing enabled, it
 * starts UI activity tracking. Warning and error dialogs are posted to the default display with
 * asyncExec, while info dialogs open on the calling thread. Each dialog is skipped until Activator
 * reports that the messenger is enabled, which happens after the start-up license check.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.IMessengerProvider;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Messenger implements IMessengerProvider{
		
	public Messenger(){
		
	}
	
	
	static {
	
		/*
		 * UI activity tracking is started only when running with a display
		 * and FlexLM is enabled.
		 */
		if (isHeadlessStart()){
			if (Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.trace("Messenger - isHeadlessStart() returned true, no UIActivityTracking"); //$NON-NLS-1$
			}
            // Headless is decided only by the thread that loads this class having no current
            // Display.
            LicUserUtils.setRunningHeadless(true);
		}
		else if (PolicyManager.isFlexEnabled()){
			UiActivityTracker.startTrackingUIActivity();
			if (Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.trace("Messenger - Flexlm is enabled, startTrackingUIActivity() called"); //$NON-NLS-1$
			}
		}
		else {
			if (Logger.isTracing(Logger.DEBUG_METHODS)){
				Logger.trace("Messenger - PolicyManager.isFlexEnabled() returned false, NO UIactivityTracking!"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Runs on the calling thread: from a thread without a Display, isRunningHeadlessMode returns
	 * true and nothing is shown.
	 */
	public void displayInfo(String msg){
		if (isRunningHeadlessMode()){
			return;
		}
		LicenseMessageDialog infodlg = new LicenseMessageDialog(getActiveWorkbenchShell()
                              ,MessageDialog.INFORMATION,msg);

		infodlg.open();
	}
	
	public void displayWarning(String msg){
		// Exceptions from scheduling the runnable are swallowed, so the caller never sees a
		// failure.
		try	{
			Display.getDefault().asyncExec(new Runnable() {
				public void run(){
					// The check runs inside the runnable on the UI thread, where a current Display
					// exists, so in practice only messengerEnabled decides.
					if (isRunningHeadlessMode()){
						return;
					}
					LicenseMessageDialog infodlg =  new LicenseMessageDialog(getActiveWorkbenchShell()
                              ,MessageDialog.WARNING,msg);

					infodlg.open();
				}
			});
		}
		catch(Exception e){
			
		}
	}
    public void displayWarning(final ProductInformation pi, String msg){
        // The warned flag is set right after scheduling, so repeated calls made before the dialog
        // appears still produce only one warning per product.
        if(pi.isExpirationWarned()) return;
        try {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
					if (isRunningHeadlessMode()){
						return;
					}
                    LicenseMessageDialog infodlg = new LicenseMessageDialog(
                                                              getActiveWorkbenchShell(),
                                                              MessageDialog.WARNING,
                                                              msg);
                    infodlg.open();
                }
            });
            /* Mark this product information so that we don't warn about it again. */
            pi.setExpirationWarned(true);
        }
        catch (Exception e) {
        }
    }

//  ----------------------------------
//  helper methods
//  ----------------------------------
	
	static private Shell getActiveWorkbenchShell(){
        
        // Stays null when there is no active window, and the dialog then opens without a parent
        // shell.
        Shell shell = null;
        // If workbench has already been created, fetch the shell from the workbench.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            shell = window.getShell();
        }
        return shell;
    }

	/**
	 * Returns true when the messenger is not yet enabled, when the current thread has no Display,
	 * or when any exception occurs, such as a null Activator after the plug-in stops.
	 */
	private static boolean isRunningHeadlessMode(){
		try {
			if (!Activator.getDefault().isMessengerEnabled()){
				return true;
			}
			else if (Display.getCurrent() != null){
				return false;
			}
		}
		catch(Exception e){
			return true;
		}
		return true;
	}
    
	/**
	 * True when the calling thread has no Display or the check throws.
	 */
	private static boolean isHeadlessStart(){
		try {
			if (Display.getCurrent() != null){
				return false;
			}
		}
		catch(Exception e){
			return true;
		}
		return true;
	}


	/**
	 * Same as displayWarning but with the error icon.
	 */
	public void dispalyError(String msg) {
		try	{
			Display.getDefault().asyncExec(new Runnable() {
				public void run(){
					if (isRunningHeadlessMode()){
						return;
					}
					LicenseMessageDialog infodlg =  new LicenseMessageDialog(getActiveWorkbenchShell()
                              ,MessageDialog.ERROR,msg);

					infodlg.open();
				}
			});
		}
		catch(Exception e){
		
		}
	}

    /**
     * Shows the richer LicenseErrorDialog, with status details and link handling, on the UI
     * thread.
     */
    public void displayError(final String msg, final IStatus astatus, final Hashtable errors)
    {
    	try	{
    		Display.getDefault().asyncExec(new Runnable() {
    			public void run(){
					if (isRunningHeadlessMode()){
						return;
					}
					LicenseErrorDialog errdlg =  new LicenseErrorDialog(getActiveWorkbenchShell(),
    	            		msg, astatus, errors);
    				errdlg.open();
    			}
    		});
    	}
    	catch(Exception e){
    	
    	}
	}
}
