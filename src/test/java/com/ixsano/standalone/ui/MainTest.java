/*
 * Tests the program's start-up through ProbeFixture. It checks that the not-found dialog appeared
 * before Retry connected, and that the main window shows the title and the probe's spectrometer
 * count, voltage, stage X and first spectrometer position.
 */
package com.ixsano.standalone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.MicroProbe;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainTest {

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	@Test
	public void notFoundDialogThenRetryConnects() throws Exception {
		assertTrue(ProbeFixture.notFoundDialogSeen);
		assertTrue(ProbeFixture.frame.isShowing());
		assertTrue(Config.getConfig().isLocal());
	}

	@Test
	public void mainWindowShowsTheInstrumentState() throws Exception {
		final MicroProbe microProbe = ProbeFixture.microProbe();
		assertTrue(ProbeFixture.frame.getTitle(), ProbeFixture.frame.getTitle().startsWith("Probe 1.0 (debug)"));
		assertEquals(ProbeFixture.probe.crystal.length, microProbe.getSpectrometerList().size());
		// These values may arrive after the window shows, so they are polled on the event thread
		// for up to 20 s instead of being checked once.
		ProbeFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return microProbe.getColumn().getAccVol() == ProbeFixture.probe.accVol
						&& microProbe.getStage().getX().getValue() == ProbeFixture.probe.stage[0]
						&& microProbe.getSpectrometerList().get(0).getPosition().getValue() == ProbeFixture.probe.spectroPos[0];
			}
		});
		assertFalse(Config.getConfig().isReadOnly());
	}
}
