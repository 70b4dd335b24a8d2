package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * {@link MessageDialog} that displays an icon (warning, error, etc) and a
 * formatted message, which may contain HTML (to add links for example). The
 * dialog contains the standard OK button, plus a button to open the
 * ManageLicensesDialog.
 * 
 */
public class LicenseMessageDialog extends MessageDialog {

	/**
	 * The title is shared by every instance and is read from Messages once, when the class loads.
	 */
	private static final String DIALOG_WINDOW_TITLE = Messages.Dialog_Title_LicInfo;

	private static final String MANAGE_LICENSES_BTN_LABEL = Messages.Button_Label_ManageLicenses;
	/**
	 * Offset from CLIENT_ID so it cannot collide with the standard JFace button IDs that
	 * super.buttonPressed handles.
	 */
	private static final int MANAGE_LICENSES_BTN_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * @param parentShell
	 * @param imageType
	 *            the icon to display next to the message ({@link MessageDialog#ERROR} , {@link MessageDialog#WARNING}, {@link MessageDialog#INFORMATION},
	 *            or {@link MessageDialog#QUESTION})
	 * @param displayMsg
	 *            the message to be displayed. May be SWT HTML text, if it
	 *            starts with "&lt;form&gt;"
	 */
	public LicenseMessageDialog(Shell parentShell, int imageType, String displayMsg) {
		// Labels are in the same order as createButtonsForButtonBar, and index 0 (Manage Licenses)
		// is the default-button index.
		super(parentShell, DIALOG_WINDOW_TITLE, null, displayMsg, imageType, new String[] { MANAGE_LICENSES_BTN_LABEL, IDialogConstants.OK_LABEL }, 0);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		// Super is not called here, so the return code is not set and this dialog stays open under
		// the new one.
		case MANAGE_LICENSES_BTN_ID: {
			// open a ManageLicensesDialog while showing a busy cursor
			BusyIndicator.showWhile(null, new Runnable() {
				public void run() {
					ManageLicensesDialog diag = new ManageLicensesDialog(getShell());
					diag.open();
				}
			});
			break;
		}
		default: {
			// MessageDialog sets the return code to the button ID and closes the dialog.
			super.buttonPressed(buttonId);
			break;
		}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// override the default button bar - make two buttons, the 'Manage
		// Licenses' button and the 'OK' button. Do not close the dialog when
		// the 'Manage Licenses' button is pressed.
		createButton(parent, MANAGE_LICENSES_BTN_ID, MANAGE_LICENSES_BTN_LABEL, false);
		// OK is the default button, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			// imageLabel is the inherited field, so the base class sees the label created here.
			imageLabel = new Label(composite, SWT.NULL);
			// Matches the label background so transparent areas of the icon blend in.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			addAccessibleListeners(imageLabel, image);
			imageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
		}
		if (message != null) {
			FormText formText = new FormText(composite, SWT.MULTI | SWT.READ_ONLY);
			// reveal hyperlinks even if message text doesn't say "form"
			if (message.trim().startsWith("<form>")) {
				// Parses the form markup and does not auto-link bare URLs.
				formText.setText(message, true, false);
			} else {
				// Plain text: tags are not parsed, but bare URLs become hyperlinks.
				formText.setText(message, false, true);
			}
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
			// A fixed width hint makes long messages wrap instead of widening the dialog.
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			formText.setLayoutData(data);
			formText.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					String href = (String) e.getHref();
					// This reserved href opens a help context instead of a browser.
					if (href.equalsIgnoreCase("prodActivationDoc")) { //$NON-NLS-1$
						PlatformUI.getWorkbench().getHelpSystem().displayHelp(UIHelp.CONTEXT_ActivateProductLink);

					} else {
						// open external URL
						try {
							// Failures are only logged, and the dialog stays open.
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(href));
						} catch (PartInitException e1) {
							Logger.logNtrace("failed to get Browser support", e1);
						} catch (MalformedURLException e1) {
							Logger.logNtrace("failed to display: " + href, e1);
						}
					}
				}
			});
		}
		// Returns the parent composite, not the text control.
		return composite;
	}

	private void addAccessibleListeners(Label label, final Image image) {
		label.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				String accessibleMessage = getAccessibleMessageFor(image);
				// For any image other than the four standard ones, e.result stays unchanged.
				if (accessibleMessage == null) {
					return;
				}
				e.result = accessibleMessage;
			}
		});
	}

	/**
	 * Return a <code>String</code> whose value is based on the image provided.
	 * 
	 * @param image
	 * @return String
	 */
	private String getAccessibleMessageFor(Image image) {
		// Compares against the shared JFace dialog images, so only those exact images get a name.
		if (image.equals(getErrorImage())) {
			return JFaceResources.getString("error");//$NON-NLS-1$
		} else if (image.equals(getWarningImage())) {
			return JFaceResources.getString("warning");//$NON-NLS-1$
		} else if (image.equals(getInfoImage())) {
			return JFaceResources.getString("info");//$NON-NLS-1$
		} else if (image.equals(getQuestionImage())) {
			return JFaceResources.getString("question");//$NON-NLS-1$
		}
		return null;
	}

}
