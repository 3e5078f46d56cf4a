/*
 * Tests SpectroMeterPosition: parsing text with a unit, the integer text form, equality and hash
 * by value and unit, and the message SpectroUtils gives for a limits range.
 */
package com.ixsano.standalone.ui.model.spectro;

import static com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition.Unit.*;
import static com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition.convertToSpectroMeterPosition;
import static org.junit.Assert.*;

import org.junit.Test;

public class SpectroMeterPositionTest {

	@Test
	public void parsesNumbersAndRelativeEntries() {
		// Surrounding spaces are ignored when parsing.
		assertEquals(new SpectroMeterPosition(38383, sinustheta), convertToSpectroMeterPosition(" 38383 ", sinustheta));
		// A leading "+" is accepted and kept as a positive value.
		assertEquals(250, convertToSpectroMeterPosition("+250", kev).getValue());
		assertEquals(-250, convertToSpectroMeterPosition("-250", kev).getValue());
		// Decimal text becomes a whole value: 12.5 gives 13.
		assertEquals(13, convertToSpectroMeterPosition("12.5", lambda).getValue());
		assertEquals(arl, convertToSpectroMeterPosition("1", arl).getUnit());
		// The text form is the plain integer, sign included, with no unit.
		assertEquals("-7", new SpectroMeterPosition(-7, milimeter).convertToString());
		// Each of these must throw: empty text, a word, a number with trailing letters, NaN, and
		// 1e40, which is beyond the range of a long.
		for (String bad : new String[] { "", "Fe", "12a", "NaN", "1e40" }) {
			try {
				convertToSpectroMeterPosition(bad, sinustheta);
				fail(bad);
			} catch (RuntimeException expected) {
			}
		}
	}

	@Test
	public void equalityByValueAndUnit() {
		SpectroMeterPosition p = new SpectroMeterPosition(5, kev);
		// Equal value and unit must give equal objects with equal hash codes.
		assertEquals(p, new SpectroMeterPosition(5, kev));
		assertEquals(p.hashCode(), new SpectroMeterPosition(5, kev).hashCode());
		assertNotEquals(p, new SpectroMeterPosition(6, kev));
		// Same value in another unit is a different position.
		assertNotEquals(p, new SpectroMeterPosition(5, lambda));
	}

	@Test
	public void limitsMessage() {
		// The bounds are passed as strings and appear as given, followed by the unit's label.
		assertEquals("Value must be between 100 and 900 keV", SpectroUtils.getSpectroLimitsRangeMessage("100", "900", kev));
	}
}
