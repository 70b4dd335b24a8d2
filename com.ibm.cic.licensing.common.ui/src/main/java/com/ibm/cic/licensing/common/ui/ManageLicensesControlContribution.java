package com.ibm.cic.licensing.common.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * {@link WorkbenchWindowControlContribution} that adds a button to the
 * workbench window. When clicked, it opens a {@link ManageLicensesDialog}.
 * 
 */
public class ManageLicensesControlContribution extends WorkbenchWindowControlContribution {

	/**
	 * Resolved once per class load and shared by all instances. The image itself is created per
	 * instance.
	 */
	private static final ImageDescriptor KEY_DESC = create("key.gif");

	private Button button;
	/**
	 * Created lazily, owned by this contribution and disposed in dispose().
	 */
	private Image keyImage = null;
	private int licenseStatus = 0;

	/**
	 * Creates and lays out this control contribution's SWT control.
	 * 
	 * @param parent
	 *            The parent of this control contribution
	 * @return the control
	 */
	@Override
	protected Control createControl(Composite parent) {
		button = new Button(parent, SWT.PUSH);
		button.setImage(getButtonImage());
		button.setText(Messages.Button_Label_ManageLicenses);
		button.setToolTipText(Messages.Button_Tooltip_ManageLicenses);
		button.setFont(JFaceResources.getDialogFont());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressed();
			}
		});

		// drop in a reference to this control in EarlyLicenseCheck; the button must exist by now,
		// since setLicenseStatus dereferences it.
		EarlyLicenseCheck.setManageLicensesControl(this);

		return button;
	}

	protected void buttonPressed() {
		ManageLicensesDialog diag = new ManageLicensesDialog(button.getShell());
		diag.open();
	}

	@Override
	public void dispose() {
		if (keyImage != null) {
			keyImage.dispose();
			keyImage = null;
		}
		// Clears the reference first, so EarlyLicenseCheck no longer holds a disposed
		// contribution.
		EarlyLicenseCheck.setManageLicensesControl(null);
		super.dispose();
	}

	/**
	 * Set the current status of the installed product licenses. This is used to
	 * display a warning or error indication on the button.
	 * 
	 * @param status
	 *            status code of installed product licenses
	 */
	public void setLicenseStatus(int status) {
		this.licenseStatus = status;
		button.setImage(getButtonImage());
		button.setText(Messages.Button_Label_ManageLicenses);
	}

	private static ImageDescriptor create(String path) {
		return ImageDescriptor.createFromURL(makeImageURL(path));
	}

	private static URL makeImageURL(String path) {
		// $nl$ lets FileLocator pick a locale-specific icon folder if one exists.
		String fullPath = "$nl$/icons/elcl16/" + path; //$NON-NLS-1$	
		return FileLocator.find(Activator.getDefault().getBundle(), new Path(fullPath), null);

	}

	private Image getKeyImage() {
		if (keyImage == null) {
			keyImage = KEY_DESC.createImage();
		}
		return keyImage;
	}

	private Image getButtonImage() {
		// 2 shows the warning icon and 4 the error icon. Any other value shows the key icon.
		// Registry images are not disposed here.
		if (licenseStatus == 2) {
			return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
		} else if (licenseStatus == 4) {
			return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
		} else {
			return getKeyImage();
		}
	}

}
