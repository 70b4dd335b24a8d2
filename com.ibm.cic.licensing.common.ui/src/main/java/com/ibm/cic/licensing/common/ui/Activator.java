package com.ibm.cic.licensing.common.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // System property that allows running without a license
    private static final String UNLICENSED_EXECUTION_ALLOWED = "com.ibm.cic.unlicensed.execution.allowed"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

	// True if we're able to display warning dialogs.
	private boolean messengerEnabled = false;

    /**
	 * The constructor
	 */
	public Activator() {
		// The shared instance is set as soon as the framework constructs the plug-in, so
		// getDefault() works before start() runs. stop() clears it again.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault() returns null. getPluginId() and Messenger's headless check then
		// fail on that null.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
    /**
     * Return the plug-in ID
     * 
     * @return the plug-in ID
     */
    public static String getPluginId()
    {
        // This throws NullPointerException if called before construction or after stop.
        return getDefault().getBundle().getSymbolicName();
    }

	
	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The bundle id is a literal here, so this works without the shared instance.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.cic.licensing.common.ui", path); //$NON-NLS-1$
	}
	
	public static void closeWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		// This does nothing while no window is active or a close is already under way, so a second
		// call never re-enters close().
		if (activeWindow == null || workbench.isClosing()){
			return;
		}
		workbench.close();
	}
	
	public static void restartWorkbench() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		// Same guard as closeWorkbench: no restart without an active window or while already
		// closing.
		if (activeWindow == null || workbench.isClosing()){
			return;
		}
		workbench.restart();
	}
		
	public boolean isMessengerEnabled() {
		return messengerEnabled;
	}
	
    public static boolean isUnlicensedExecutionAllowed()
    {
        // This is true only when the property is "true", ignoring case. Absent or any other value
        // gives false.
        return Boolean.getBoolean(UNLICENSED_EXECUTION_ALLOWED);
    }

    /**
		 * Do the license check of all the license-enabled features/products. When finished,
		 * notify Messenger that its dialogs can be displayed (we set messengerEnabled = true).
		 */
	public void queueLicenseCheck()	{
		// Without a running workbench no check is queued. The messenger is enabled at once, so its
		// dialogs are not held back waiting for a check that never happens.
		if (!PlatformUI.isWorkbenchRunning()){
			messengerEnabled = true;
			return;
		}
			
		// If we are running under the test application, do not do any license 
		// checking. Otherwise we might get a license dialog blocking the
		// ui tests from running.
		
		if (isUiTestApplicationRunning()){
			// Test runs skip the check but still enable the messenger.
			messengerEnabled = true;
			return;
		}
		
		// Performing the License check has to happen after the Workbench is
		// up, so it is queued with asyncExec.
		
		final IWorkbench workbench = PlatformUI.getWorkbench();
		
		// Do the actual work in a runnable, which will get executed when the
		// workbench is initialized.

		workbench.getDisplay().asyncExec(new Runnable() {
			
			// This runs later on the UI thread. If no window is active by then, the check is
			// skipped and messengerEnabled stays false, so Messenger keeps treating the session as
			// headless.
			public void run(){
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window != null) {
	                      
					// Check licenses

					EarlyLicenseCheck.checkLicenses(window);
	                
	                // Note: if the workbench is closing, we shouldn't enable the
	                // messenger, since encountering that situation means we have 
	                // displayed a license explanation dialog complaining about a bad
	                // or no license, before closing the workbench.

	                if (!workbench.isClosing()) {
	                	// This flag is written on the UI thread and read by Messenger's runnables,
	                	// which also run there.
	                	messengerEnabled = true;
	                }
				}
			}
		});

	}
	
	private boolean isUiTestApplicationRunning(){
		boolean isUiTestApp = false;
		// The property may be null. Calling equals on the literals handles that.
		String eclipseApp = System.getProperty("eclipse.application");
		if ("org.eclipse.pde.junit.runtime.uitestapplication".equals(eclipseApp)
				||
				"org.eclipse.test.uitestapplication".equals(eclipseApp)){
			isUiTestApp = true;
		}
				
		return isUiTestApp;
	}

}
