/*
 * Runs against the shared probe fixture and checks that the remote and read-only menu filters
 * built with true report their items available in a local, writable configuration.
 */
package com.ixsano.standalone.ui.util.menu;

import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.conf.Config;

import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteMenuActionFilterTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	@Test
	public void itemAllowedWhenRemoteIsAvailableLocally() throws Exception {
		// The fixture's configuration must be local for this expectation to hold.
		assertTrue(Config.getConfig().isLocal());
		assertTrue(new RemoteMenuActionFilter(true).isAvailable());
	}

	@Test
	public void itemAllowedInReadOnlyModeIsAvailableOutsideIt() throws Exception {
		assertTrue(!Config.getConfig().isReadOnly());
		assertTrue(new ReadOnlyMenuActionFilter(true).isAvailable());
	}
}
