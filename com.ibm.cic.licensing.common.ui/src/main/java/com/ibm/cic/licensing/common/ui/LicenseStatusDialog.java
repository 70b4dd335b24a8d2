package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.core.LicenseChecker;
import com.ibm.cic.licensing.common.util.LicenseInfoData;
import com.ibm.cic.licensing.common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Simple dialog for viewing licensing status, detail dialog for status dialog
 */
public class LicenseStatusDialog extends Dialog {

	private static final int TABLE_HEIGHT = 150;

	private Table table;

	/**
	 * Column order must match createRow(), the columnWidths array in createTable() and the case
	 * numbers in sort().
	 */
	private String fColumnTitles[] = { Messages.Table_Title_Product,
			Messages.Table_Title_Version, Messages.Table_Title_LicType,
			Messages.Table_Title_LicStatus, Messages.Table_Title_Expiration, };

	private FormText purchaseText;

	private LicenseInfoData[] fRowInput;

	private int fLastColumnChosen = 0;

	private boolean fReverseSort = false;

	private LicenseInfoData fLastSelection = null;

	private String detailInfomsg;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param infos
	 * @param amsg
	 */
	public LicenseStatusDialog(Shell parentShell, LicenseInfoData[] infos,
			String amsg) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

		detailInfomsg = amsg;

		// Sorting works on this copy, so reordering never touches the caller's array.
		fRowInput = new LicenseInfoData[infos.length];
		System.arraycopy(infos, 0, fRowInput, 0, infos.length);
		// Starts ascending by name with fLastColumnChosen 0, so the first click on the name column
		// switches to descending.
		LicenseInfoData.sortByOfferingName(fReverseSort, fRowInput);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.Dialog_Title_LicInfo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// create an empty (spacer) label so that the buttons get pushed all
		// the way to the right.
		Label lspacer = new Label(parent, SWT.NONE);
		lspacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// increment the number of columns in the button bar
		GridLayout layout = (GridLayout) parent.getLayout();
		// The spacer label takes a grid cell, so one more column is needed for the buttons to stay
		// in a single row.
		layout.numColumns++;

		// don't make columns equal width
		layout.makeColumnsEqualWidth = false;

		// add an OK button and make it the default
		Button b = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		b.setFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Create the top level composite for the dialog area
		Composite outer = (Composite) super.createDialogArea(parent);

		// add labels and text
		createMsgLabel(outer);
		// create the table
		createTable(outer);

		// Must follow createTable(), since it reads the table's current selection.
		createPurchaseText(outer);
		return outer;
	}

	protected void createMsgLabel(Composite parent) {
		// Null or whitespace-only messages add no label at all.
		if (detailInfomsg != null && detailInfomsg.trim().length() > 0) {
			Label label = new Label(parent, SWT.NONE);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			label.setFont(parent.getFont());
			label.setText(detailInfomsg);
		}
	}

	protected void createPurchaseText(Composite outer) {
		purchaseText = new FormText(outer, SWT.MULTI | SWT.READ_ONLY);
		String message = null;
		if (table.getSelection().length > 0) {
			TableItem ti = table.getSelection()[0];
			message = getPurchaseText(ti);
		}
		setPurchaseText(message);

		GridData data = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		// A fixed width hint lets long purchase text wrap instead of widening the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		purchaseText.setLayoutData(data);
		purchaseText.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent event) {
				String href = (String) event.getHref();
				// This one key opens a help topic; every other href is treated as a URL for the
				// external browser.
				if (href.equalsIgnoreCase("prodActivationDoc")) //$NON-NLS-1$
				{
					PlatformUI
							.getWorkbench()
							.getHelpSystem()
							.displayHelpResource(
									"/com.ibm.help.sourcedita.doc/topics/t_request_license.html"); //$NON-NLS-1$
				} else {
					// Failures are only logged; the user gets no error dialog.
					try {
						PlatformUI.getWorkbench().getBrowserSupport()
								.getExternalBrowser().openURL(new URL(href));
					} catch (PartInitException pie) {
						Logger.logNtrace("failed to get Browser support", pie); //$NON-NLS-1$
					} catch (MalformedURLException mue) {
						Logger.logNtrace("failed to display: " + href, mue); //$NON-NLS-1$
					}
				}
			}
		});
	}

	/**
	 * Create the table
	 * 
	 * @param parent
	 *            parent composite
	 */
	protected void createTable(Composite parent) {

		// Table items mirror fRowInput index for index; sort() and refreshTable() rely on this to
		// map the selection index back to data.
		table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = convertVerticalDLUsToPixels(TABLE_HEIGHT);
		table.setLayoutData(gridData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(parent.getFont());

		int[] columnWidths = { convertHorizontalDLUsToPixels(120), // Product Name
				convertHorizontalDLUsToPixels(40), // Product Version
				convertHorizontalDLUsToPixels(80), // Type
				convertHorizontalDLUsToPixels(120), // Status
				convertHorizontalDLUsToPixels(120) // Expiration Date
		};
		for (int i = 0; i < fColumnTitles.length; i++) {
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setWidth(columnWidths[i]);
			tableColumn.setText(fColumnTitles[i]);
			final int columnIndex = i;
			tableColumn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					sort(columnIndex);
				}
			});
		}

		String selId = fLastSelection == null ? null : fLastSelection
				.getCombinationID();
		// With no earlier selection the first row is selected; an empty table selects nothing.
		int sel = 0;
		for (int i = 0; i < fRowInput.length; i++) {
			if (fRowInput[i].getCombinationID().equals(selId))
				sel = i;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(createRow(fRowInput[i]));
			item.setData(fRowInput[i]);
		}
		if (fRowInput.length > 0) {
			table.setSelection(sel);
			table.showSelection();
		}

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (e.item instanceof TableItem) {
					TableItem ti = (TableItem) e.item;
					setPurchaseText(getPurchaseText(ti));
					// Re-layout so the form text resizes to the new message.
					purchaseText.getParent().layout();
				}
			}
		});

	}

	/**
	 * create a row in the table
	 */
	private static String[] createRow(LicenseInfoData info) {
		return new String[] { info.getOfferingName(),
				info.getOfferingVersion(), info.getLicenseType(),
				info.getLicenseStatus(), info.getExpirationDateStr() };
	}

	/**
	 * sort by a column type
	 * 
	 * @param column
	 */
	private void sort(int column) {

		// The direction flips even when the sort below returns early, so it toggles on each click
		// of the same column.
		if (fLastColumnChosen == column)
			fReverseSort = !fReverseSort;
		else {
			fReverseSort = false;
			fLastColumnChosen = column;
		}

		// With zero or one rows the order cannot change.
		if (table.getItemCount() <= 1) {
			return;
		}

		int sel = table.getSelectionIndex();
		if (sel != -1) {
			// Captured before sorting, while the index still points at the old order.
			fLastSelection = fRowInput[sel];
		}
		sortRows();
		refreshTable();
	}

	/**
	 * sort the rows by the last column chosen, in its direction
	 */
	private void sortRows() {
		switch (fLastColumnChosen) {
		case 0: // Sort by Offering Name
			LicenseInfoData.sortByOfferingName(fReverseSort, fRowInput);
			break;

		case 1: // Sort by Offering Version
			LicenseInfoData.sortByOfferingVersion(fReverseSort, fRowInput);
			break;
		case 2: // Sort by License Type
			LicenseInfoData.sortByLicenseType(fReverseSort, fRowInput);
			break;

		case 3: // Sort by License Status
			LicenseInfoData.sortByLicenseStatus(fReverseSort, fRowInput);
			break;

		case 4: // Sort by Expiration Date
			LicenseInfoData.sortByExpirationDate(fReverseSort, fRowInput);
			break;
		}
	}

	/**
	 * The row selected in the table, or null when none is selected.
	 */
	protected LicenseInfoData getSelectedInfo() {
		int sel = table.getSelectionIndex();
		return sel == -1 ? null : fRowInput[sel];
	}

	/**
	 * Show new rows in the current sort order; the selected offering stays selected.
	 */
	protected void setRowInput(LicenseInfoData[] infos) {
		int sel = table.getSelectionIndex();
		if (sel != -1) {
			fLastSelection = fRowInput[sel];
		}
		fRowInput = infos.clone();
		sortRows();
		table.setItemCount(fRowInput.length);
		refreshTable();
		TableItem[] selection = table.getSelection();
		setPurchaseText(selection.length > 0 ? getPurchaseText(selection[0]) : null);
		purchaseText.getParent().layout();
	}

	/**
	 * refresh the table
	 */
	private void refreshTable() {
		// Items are rewritten in place; this assumes the item count equals fRowInput.length, which
		// createTable() and setRowInput() keep.
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			items[i].setText(createRow(fRowInput[i]));
			items[i].setData(fRowInput[i]);
		}
		int sel = -1;
		if (fLastSelection != null) {
			String oldId = fLastSelection.getCombinationID();
			for (int k = 0; k < fRowInput.length; k++) {
				// Finds the previously selected row in its new position; if several match, the
				// last one wins.
				if (oldId.equalsIgnoreCase(fRowInput[k].getCombinationID())) {
					sel = k;
				}
			}
			table.setSelection(sel);
			table.showSelection();
		}
	}

	private String getPurchaseText(TableItem ti) {
		LicenseInfoData lidata = (LicenseInfoData) ti.getData();
		// Only try-and-buy licenses show purchase text; other rows clear it.
		if (lidata.isTryAndBuy()) {
			// Used when the row supplies no purchase URL of its own.
			String purl = "http://www.vendor.example/software/info/ecatalog"; //$NON-NLS-1$
			if (lidata.getPurchaseUrl() != null) {
				purl = lidata.getPurchaseUrl();
			}
			return LicenseChecker.getLicenseMessageFormText(null, purl);
		} else {
			return null;
		}
	}

	private void setPurchaseText(String message) {
		if (message != null) {
			// Tags are parsed so the message can carry hyperlinks.
			purchaseText.setText(message, true, false);
		} else {
			// An empty string clears the text left over from the previously selected row.
			purchaseText.setText("", false, false); //$NON-NLS-1$
		}
	}

}
