package com.ixsano.standalone.ui.model.spectro;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A spectrometer position: the raw integer position exchanged with the server, in the server's displayed unit.
 * It is shown and entered as that integer.
 */
public final class SpectroMeterPosition {

	private final long value;
	private final Unit unit;

	/** The spectrometer units the server can display, with their short names. */
	public static enum Unit {
		sinustheta("sinθ"), milimeter("mm"), lambda("Å"), kev("keV"), arl("ARL");

		private final String label;

		Unit(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	public SpectroMeterPosition(long value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public long getValue() {
		return value;
	}

	public Unit getUnit() {
		return unit;
	}

	public String convertToString() {
		return convertToString(value, unit);
	}

	public static String convertToString(long value, Unit unit) {
		return String.valueOf(value);
	}

	/**
	 * Parses a user entry: a number with an optional sign (relative entries), rounded to the nearest integer.
	 * @throws NumberFormatException for text that is not a number
	 */
	public static SpectroMeterPosition convertToSpectroMeterPosition(String text, Unit unit) {
		BigDecimal number = new BigDecimal(text.trim());
		return new SpectroMeterPosition(number.setScale(0, RoundingMode.HALF_UP).longValueExact(), unit);
	}

	@Override
	public String toString() {
		return value + " " + unit;
	}

	@Override
	public int hashCode() {
		return 31 * (unit == null ? 0 : unit.hashCode()) + (int) (value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SpectroMeterPosition))
			return false;
		SpectroMeterPosition other = (SpectroMeterPosition) obj;
		return value == other.value && unit == other.unit;
	}
}
