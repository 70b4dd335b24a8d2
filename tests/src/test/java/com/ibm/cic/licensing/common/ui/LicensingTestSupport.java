/*
 * Test helpers that run on the UI thread: they declare offerings in the extension registry, pump
 * the event loop while waiting, and find widgets by walking the control tree. A modal dialog's
 * open blocks the test until the dialog closes, so whenShellOpens queues the steps beforehand as a
 * timer that the dialog's own event loop runs. A failure there is stored in the shared static
 * field and rethrown from a test's tearDown.
 */
package com.ibm.cic.licensing.common.ui;

import static org.junit.Assert.assertNotNull;

import com.ibm.cic.licensing.common.core.RegScanner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormText;
import org.osgi.framework.FrameworkUtil;

/**
 * Declares test offerings to the core and drives the modal dialogs from the event loop.
 */
class LicensingTestSupport {

	/**
	 * Milliseconds that waitUntil and whenShellOpens keep trying before giving up.
	 */
	private static final long TIMEOUT = 15000;

	/** What went wrong in a dialog's action; the dialog is closed so that the test goes on. */
	private static Throwable failure;

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** The test harness keeps error dialogs closed; tests that look at them open them again. */
	static boolean showErrorDialogs() {
		// Returns the previous value so that tearDown can put it back.
		boolean automatedMode = ErrorDialog.AUTOMATED_MODE;
		ErrorDialog.AUTOMATED_MODE = false;
		return automatedMode;
	}

	static String offering(String id, String name, String version, String type, boolean tryAndBuy, String url) {
		// Builds one offering element with single-quoted attributes; a null url leaves out
		// purchaseUrl. For example, id a, name Alpha, version 1.0, type feature and tryAndBuy true
		// with a null url give an element holding just those five attributes.
		return "<offering id='" + id + "' name='" + name + "' version='" + version + "' type='" + type
				+ "' tryAndBuy='" + tryAndBuy + "'" + (url == null ? "" : " purchaseUrl='" + url + "'") + "/>";
	}

	/** Declares offerings as a bundle's plugin.xml would, for as long as the test runs. */
	static void addOfferings(String... offerings) {
		String xml = "<plugin><extension point='" + RegScanner.OFFERINGS_POINT + "'>" + String.join("", offerings)
				+ "</extension></plugin>";
		Platform.getExtensionRegistry().addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(LicensingTestSupport.class)), false,
				null, null, null);
	}

	static void removeOfferings() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Removes every extension on the offerings point, whoever contributed it.
		for (IExtension extension : registry.getExtensionPoint(RegScanner.OFFERINGS_POINT).getExtensions()) {
			registry.removeExtension(extension, null);
		}
	}

	/**
	 * Pumps events until the condition holds or the timeout passes, sleeping 10 ms only when no
	 * event was waiting. A timeout returns quietly, so the caller's asserts report it.
	 */
	static void waitUntil(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				sleep(10);
			}
		}
	}

	/** Runs the event loop for a while, so that queued work shows what it does. */
	static void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition is the clock itself, so this returns after millis of event pumping.
		waitUntil(() -> System.currentTimeMillis() >= end);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	static Shell findShell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			// Only a visible, undisposed shell with exactly this title counts; the first in
			// getShells order wins.
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Runs the action on the next shell with this title that opens, from the event loop that the
	 * modal dialog runs; polls until then, for the timeout or until the returned flag is cleared.
	 */
	static AtomicBoolean whenShellOpens(String title, Consumer<Shell> action) {
		AtomicBoolean active = new AtomicBoolean(true);
		long end = System.currentTimeMillis() + TIMEOUT;
		Display display = Display.getCurrent();
		// timerExec runs on the UI thread from whichever event loop is spinning, including the
		// nested loop of a modal dialog opened after this call.
		display.timerExec(50, new Runnable() {
			public void run() {
				Shell shell = findShell(title);
				if (shell != null && active.get()) {
					// The flag is cleared before the action, so this timer handles one shell only
					// and a nested dialog with the same title is left to another waiter.
					active.set(false);
					try {
						action.accept(shell);
					} catch (Throwable t) {
						// Closing the shell ends its modal loop, so the test's open call returns
						// and tearDown can rethrow; only the latest failure is kept.
						failure = t;
						shell.close();
					}
				} else if (active.get() && System.currentTimeMillis() < end) {
					// Polls every 50 ms; once the timeout passes or the flag is cleared, the timer
					// stops and the action never runs.
					display.timerExec(50, this);
				}
			}
		});
		return active;
	}

	/** Fails the test with what went wrong in a dialog's action, if anything did. */
	static void rethrowDialogFailure() throws Throwable {
		Throwable t = failure;
		failure = null;
		if (t != null) {
			throw t;
		}
	}

	static void press(Shell shell, String label) {
		Button button = findButton(shell, label);
		assertNotNull(label, button);
		// The Selection event goes straight to the button's listeners, without a native click.
		button.notifyListeners(SWT.Selection, new Event());
	}

	static Button findButton(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = findButton((Composite) child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T> T find(Composite parent, Class<T> type) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text that the first FormText in the shell shows, as it gives it to a screen reader. */
	static String formText(Composite parent) {
		try {
			// Reads FormText's private model field and calls its getAccessibleText by reflection,
			// which strips the markup. A paragraph of See, a link the shop and a full stop reads
			// back as See the shop. Any reflection failure becomes an AssertionError.
			Field model = FormText.class.getDeclaredField("model");
			model.setAccessible(true);
			Object text = model.get(find(parent, FormText.class));
			return ((String) text.getClass().getMethod("getAccessibleText").invoke(text)).trim();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the labels and buttons in the shell that have any, in widget order. */
	static List<String> texts(Composite parent, List<String> texts) {
		for (Control child : parent.getChildren()) {
			String text = child instanceof Label ? ((Label) child).getText()
					: child instanceof Button ? ((Button) child).getText() : "";
			// A Label or Button with text is recorded; only controls without text are searched
			// further, and only if they are composites.
			if (!text.isEmpty()) {
				texts.add(text);
			} else if (child instanceof Composite) {
				texts((Composite) child, texts);
			}
		}
		return texts;
	}

	static List<String> texts(Shell shell) {
		return texts(shell, new ArrayList<>());
	}
}
