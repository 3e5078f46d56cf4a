/*
 * Builds spectrometer texts: the short label of the configured display unit, and a range message
 * such as "Value must be between 10 and 90 mm" built from a limits object's low and high.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.conf.Config;

public class SpectroUtils {

	private SpectroUtils() {
	}

	public static String getSpectroDisplayUnitName() {
		return Config.getConfig().getSpectroMeterDisplayedUnit().getLabel();
	}

	public static String getSpectroLimitsRangeMessage(int spectroIndex, SpectroLimits limits, SpectroMeterPosition wanted) {
		// The unit label comes from the wanted position, not from the configured display unit.
		return getSpectroLimitsRangeMessage(limits.getLow(), limits.getHigh(), wanted.getUnit());
	}

	static String getSpectroLimitsRangeMessage(String low, String high, SpectroMeterPosition.Unit unit) {
		return "Value must be between " + low + " and " + high + " " + unit.getLabel();
	}
}
