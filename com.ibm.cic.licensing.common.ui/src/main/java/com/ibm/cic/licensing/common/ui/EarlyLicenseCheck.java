/*
 * Runs the start-up license check and changes the UI to match its result. Activator queues
 * checkLicenses onto the display thread. It collects each license-enabled offering's status from
 * RegScanner under a progress dialog and keeps the most serious condition, in this order: missing
 * license, soon-to-expire license, trial license, disconnected license. From that condition it
 * picks a dialog, shows or hides the licensing toolbar action set, and stores a status number in a
 * static field. That field is pushed to the toolbar control whether the control registers before
 * or after the check.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.LicenseStatus;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Do license checking on workbench start, alter the UI based on results
 * of license check.
 *
 */
public class EarlyLicenseCheck  {
	
	/**
	 * Action set that setLicenseToolbarVisible shows or hides on the active page.
	 */
	private static final String TOOLBAR_ACTION_SET_ID = "com.ibm.cic.licensing.common.ui.toolbar.actionSet"; //$NON-NLS-1$
	/**
	 * System property read by suppressIgnoreablePopUps.
	 */
	private static final String SUPPRESS_POP_UPS = "suppress_pop_ups"; //$NON-NLS-1$
	/**
	 * Toolbar control that receives licenseStatus; it stays null until setManageLicensesControl
	 * registers one.
	 */
	private static ManageLicensesControlContribution manageLicensesControl = null;
	/**
	 * Last computed status: 0 when nothing needs attention or only a trial is in use, 2 for an
	 * expiry or disconnect warning, 4 for a missing license. It is static so that a control
	 * registered after the check still receives it.
	 */
	private static int licenseStatus = 0;
	
	/**
	 * Opens a progress dialog and message dialogs on the window's shell, so it must run on the UI
	 * thread, as the asyncExec runnable in Activator does.
	 */
	public static void checkLicenses( IWorkbenchWindow window) {

	    // Set only for a missing license; it selects the Exit button label and whether the
	    // workbench is closed afterwards.
	    boolean exitWorkbench = false;

	    LicenseStatus[] licStats;
		// check for any license-enabled features or products
		if (!RegScanner.licenseInfoExtensionsExist())
		{
			// With no license extensions the array is empty, so the scan finds nothing, msg stays
			// null and the toolbar is hidden.
			licStats = new LicenseStatus[0];
		}
		else
		{
	    	// collect the license status of all license-enabled products and features
			ProgressMonitorDialog d = new ProgressMonitorDialog(window.getShell());
			// A one-element array lets the anonymous runnable hand its result back, because
			// captured locals must be final.
			final LicenseStatus[][] statusArrayRef = new LicenseStatus[1][];
			try
			{
				// Arguments (true, false) run the scan in a forked thread and give the progress
				// dialog no cancel button.
				d.run(true, false, new IRunnableWithProgress() {
				     public void run(IProgressMonitor monitor) {
				    	 statusArrayRef[0] = RegScanner.getLicenseStatusArray(monitor);
				    	 // look for the override (suppressed license checks)
						 if (RegScanner.areLicenseChecksSuppressed())
						 {
							 // Suppressed checks are treated as an empty status list, so no dialog
							 // appears and the toolbar is hidden.
							 statusArrayRef[0] = new LicenseStatus[] {};
						 }
				     }
				});
			}
			catch (Exception e)
			{
				// The failure is only printed and not rethrown; licStats then takes whatever the
				// runnable had stored.
				e.printStackTrace();
			}
			licStats = statusArrayRef[0];
		}
		
		LicenseStatus trialStatus = null;
		LicenseStatus willExpireStatus = null;
		LicenseStatus noLicenseStatus = null;
		LicenseStatus disconnectStatus = null;
		// Scan the status requests to see if any are not ok.
		for (int i = licStats.length-1; i >= 0; --i){
			LicenseStatus temp = licStats[i];
			switch(temp.getStatusCode()){
			case 1:
				// license will expire soon; keep the one expiring first
				if (willExpireStatus == null || temp.getDaysToExpire() < willExpireStatus.getDaysToExpire()){
					willExpireStatus = temp;
				}
				break;
			case 0:
	        	// license ok; remember it if it is a trial license
				if (temp.isLumTrial()){
					trialStatus = temp;
				}
				break;
			case 2:
				// missing license
				noLicenseStatus = temp;
				break;
			case 4:
				// disconnected license that needs a refresh
				disconnectStatus = temp;
				break;
			}
		}
        
		String title = null;
		String msg = null;
		String contextId = null; 	
		int dialogImageType = 0;
		boolean activateToolbar = false;
		boolean unlicensedExecutionAllowed = Activator.isUnlicensedExecutionAllowed();
		// Reset on each run so that a later check with no problems clears an earlier warning
		// status.
		licenseStatus = 0;
		// A missing license takes priority over every other condition.
		if (noLicenseStatus != null){
    		title = Messages.EarlyLicenseCheck_noLicenseTitle;
    		if (noLicenseStatus.isLicensedFeature()){
        		msg = NLS.bind(Messages.EarlyLicenseCheck_noFeatureLicenseMessage
        				, noLicenseStatus.getOfferingName());
    		}
    		else {
        		msg = NLS.bind(Messages.EarlyLicenseCheck_noProductLicenseMessage
        				, noLicenseStatus.getOfferingName());
    		}
    		contextId = UIHelp.CONTEXT_EarlyLicenseCheck_noLicenseDialog;
    		dialogImageType = MessageDialog.ERROR;
    		// The toolbar is shown only when execution of unlicensed
    		// plug-ins is allowed.
    		activateToolbar = unlicensedExecutionAllowed;
    		licenseStatus = 4;
    		exitWorkbench = true;
		}

		else if (willExpireStatus != null){
    		title = Messages.EarlyLicenseCheck_licenseWillExpireTitle;
    		if (willExpireStatus.isLumTrial()){
    			contextId = UIHelp.CONTEXT_EarlyLicenseCheck_trialLicenseWillExpireDialog;
    			if (willExpireStatus.isLicensedFeature()){
    				msg = 
    					Messages.EarlyLicenseCheck_trialFeatureLicenseWillExpireMessage;
    			}
    			else {
    				msg = 
    					Messages.EarlyLicenseCheck_trialProductLicenseWillExpireMessage;
    			}
    		}
    		else {
    			contextId = UIHelp.CONTEXT_EarlyLicenseCheck_otherLicenseWillExpireDialog;
       			if (willExpireStatus.isLicensedFeature()){
    				msg = 
    					Messages.EarlyLicenseCheck_otherFeatureLicenseWillExpireMessage;
    			}
    			else {
    				msg = 
    					Messages.EarlyLicenseCheck_otherProductLicenseWillExpireMessage;
    			}
    		}
    		// For example, 7 days left becomes the string "7" in {0}, with the offering name in
    		// {1}.
    		msg = NLS.bind(msg
    				, new Object[] {String.valueOf(willExpireStatus.getDaysToExpire())
    						, willExpireStatus.getOfferingName()});
    		dialogImageType = MessageDialog.WARNING;
    		activateToolbar = true;
    		licenseStatus = 2;
            // First warning, alert the messenger we've already given the warning
            RegScanner.setExpirationWarned();
		}

		else if (trialStatus != null){
    		title = Messages.EarlyLicenseCheck_usingTrialLicenseTitle;
    		msg = Messages.EarlyLicenseCheck_usingTrialLicenseMessage;
    		contextId = UIHelp.CONTEXT_EarlyLicenseCheck_usingTrialLicenseDialog;
    		dialogImageType = MessageDialog.INFORMATION;
    		activateToolbar = true;
		}

		else if (disconnectStatus != null){
    		title = Messages.EarlyLicenseCheck_licenseDisconnectModeTitle;
    		msg = Messages.EarlyLicenseCheck_licenseDisconnectModeMessage;
    		contextId = UIHelp.CONTEXT_EarlyLicenseCheck_licenseDisconnectModeDialog;
    		// The disconnect template receives the offering name as {0}, the days left as {1} and
    		// the expiry date text as {2}.
    		msg = NLS.bind(msg
    				, new Object[] {disconnectStatus.getOfferingName()
    						, String.valueOf(disconnectStatus.getDaysToExpire())
    						, disconnectStatus.getExpireDateString()});
    		dialogImageType = MessageDialog.WARNING;
    		activateToolbar = true;
    		licenseStatus = 2;
            // First warning, alert the messenger we've already given the warning
            RegScanner.setExpirationWarned();
		}
		
		// The toolbar and status are updated before the early returns below, so they are refreshed
		// even when no dialog is shown.
		setLicenseToolbarVisible(activateToolbar);
		
		if(msg == null){
			return;
		}

        if (!exitWorkbench)
        {
			// Suppression applies only to warnings that can be ignored; the missing-license dialog
			// is always shown.
			if (suppressIgnoreablePopUps()) return;
        }
		
    	String earlyLocatorDoneLabel;
    	if (exitWorkbench)
    	{
    		earlyLocatorDoneLabel = Messages.Button_Label_ExitWorkbench;
    	}
    	else
    	{
    		earlyLocatorDoneLabel = Messages.Button_Label_Ignore;
    	}
    	final String fcontextId = contextId;
    	// Button indexes: 0 is Manage Licenses, 1 is Exit or Ignore, and 2 is an extra Ignore
    	// added only for a missing license when unlicensed execution is allowed.
    	ArrayList buttonLabelList = new ArrayList(3);
    	buttonLabelList.add(Messages.Button_Label_ManageLicenses);
    	buttonLabelList.add(earlyLocatorDoneLabel);
    	// Integer.MAX_VALUE never matches a button index, so without the extra Ignore button every
    	// non-zero return closes the workbench in the missing-license case.
    	int ignoreIndex = Integer.MAX_VALUE;
    	if (exitWorkbench && unlicensedExecutionAllowed){
    		ignoreIndex = buttonLabelList.size();
    		buttonLabelList.add(Messages.Button_Label_Ignore);
    	}
    	String[] buttonLabels = (String[])buttonLabelList.toArray(new String[buttonLabelList.size()]);
    	MessageDialog thisDialog = new MessageDialog(window.getShell(),
		        title,
		        null,
		        msg, dialogImageType, 
		        buttonLabels, 
		        0) {
    		
    		// Attaches the chosen help context to the dialog shell so that F1 help matches the
    		// condition shown.
    		protected void configureShell(Shell newShell) {
		        super.configureShell(newShell);
		        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, fcontextId);
		    }
    	};
    	
	    // Return code 0 is Manage Licenses; any other code, such as closing the dialog without
	    // pressing a button, takes this branch.
	    if (0 != thisDialog.open())
	    {
	        // For a missing license, Exit or closing the dialog shuts down the workbench; only the
	        // extra Ignore button keeps it running.
	        if (exitWorkbench &&
	        	ignoreIndex != thisDialog.getReturnCode()){
	        	Activator.closeWorkbench();
	        }
	        return;
	    }
	    // Choosing Manage Licenses opens the management dialog instead, and this method does not
	    // close the workbench afterwards.
	    ManageLicensesDialog d = new ManageLicensesDialog(
	    		window.getShell());
	    d.open();
	}
	
	/**
	 * This routine checks to see if an option was set that
     * suppresses 'ignorable' popups (primarily evaluation licensing messages)
     */
    private static boolean suppressIgnoreablePopUps()
    {
        // Returns true for any value except an absent property, "0" or "false" in any case; for
        // example, "1" or "yes" suppresses pop-ups.
        String suppressPopUps = System.getProperty(SUPPRESS_POP_UPS);
        if(suppressPopUps == null) return false;
        if(suppressPopUps.equals("0")) return false; //$NON-NLS-1$
        if(suppressPopUps.equalsIgnoreCase("false")) return false;//$NON-NLS-1$
		return true;
    }


	/**
	 * Returns without doing anything when there is no active window or page, and in that case the
	 * status is not pushed to the control either.
	 */
	private static void setLicenseToolbarVisible(boolean isVisible) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		if (activeWindow == null){
			return;
		}
		IWorkbenchPage page = activeWindow.getActivePage();
		if (page == null){
			return;
		}
		
		if (manageLicensesControl != null){
			manageLicensesControl.setLicenseStatus(licenseStatus);
		}
		
		if (isVisible){
			page.showActionSet(TOOLBAR_ACTION_SET_ID);
		}
		else {
			page.hideActionSet(TOOLBAR_ACTION_SET_ID);
		}
	}


	/**
	 * Pushes the current status right away so that a control created after checkLicenses has run
	 * still shows the result.
	 */
	public static void setManageLicensesControl(ManageLicensesControlContribution manageLicensesControl) {
		EarlyLicenseCheck.manageLicensesControl = manageLicensesControl;
		if (manageLicensesControl != null){
			manageLicensesControl.setLicenseStatus(licenseStatus);
		}
	}

}
