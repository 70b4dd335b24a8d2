/*
 * Error dialog for license problems. Its message area uses a FormText widget instead of a plain
 * label, so the message can hold markup and hyperlinks. A link with the special href
 * prodActivationDoc opens a help context; any other href is opened as a URL in the external
 * browser, and failures are only logged. Accessible names for the icon come from JFace's standard
 * strings, and the Details button is always offered.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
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
 * Subclass of ErrorDialog that changes only the message area and whether the Details button is
 * shown.
 */
public class LicenseErrorDialog extends ErrorDialog {
    	
    public LicenseErrorDialog(Shell parentShell, String msg, IStatus astatus, Hashtable piErrors)
	{
		// IStatus.ERROR is the severity mask that ErrorDialog uses to decide which statuses it
		// displays.
		super(parentShell, Messages.Dialog_Title_LicInfo, 
			msg, astatus, IStatus.ERROR);
        
        // Replaces the message set by the superclass so that a null msg becomes a fallback text
        // and createMessageArea always has something to render.
        message = (msg != null) ? msg : Messages.Internel_Error_No_Msg;
	}

	/**
	 * Overrides the inherited message area and returns the parent composite, not the FormText.
	 */
	protected Control createMessageArea(Composite composite) {
		// create image
        Image image = getImage();
        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);
            // Gives the image the label's background so that transparent pixels blend with the
            // dialog.
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            addAccessibleListeners(imageLabel, image);
            imageLabel.setLayoutData(new GridData(
                    GridData.HORIZONTAL_ALIGN_CENTER
                            | GridData.VERTICAL_ALIGN_BEGINNING));
        }
        
        if (message != null) {
            FormText form = new FormText(composite, SWT.MULTI | SWT.READ_ONLY);
            // Text starting with <form> after leading whitespace is parsed as FormText markup; any
            // other text is shown as plain text with URLs turned into links.
            if (message.trim().startsWith("<form>")) { //$NON-NLS-1$
                form.setText(message, true, false);
            } else {
                form.setText(message, false, true);
            }
            GridData data = new GridData(GridData.FILL_HORIZONTAL
                    | GridData.VERTICAL_ALIGN_BEGINNING);
            // A minimum width keeps long messages from collapsing the dialog.
            data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
            form.setLayoutData(data);
            form.addHyperlinkListener(new HyperlinkAdapter() {
                public void linkActivated(HyperlinkEvent event) {
                	String hrefVal = (String)event.getHref();
                	// The href is compared without regard to case; any other value is treated as a
                	// URL.
                	if (hrefVal.equalsIgnoreCase("prodActivationDoc")){ //$NON-NLS-1$
                		PlatformUI.getWorkbench().getHelpSystem().displayHelp(
        					UIHelp.CONTEXT_ActivateProductLink);
                	} else {
	                    try {
	                        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().
	                        	openURL(new URL(hrefVal));
	                    } catch (PartInitException pie) {
	                        // Link failures are logged only, and the dialog stays open.
	                        Logger.logNtrace("failed to get Browser support", pie); //$NON-NLS-1$
	                    } catch (MalformedURLException mue) {
	                        Logger.logNtrace("failed to display: " + hrefVal, mue); //$NON-NLS-1$
	                    }
                	}
                }
            });
        }

		return composite;
	}
	
    private void addAccessibleListeners(Label l, final Image image) {
        l.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            // Leaves the default accessible name unchanged when the image is not one of the
            // standard icons.
            public void getName(AccessibleEvent e) {
                String name = getAccessibleMessageFor(image);
                if (name == null) {
                    return;
                }
                e.result = name;
            }
        });
    }
    
    /**
     * Finds the standard icon by equality and returns its JFace resource string.
     */
    private String getAccessibleMessageFor(Image image) {
        if (image.equals(getErrorImage())) {
            return JFaceResources.getString("error"); //$NON-NLS-1$
        }
        if (image.equals(getWarningImage())) {
            return JFaceResources.getString("warning"); //$NON-NLS-1$
        }
        if (image.equals(getInfoImage())) {
            return JFaceResources.getString("info"); //$NON-NLS-1$
        }
        if (image.equals(getQuestionImage())) {
            return JFaceResources.getString("question"); //$NON-NLS-1$
        }
        return null;
    }
    
    /**
     * Always shows the Details button, even when the status has no children to list.
     */
    protected boolean shouldShowDetailsButton() {
        return true;
    }
}
