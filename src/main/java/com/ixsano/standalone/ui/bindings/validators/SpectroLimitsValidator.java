/*
 * Rejects a SpectroMeterPosition that lies outside the configured limits for the spectrometer's
 * index. The limits are read from the configuration on each call, so a change to them applies
 * without rebuilding the validator.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.Validator;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.SpectroLimits;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.standalone.ui.model.spectro.SpectroUtils;

public class SpectroLimitsValidator implements Validator{
	protected final SpectroMeter spectroMeter;
	
	public SpectroLimitsValidator(SpectroMeter spectroMeter){
		this.spectroMeter=spectroMeter;
	}
	
	@Override
	public void validate(Object destValue, Object convertedValue) throws InvalidInputException {
		// destValue is not read here, which lets a subclass pass in a position it computed itself.
		SpectroMeterPosition converted = (SpectroMeterPosition)convertedValue;
		SpectroLimits limits = Config.getConfig().getSpectroLimits(spectroMeter.getIndex());
		if (!limits.contains(converted))
			throw new InvalidInputException(SpectroUtils.getSpectroLimitsRangeMessage(spectroMeter.getIndex(), limits, converted));
	}

}
