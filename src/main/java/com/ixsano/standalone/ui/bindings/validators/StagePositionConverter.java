/*
 * Converts between StagePosition model values and their text form for a binding. Going to the
 * field uses the position's own string form, and going back hands parsing to the validator taken
 * from the shared configuration.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.conf.ConfigValidator;
import com.ixsano.standalone.ui.model.StagePosition;

public class StagePositionConverter implements BindingConverter {

  private static final ConfigValidator validator = Config.getConfig().getConfigValidator();

  @Override
  public Object convertToDest(Object sourceValue) {
    if (sourceValue != null) {
      return ((StagePosition)sourceValue).convertToString();
    }
    // A null position shows as an empty field.
    return "";
  }

  @Override
  public Object convertToSource(Object destValue) {
    return validator.convertToStagePosition((String) destValue);
  }

}
