/*
 * Drives the real dialogs from timer actions queued before each modal open. The actions record
 * what the dialogs show in a list, which the test method checks after open returns. Offerings are
 * added per test and removed in tearDown.
 */
package com.ibm.cic.licensing.common.ui;

import static com.ibm.cic.licensing.common.ui.LicensingTestSupport.*;
import static org.junit.Assert.*;

import com.ibm.cic.licensing.common.core.RegScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Manage Licenses dialog and the licence status table it shows.
 */
public class ManageLicensesDialogTest {

	/**
	 * Declared by offering a; DEFAULT_URL is the link expected for a try-and-buy offering that
	 * declares none.
	 */
	private static final String OWN_URL = "https://shop.example/alpha";
	private static final String DEFAULT_URL = "http://www.vendor.example/software/info/ecatalog";

	private boolean automatedMode;

	@Before
	public void setUp() {
		// Error dialogs must open, since refusal waits for a LicenseErrorDialog shell.
		automatedMode = showErrorDialogs();
	}

	@After
	public void tearDown() throws Throwable {
		ErrorDialog.AUTOMATED_MODE = automatedMode;
		removeOfferings();
		rethrowDialogFailure();
	}

	private static Table table(Shell shell) {
		return find(shell, Table.class);
	}

	private static List<String> names(Table table) {
		List<String> names = new ArrayList<>();
		for (TableItem item : table.getItems()) {
			names.add(item.getText(0));
		}
		return names;
	}

	private static String selectedName(Table table) {
		// Null unless exactly one row is selected.
		return table.getSelectionCount() == 1 ? table.getSelection()[0].getText(0) : null;
	}

	private static void select(Table table, int index) {
		// setSelection sends no event, so the Selection event the dialog listens for is sent by
		// hand, with the row as its item.
		table.setSelection(index);
		Event event = new Event();
		event.item = table.getItem(index);
		table.notifyListeners(SWT.Selection, event);
	}

	private static void clickColumn(Table table, int column) {
		table.getColumn(column).notifyListeners(SWT.Selection, new Event());
	}

	/** The link that keyboard focus reaches first in the purchase text, or null. */
	private static Object purchaseLink(Shell shell) {
		// Focus out and then in moves FormText's link selection to its first link; with no link
		// the href is null.
		FormText text = find(shell, FormText.class);
		text.notifyListeners(SWT.FocusOut, new Event());
		text.notifyListeners(SWT.FocusIn, new Event());
		return text.getSelectedLinkHref();
	}

	/** Answers the error dialog that pressing the button opens, and gives its message. */
	private static String refusal(Shell dialog, String button) {
		// Array slots, since the lambda cannot assign locals.
		String[] shown = new String[2];
		// Queued before the press, because press blocks inside the error dialog's modal loop until
		// this action presses OK.
		whenShellOpens(Messages.Dialog_Title_LicInfo, error -> {
			// A JFace window stores itself as its shell's data.
			shown[0] = error.getData() instanceof LicenseErrorDialog ? "error dialog" : null;
			shown[1] = formText(error);
			press(error, IDialogConstants.OK_LABEL);
		});
		press(dialog, button);
		assertEquals("error dialog", shown[0]);
		return shown[1];
	}

	@Test
	public void manageLicensesListsOfferingsRefusesChangesAndRefreshes() throws Exception {
		addOfferings(offering("a.feature", "Alpha Feature", "1.0", "feature", false, null),
				offering("b.product", "Beta Product", "2.0", "product", false, null));
		// An existing file, so the chooser override hands the core a readable path.
		File keyFile = File.createTempFile("license", ".key");
		keyFile.deleteOnExit();
		List<Object> seen = new ArrayList<>();
		whenShellOpens(Messages.ManageLicensesDialog_title, shell -> {
			Table table = table(shell);
			seen.add(names(table));
			// Row 1 is Beta Product, whose removal must be refused by name.
			select(table, 1);
			seen.add(refusal(shell, Messages.ManageLicensesDialog_uninstall));
			seen.add(refusal(shell, Messages.ManageLicensesDialog_applyLicense));
			// Added while the dialog is open; Refresh must show it and keep Beta Product selected.
			addOfferings(offering("c.feature", "Gamma Feature", "3.0", "feature", false, null));
			press(shell, Messages.ManageLicensesDialog_refreshLicenseStatus);
			seen.add(names(table));
			seen.add(selectedName(table));
			press(shell, Messages.ManageLicensesDialog_done);
		});
		ManageLicensesDialog dialog = new ManageLicensesDialog(window().getShell()) {
			protected String chooseLicenseKeyFile() {
				return keyFile.getPath();
			}
		};
		// Blocks until the queued action presses Done, which closes the dialog with OK.
		assertEquals(Window.OK, dialog.open());

		assertEquals(List.of("Alpha Feature", "Beta Product"), seen.get(0));
		assertTrue((String) seen.get(1), ((String) seen.get(1)).contains("Beta Product"));
		assertTrue((String) seen.get(2), ((String) seen.get(2)).contains(keyFile.getPath()));
		assertEquals(List.of("Alpha Feature", "Beta Product", "Gamma Feature"), seen.get(3));
		assertEquals("Beta Product", seen.get(4));
	}

	@Test
	public void statusTableSortsKeepsSelectionAndShowsPurchaseLinks() {
		// Declared as Beta, Gamma, Alpha, yet the table must open in name order, Alpha first, with
		// Alpha's own link showing.
		addOfferings(offering("b", "Beta", "2.0", "product", true, null),
				offering("c", "Gamma", "1.0", "feature", false, null),
				offering("a", "Alpha", "3.0", "feature", true, OWN_URL));
		List<Object> seen = new ArrayList<>();
		whenShellOpens(Messages.Dialog_Title_LicInfo, shell -> {
			Table table = table(shell);
			seen.add(names(table));
			seen.add(purchaseLink(shell));
			// Row 2 is Gamma, which is not try-and-buy, so it has no link.
			select(table, 2);
			seen.add(purchaseLink(shell));
			// The first click on the already name-sorted column reverses it, and the second
			// restores ascending order. The version column then sorts 1.0, 2.0, 3.0 as Gamma,
			// Beta, Alpha, and Gamma stays selected throughout.
			clickColumn(table, 0);
			seen.add(names(table));
			seen.add(selectedName(table));
			clickColumn(table, 0);
			seen.add(names(table));
			clickColumn(table, 1);
			seen.add(names(table));
			seen.add(selectedName(table));
			// Row 1 is now Beta, try-and-buy without a purchaseUrl, so the default link shows.
			select(table, 1);
			seen.add(purchaseLink(shell));
			press(shell, IDialogConstants.OK_LABEL);
		});
		new LicenseStatusDialog(window().getShell(), RegScanner.getLicenseInfoDataArray(), null).open();

		assertEquals(List.of("Alpha", "Beta", "Gamma"), seen.get(0));
		assertEquals(OWN_URL, seen.get(1));
		assertNull(seen.get(2));
		assertEquals(List.of("Gamma", "Beta", "Alpha"), seen.get(3));
		assertEquals("Gamma", seen.get(4));
		assertEquals(List.of("Alpha", "Beta", "Gamma"), seen.get(5));
		assertEquals(List.of("Gamma", "Beta", "Alpha"), seen.get(6));
		assertEquals("Gamma", seen.get(7));
		assertEquals(DEFAULT_URL, seen.get(8));
	}
}
