/*
 * Installs one listener as a Display-wide filter for key and mouse input. Every such event on the
 * UI thread then stores the current time in LicUserUtils before any widget listener runs.
 */
package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.util.LicUserUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Reports the time of the user's latest key or mouse input to the licensing core, which hands a
 * floating (FlexLM) licence back while the user is idle.
 */
public class UiActivityTracker {

	private static final int[] INPUT_EVENTS = { SWT.KeyDown, SWT.MouseDown, SWT.MouseMove, SWT.MouseWheel };

	/**
	 * Must be called on the UI thread: the filters go on that thread's Display.
	 */
	public static void startTrackingUIActivity() {
		// Off the UI thread getCurrent gives null, and addFilter then throws.
		Display display = Display.getCurrent();
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				LicUserUtils.setLastUIActivityTime(System.currentTimeMillis());
			}
		};
		for (int i = 0; i < INPUT_EVENTS.length; i++) {
			display.addFilter(INPUT_EVENTS[i], listener);
		}
	}
}
