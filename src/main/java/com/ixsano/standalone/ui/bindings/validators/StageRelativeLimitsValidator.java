package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StagePosition;

/** 
 * Class in charge of validating that the alleged user position, relative to
 * the current stage position, will be in range of the current working area.
 */
public class StageRelativeLimitsValidator extends StageLimitsValidator {

  public StageRelativeLimitsValidator(Config.StageAxis axis, Stage stage) {
    super(axis, stage);
  }

  @Override
  public void validate(Object destValue, Object convertedValue) throws InvalidInputException {
    final StagePosition currentPosition = stage.getAxisPosition(axis);
    // Without a current position no absolute target can be formed, so the input is rejected as out
    // of bounds.
    if (currentPosition == null) {
      throw new InvalidInputException("Position out of bounds");
    }
    // The field holds an offset in microns. For example, a current value of 100 and input "25"
    // give 125, which the parent checks against the axis limits.
    final StagePosition dest = StagePosition.convertToStagePosition((String) destValue, StagePosition.Unit.microns);
    final StagePosition allegedPosition = new StagePosition(currentPosition.getValue() + dest.getValue());
    super.validate(destValue, allegedPosition);
  }

}
