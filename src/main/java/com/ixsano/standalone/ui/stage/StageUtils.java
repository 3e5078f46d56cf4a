package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.StageLimits;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StageUtils {

	/** The units the stage positions are shown in (the server's XmasStageUnit_t); stage values are held in microns. */
	public static enum StageDisplayUnit {
		MM("mm", 1000), UM("µm", 1), PUM("0.1 µm", 0.1), NM("nm", 0.001);

		private final String label;
		private final double microns;

		StageDisplayUnit(String label, double microns) {
			this.label = label;
			this.microns = microns;
		}

		public String getLabel() {
			return label;
		}

		/** Converts a value in this unit to whole microns. */
		public Integer toMicrons(float value) {
			return (int) Math.round(value * microns);
		}

		/** Shows a value held in microns in this unit. */
		public String fromMicrons(float value) {
			return new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value / microns);
		}
	}

	private StageUtils() {
	}

	public static StageDisplayUnit getStageDisplayUnit() {
		return StageDisplayUnit.valueOf(Config.getConfig().getStageDisplayedUnit().name().replace("XM_STAGEUNIT_", ""));
	}

	public static String getStageDisplayUnitName() {
		return getStageDisplayUnit().getLabel();
	}

	public static String getStageLimitsRangeMessage(Config.StageAxis axis, StageLimits limits) {
		return getStageLimitsRangeMessage(limits, getStageDisplayUnit());
	}

	static String getStageLimitsRangeMessage(StageLimits limits, StageDisplayUnit unit) {
		return "Value must be between " + unit.fromMicrons(limits.getLow()) + " and " + unit.fromMicrons(limits.getHigh())
				+ " " + unit.getLabel();
	}
}
