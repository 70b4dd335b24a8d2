/*
 * Tests for the start-up licence check and its toolbar button: offerings are added through the
 * shared support helpers, the check is run, and a hook answers the no-licence dialog as soon as
 * its shell opens. Each test then checks the captured message and buttons, whether the workbench
 * is closing, and whether the toolbar action set's context is active. The hook writes the message
 * and buttons fields, which are read only after checkLicenses returns. System properties set by a
 * test and the added offerings are undone in tearDown, and a last check returns the toolbar to its
 * hidden state.
 */
package com.ibm.cic.licensing.common.ui;

import static com.ibm.cic.licensing.common.ui.LicensingTestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.junit.After;
import org.junit.Test;

/**
 * The start-up licence check and the toolbar button it shows.
 */
public class StartupCheckTest {

	/**
	 * The action set's context id; toolbarShown counts the toolbar as visible only while this id
	 * is among the active context ids.
	 */
	private static final String ACTION_SET = "com.ibm.cic.licensing.common.ui.toolbar.actionSet";
	/**
	 * When set to "true", the no-licence dialog offers an Ignore button, giving three buttons
	 * instead of two.
	 */
	private static final String ALLOWED = "com.ibm.cic.unlicensed.execution.allowed";

	/**
	 * A one-element array holding the dialog's first text, taken as its message, which the hook
	 * fills in checkAndAnswer.
	 */
	private final String[] message = new String[1];
	/**
	 * The dialog texts after the message, taken as the button labels in the order texts returns
	 * them.
	 */
	private List<String> buttons;

	@After
	public void tearDown() throws Throwable {
		// Both properties are cleared before the closing check, so that check runs as if no test
		// had set them.
		System.clearProperty(ALLOWED);
		System.clearProperty("suppress_pop_ups");
		removeOfferings();
		// all clear again: this hides the toolbar
		EarlyLicenseCheck.checkLicenses(window());
		rethrowDialogFailure();
	}

	private static boolean toolbarShown() {
		spin(200);
		return window().getService(IContextService.class).getActiveContextIds().contains(ACTION_SET);
	}

	private static Button toolbarButton() {
		return findButton(window().getShell(), Messages.Button_Label_ManageLicenses);
	}

	/**
	 * Runs the check as the start-up does and answers the no-licence dialog with the given button.
	 * The start-up check has already hidden the toolbar, which the workbench then keeps off for the
	 * session; a reset perspective starts as a new session would.
	 */
	private void checkAndAnswer(String answer) {
		window().getActivePage().resetPerspective();
		whenShellOpens(Messages.EarlyLicenseCheck_noLicenseTitle, shell -> {
			List<String> texts = texts(shell);
			// Assumes texts lists the message before the button labels; subList then holds only
			// the buttons.
			message[0] = texts.get(0);
			buttons = texts.subList(1, texts.size());
			press(shell, answer);
		});
		EarlyLicenseCheck.checkLicenses(window());
	}

	@Test
	public void startUpCheckWithNoOfferingEnablesMessengerAndHidesToolbar() {
		// The check may run later than the test starts, so the test waits for the messenger before
		// asserting.
		waitUntil(() -> Activator.getDefault().isMessengerEnabled());
		assertTrue(Activator.getDefault().isMessengerEnabled());
		assertFalse(toolbarShown());
	}

	@Test
	public void noFeatureLicenseNamesFirstOfferingAndManageLicensesOpensDialog() {
		addOfferings(offering("a.feature", "Alpha Feature", "1.0", "feature", false, null),
				offering("b.product", "Beta Product", "2.0", "product", false, null));
		boolean[] manageOpened = { false };
		whenShellOpens(Messages.ManageLicensesDialog_title, shell -> {
			manageOpened[0] = true;
			press(shell, Messages.ManageLicensesDialog_done);
		});
		checkAndAnswer(Messages.Button_Label_ManageLicenses);

		// The feature comes first, so the message is the feature variant naming "Alpha Feature";
		// with the product first, as in the next test, the product variant names "Beta Product".
		assertEquals(NLS.bind(Messages.EarlyLicenseCheck_noFeatureLicenseMessage, "Alpha Feature"), message[0]);
		// Compared as sets, so button order does not matter; without the allowed property there
		// are just these two buttons.
		assertEquals(new HashSet<>(Arrays.asList(Messages.Button_Label_ManageLicenses, Messages.Button_Label_ExitWorkbench)),
				new HashSet<>(buttons));
		assertTrue(manageOpened[0]);
		assertFalse(PlatformUI.getWorkbench().isClosing());
		assertFalse(toolbarShown());
	}

	@Test
	public void ignoreWhenAllowedKeepsWorkbenchAndShowsErrorButtonEvenWithPopUpsSuppressed() {
		System.setProperty(ALLOWED, "true");
		System.setProperty("suppress_pop_ups", "true");
		addOfferings(offering("b.product", "Beta Product", "2.0", "product", false, null),
				offering("a.feature", "Alpha Feature", "1.0", "feature", false, null));
		checkAndAnswer(Messages.Button_Label_Ignore);

		assertEquals(NLS.bind(Messages.EarlyLicenseCheck_noProductLicenseMessage, "Beta Product"), message[0]);
		// Three buttons, Ignore among them, even with suppress_pop_ups set, since the hook still
		// received the dialog.
		assertEquals(3, buttons.size());
		assertTrue(buttons.contains(Messages.Button_Label_Ignore));
		assertFalse(PlatformUI.getWorkbench().isClosing());
		assertTrue(toolbarShown());
		// The button may not exist yet when the toolbar context turns active, so the test waits
		// before reading its image.
		waitUntil(() -> toolbarButton() != null);
		assertSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), toolbarButton().getImage());
	}

	@Test
	public void toolbarButtonFollowsStatusAndOpensManageLicenses() {
		System.setProperty(ALLOWED, "true");
		addOfferings(offering("a.feature", "Alpha Feature", "1.0", "feature", false, null));
		checkAndAnswer(Messages.Button_Label_Ignore);
		waitUntil(() -> toolbarButton() != null);
		Button button = toolbarButton();
		assertSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), button.getImage());

		boolean[] manageOpened = { false };
		whenShellOpens(Messages.ManageLicensesDialog_title, shell -> {
			manageOpened[0] = true;
			press(shell, Messages.ManageLicensesDialog_done);
		});
		// The selection is sent directly, and the Manage Licenses hook presses Done, so
		// manageOpened is set once this returns.
		button.notifyListeners(SWT.Selection, new Event());
		assertTrue(manageOpened[0]);

		// a control created after the check gets its status, and its image follows each status
		Shell shell = new Shell(window().getShell());
		ManageLicensesControlContribution control = new ManageLicensesControlContribution();
		control.fill(shell);
		Button other = findButton(shell, Messages.Button_Label_ManageLicenses);
		assertSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), other.getImage());
		// Status 2 gives the warning image and 0 gives an image that is neither warning nor error;
		// the new control started with the error image left by the check.
		control.setLicenseStatus(2);
		assertSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING), other.getImage());
		control.setLicenseStatus(0);
		assertNotNull(other.getImage());
		assertNotSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR), other.getImage());
		assertNotSame(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING), other.getImage());
		control.dispose();
		shell.dispose();
	}

	@Test
	public void underUiTestApplicationNoCheckRuns() {
		// The previous value is kept so the finally block can restore it for later tests.
		String application = System.getProperty("eclipse.application");
		addOfferings(offering("a.feature", "Alpha Feature", "1.0", "feature", false, null));
		System.setProperty("eclipse.application", "org.eclipse.test.uitestapplication");
		try {
			Activator.getDefault().queueLicenseCheck();
			// Gives the queued check time to run; afterwards there must be no dialog and the
			// messenger must still be on.
			spin(1000);
			assertNull(findShell(Messages.EarlyLicenseCheck_noLicenseTitle));
			assertTrue(Activator.getDefault().isMessengerEnabled());
		} finally {
			System.setProperty("eclipse.application", application);
		}
	}

	@Test
	public void pluginIdImageAndHelpContextIds() {
		assertEquals("com.ibm.cic.licensing.common.ui", Activator.getPluginId());
		assertNotNull(Activator.getImageDescriptor("icons/elcl16/key.gif").createImage(false));
		// The help context id is the plugin id followed by ".ManageLicensesDialog".
		assertEquals(Activator.getPluginId() + ".ManageLicensesDialog", UIHelp.CONTEXT_ManageLicensesDialog);
	}
}
