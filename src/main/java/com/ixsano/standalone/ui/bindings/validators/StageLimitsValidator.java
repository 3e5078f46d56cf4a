/*
 * Rejects a StagePosition that lies outside the configured limits for one stage axis. The per-axis
 * limits are looked up in the configuration on every call.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.Validator;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StageLimits;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.stage.StageUtils;

public class StageLimitsValidator implements Validator{
	protected final Config.StageAxis axis;
	protected final Stage stage;
	
	public StageLimitsValidator(Config.StageAxis axis, Stage stage){
		this.axis=axis;
		this.stage=stage;
	}
	
	@Override
	public void validate(Object destValue, Object convertedValue) throws InvalidInputException {
		StagePosition converted = (StagePosition)convertedValue;
		StageLimits limits = Config.getConfig().getStageLimits().get(axis);
		// Unlike the spectrometer check, this error message is built only from the axis and its
		// limits, without the rejected value.
		if (!limits.contains(converted))
			throw new InvalidInputException(StageUtils.getStageLimitsRangeMessage(axis,limits));
	}

}
