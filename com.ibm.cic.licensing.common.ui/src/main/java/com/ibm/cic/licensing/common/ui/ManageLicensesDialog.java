/*
 * Extends the status table dialog with three actions that all go through the licensing core: Apply
 * License and Remove hand a key file or the selected row to LicenseChecker, and Refresh reads the
 * rows again from RegScanner. An accepted change also reloads the rows and then offers a workbench
 * restart. A refused one only shows the core's status in an error dialog. Done carries OK_ID and
 * falls through to the superclass, which closes the dialog with OK.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.core.LicenseChecker;
import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.LicenseInfoData;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The licence status table of every license-enabled offering, with buttons to apply a licence
 * key file, remove the selected offering's licence and read the statuses again.
 */
public class ManageLicensesDialog extends LicenseStatusDialog {

	/**
	 * Offsets from CLIENT_ID keep these ids apart from JFace's standard button ids, so
	 * buttonPressed can route them before the superclass handles the rest.
	 */
	private static final int APPLY_LICENSE_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int UNINSTALL_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int REFRESH_ID = IDialogConstants.CLIENT_ID + 3;

	public ManageLicensesDialog(Shell parentShell) {
		// The rows are read and checked once here; later changes show only after Refresh or an
		// accepted change.
		super(parentShell, RegScanner.getLicenseInfoDataArray(), null);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ManageLicensesDialog_title);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, UIHelp.CONTEXT_ManageLicensesDialog);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, APPLY_LICENSE_ID, Messages.ManageLicensesDialog_applyLicense, false);
		createButton(parent, UNINSTALL_ID, Messages.ManageLicensesDialog_uninstall, false);
		createButton(parent, REFRESH_ID, Messages.ManageLicensesDialog_refreshLicenseStatus, false);
		createButton(parent, IDialogConstants.OK_ID, Messages.ManageLicensesDialog_done, true);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == APPLY_LICENSE_ID) {
			String keyFile = chooseLicenseKeyFile();
			// A cancelled chooser gives null, and nothing is sent to the core.
			if (keyFile != null) {
				licenseChanged(LicenseChecker.applyLicenseKey(keyFile));
			}
		} else if (buttonId == UNINSTALL_ID) {
			LicenseInfoData info = getSelectedInfo();
			// A null selection sends nothing to the core.
			if (info != null) {
				licenseChanged(LicenseChecker.removeLicense(info));
			}
		} else if (buttonId == REFRESH_ID) {
			setRowInput(RegScanner.getLicenseInfoDataArray());
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * The licence key file that the user chooses, or null when the choice is cancelled.
	 */
	protected String chooseLicenseKeyFile() {
		return new FileDialog(getShell(), SWT.OPEN).open();
	}

	/**
	 * A refusal shows the core's status; an accepted change needs a restart.
	 */
	private void licenseChanged(IStatus status) {
		if (!status.isOK()) {
			new LicenseErrorDialog(getShell(), status.getMessage(), status, null).open();
			return;
		}
		setRowInput(RegScanner.getLicenseInfoDataArray());
		MessageDialog restart = new MessageDialog(getShell(), Messages.ManageLicensesDialog_title, null,
				Messages.ManageLicensesDialog_mustExitWorkbench, MessageDialog.INFORMATION,
				new String[] { Messages.Button_Label_RestartWorkbench }, 0);
		if (restart.open() == 0) {
			Activator.restartWorkbench();
		}
	}
}
