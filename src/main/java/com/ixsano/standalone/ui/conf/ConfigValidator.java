/*
 * Converts position strings into spectrometer and stage position objects, taking the units from
 * the Config that created it.
 */
package com.ixsano.standalone.ui.conf;

import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

public class ConfigValidator {

	private final Config config;

	public ConfigValidator(final Config config) {
		this.config = config;
	}

	public SpectroMeterPosition convertToSpectroMeterPosition(final Crystal crystal, final String position) {
		return SpectroMeterPosition.convertToSpectroMeterPosition(position, config.getSpectroMeterDisplayedUnit());
	}

	/**
	 * Stage strings are parsed in microns, because Config reports that unit in every case.
	 */
	public StagePosition convertToStagePosition(final String position) {
		return StagePosition.convertToStagePosition(position, config.getStageMeterPositionUnit());
	}
	
}
