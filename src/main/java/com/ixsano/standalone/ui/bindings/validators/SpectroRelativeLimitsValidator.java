/*
 * Validates a relative move by adding the typed offset to the spectrometer's current position. The
 * sum is then checked against the absolute limits.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

public class SpectroRelativeLimitsValidator extends SpectroLimitsValidator{
	public SpectroRelativeLimitsValidator(SpectroMeter spectroMeter){
		super(spectroMeter);
	}
	
	@Override
	public void validate(Object destValue, Object convertedValue) throws InvalidInputException {
		// convertedValue is ignored here. With a current position of 1000 and an entry of "250",
		// the check runs on 1250 in the current position's unit.
		SpectroMeterPosition converted = spectroMeter.getPosition();
		SpectroMeterPosition requiredPosition = SpectroMeterPosition.convertToSpectroMeterPosition((String)destValue, Config.getConfig().getSpectroMeterDisplayedUnit());
		SpectroMeterPosition allegedPosition = new SpectroMeterPosition(converted.getValue()+requiredPosition.getValue(), converted.getUnit());
		super.validate(destValue, allegedPosition);
	}
	
}
