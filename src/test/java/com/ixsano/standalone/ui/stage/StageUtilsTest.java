/*
 * Checks that the stage display units turn typed values into whole microns, and that the limits
 * message gives micron bounds in the chosen unit.
 */
package com.ixsano.standalone.ui.stage;

import static com.ixsano.standalone.ui.stage.StageUtils.StageDisplayUnit.*;
import static org.junit.Assert.assertEquals;

import com.ixsano.standalone.ui.model.StageLimits;

import org.junit.Test;

public class StageUtilsTest {

	@Test
	public void toMicronsPerUnit() {
		assertEquals(Integer.valueOf(2500), MM.toMicrons(2.5f));
		assertEquals(Integer.valueOf(-12), UM.toMicrons(-12f));
		// PUM counts in 0.1 µm, as the message below shows, so 123 is 12.3 µm and only the whole
		// 12 is kept.
		assertEquals(Integer.valueOf(12), PUM.toMicrons(123f));
		assertEquals(Integer.valueOf(3), NM.toMicrons(3000f));
	}

	@Test
	public void limitsMessage() {
		StageLimits limits = new StageLimits(-1500, 40000);
		assertEquals("Value must be between -1.5 and 40 mm", StageUtils.getStageLimitsRangeMessage(limits, MM));
		assertEquals("Value must be between -15000 and 400000 0.1 µm", StageUtils.getStageLimitsRangeMessage(limits, PUM));
	}
}
