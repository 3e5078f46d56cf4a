/*
 * Checks the counting requests that CountingConfigurator builds from CountingOptions. The describe
 * helpers render each request as "move flag:" followed by one "id at position xN Ts;" entry per
 * spectro tuple, so a whole request compares as one string.
 */
package com.ixsano.standalone.ui.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.xm_micro.AdvancedCountingParameters;
import com.ixsano.xmas.xm_micro.IndividualCountingParameters;

import org.junit.Test;

public class CountingConfiguratorTest {

	/**
	 * Formats one tuple as id, spectro position, number of measures and counting time in seconds.
	 */
	static String describe(IndividualCountingParameters icp) {
		return icp.getId() + " at " + icp.getSpectroPosition() + " x" + icp.getNumberOfMeasures() + " " + icp.getCountingTime().getSeconds() + "s";
	}

	static String describe(AdvancedCountingParameters acp) {
		// Each spectro parameter tuple is wrapped in IndividualCountingParameters and appended
		// with a trailing ";".
		String s = "move " + acp.isMoveSpectro() + ":";
		for (fr.cantor.commore.tuple.Tuple t : acp.getSpectroParameters())
			s += " " + describe(new IndividualCountingParameters(t)) + ";";
		return s;
	}

	@Test
	public void requestsCountWhereTheSpectroIsOrOnThePeakAndItsBackgrounds() throws Exception {
		ProbeFixture.start();
		CountingOptions options = new CountingOptions();
		options.setTime(2);
		options.setBackgroundRepeat(3);
		options.setBackgroundOffset1(-400);
		options.setBackgroundOffset2(0);
		AdvancedCountingParameters one = CountingConfigurator.buildStatisticsCountingRequestForOneSpectro(options);
		// The one-spectro request moves nothing, counts once at position -1 for the 2 s set by
		// setTime, uses the id suffix 0, and asks for no backlash.
		assertEquals("move false: ONE_SPECTRO_COUNTING_0 at -1 x1 2s;", describe(one));
		assertFalse(one.isDoBacklash());
		// The all-spectros id ends in a lower-case hex suffix, so only its pattern is checked.
		assertTrue(describe(CountingConfigurator.buildStatisticsCountingRequestForAllSpectros(options)).matches("ALL_SPECTRO_COUNTING_[0-9a-f]+ at -1 x1 2s"));
		// a zero offset counts no background
		AdvancedCountingParameters pkBg = CountingConfigurator.buildPeakMinusBackgroundCountingRequest(new SpectroMeterPosition(30000, SpectroMeterPosition.Unit.sinustheta), options);
		// Worked case: peak 30000 with offset1 -400 gives BG1 at 29600, measured backgroundRepeat
		// = 3 times. Offset2 0 adds no BG2 entry, and the peak is measured once; backgrounds come
		// before the peak.
		assertEquals("move true: PEAK_BACKGROUND_COUNTING_BG1_0 at 29600 x3 2s; PEAK_BACKGROUND_COUNTING_PEAK_0 at 30000 x1 2s;", describe(pkBg));
		// Backlash on a peak-minus-background request follows the configuration flag, whatever its
		// value.
		assertEquals(Config.getConfig().isSpectroMeterBacklashAvailable(), pkBg.isDoBacklash());
	}
}
