/*
 * Checks that the messenger the core finds through its lookup is this plugin's Messenger, and that
 * each display method opens the matching dialog kind with the given text. It also checks that
 * nothing opens from a thread without a Display. A queued timer action answers each licensing
 * dialog and records its class, icon and text into opened.
 */
package com.ibm.cic.licensing.common.ui;

import static com.ibm.cic.licensing.common.ui.LicensingTestSupport.*;
import static org.junit.Assert.*;

import com.ibm.cic.licensing.common.IMessengerProvider;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The messenger that the core reaches through its lookup, and the dialogs it opens.
 */
public class MessengerTest {

	private final List<String> opened = new ArrayList<>();
	private boolean automatedMode;

	@Before
	public void setUp() {
		automatedMode = showErrorDialogs();
		// Pumps events until the Activator reports the messenger enabled, before any test calls
		// it.
		waitUntil(() -> Activator.getDefault().isMessengerEnabled());
	}

	@After
	public void tearDown() throws Throwable {
		ErrorDialog.AUTOMATED_MODE = automatedMode;
		rethrowDialogFailure();
	}

	private static IMessengerProvider messenger() throws Exception {
		return LicUserUtils.getMessengerProvider();
	}

	/** Records the kind of the next licensing dialog and its message, then answers it with OK. */
	private AtomicBoolean recordNextDialog() {
		return whenShellOpens(Messages.Dialog_Title_LicInfo, shell -> {
			Object dialog = shell.getData();
			// The shell's data is its JFace dialog; for a MessageDialog, the icon tells info,
			// warning and error apart.
			String kind = dialog.getClass().getSimpleName();
			if (dialog instanceof MessageDialog) {
				MessageDialog message = (MessageDialog) dialog;
				kind += message.getImage() == message.getInfoImage() ? " info"
						: message.getImage() == message.getWarningImage() ? " warning"
								: message.getImage() == message.getErrorImage() ? " error" : " other";
			}
			opened.add(kind + ": " + formText(shell));
			press(shell, IDialogConstants.OK_LABEL);
		});
	}

	@Test
	public void messengerFromCoreLookupOpensEachDialog() throws Exception {
		IMessengerProvider messenger = messenger();
		assertTrue(messenger instanceof Messenger);

		recordNextDialog();
		messenger.displayInfo("Info text");
		recordNextDialog();
		messenger.displayWarning("Warning text");
		// Waits until both recorders have answered before the error is shown.
		waitUntil(() -> opened.size() == 2);
		recordNextDialog();
		messenger.dispalyError("Error text");
		waitUntil(() -> opened.size() == 3);
		recordNextDialog();
		// The first argument, not the status message, is expected as the dialog's text.
		messenger.displayError("Status text", new Status(IStatus.ERROR, "core", "Core status"), null);
		waitUntil(() -> opened.size() == 4);

		assertEquals(List.of("LicenseMessageDialog info: Info text", "LicenseMessageDialog warning: Warning text",
				"LicenseMessageDialog error: Error text", "LicenseErrorDialog: Status text"), opened);
	}

	@Test
	public void nothingOpensWithoutDisplayAndWarningOncePerOffering() throws Exception {
		IMessengerProvider messenger = messenger();
		Throwable[] thrown = new Throwable[1];
		Thread headless = new Thread(() -> {
			// A fresh thread has no current Display; the call must neither throw nor open a
			// dialog.
			try {
				messenger.displayInfo("Headless text");
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		headless.start();
		headless.join();
		assertNull(thrown[0]);

		ProductInformation offering = new ProductInformation("a", "Alpha", "1.0", true, false, null);
		AtomicBoolean first = recordNextDialog();
		messenger.displayWarning(offering, "Expiring text");
		// A second warning for the same offering must open nothing.
		messenger.displayWarning(offering, "Expiring text");
		waitUntil(() -> !first.get());
		// A second recorder watches one more second for any extra dialog, then is cleared so that
		// it cannot catch a later test's dialog.
		AtomicBoolean second = recordNextDialog();
		spin(1000);
		second.set(false);

		assertEquals(List.of("LicenseMessageDialog warning: Expiring text"), opened);
	}

	@Test
	public void messageDialogManageLicensesKeepsItOpenAndOkCloses() {
		boolean[] stillOpen = { false };
		whenShellOpens(Messages.Dialog_Title_LicInfo, shell -> {
			// Queued from inside the message dialog's action, so it fires in the nested loop of
			// the dialog that Manage Licenses opens.
			whenShellOpens(Messages.ManageLicensesDialog_title, manage -> {
				stillOpen[0] = !shell.isDisposed() && shell.isVisible();
				press(manage, Messages.ManageLicensesDialog_done);
			});
			press(shell, Messages.Button_Label_ManageLicenses);
			// After Done returns, the message dialog must still exist for its OK.
			stillOpen[0] &= !shell.isDisposed();
			opened.add(formText(shell));
			press(shell, IDialogConstants.OK_LABEL);
		});
		int code = new LicenseMessageDialog(window().getShell(), MessageDialog.INFORMATION,
				"<form><p>See <a href=\"https://shop.example\">the shop</a>.</p></form>").open();

		assertTrue(stillOpen[0]);
		assertEquals(IDialogConstants.OK_ID, code);
		assertEquals(List.of("See the shop."), opened);
	}

	@Test
	public void errorDialogWithoutMessageSaysSo() {
		recordNextDialog();
		// With a null message, the dialog shows Messages.Internel_Error_No_Msg instead of the
		// status text.
		new LicenseErrorDialog(window().getShell(), null, new Status(IStatus.ERROR, "core", "Core status"), null).open();

		assertEquals(List.of("LicenseErrorDialog: " + Messages.Internel_Error_No_Msg), opened);
	}

	@Test
	public void flexLicensingTracksUserInput() throws Exception {
		// the messenger, loaded on the UI thread with FlexLM on (see the test pom), started tracking
		messenger();
		long before = LicUserUtils.getLastUIActivityTime();
		// Lets the clock move past before, so the new time compares greater.
		Thread.sleep(5);
		// notifyListeners passes the event through the Display filters, where the tracker records
		// the time.
		window().getShell().notifyListeners(SWT.KeyDown, new Event());
		assertTrue(LicUserUtils.getLastUIActivityTime() > before);
	}
}
