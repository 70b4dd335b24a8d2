package com.ibm.cic.licensing.common.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupCheckTest {
	@Test
	public void placeholder() {
		assertTrue(true);
	}
}
