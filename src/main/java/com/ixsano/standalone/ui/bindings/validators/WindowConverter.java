/*
 * Converts the window text of a field into an int for the model, after the shared base step has
 * processed that text.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public class WindowConverter extends BaselineAndWindowConverter {

  public WindowConverter(SpectroMeter spectro,
      Binding<Pha, JTextField> coeffBinding,
      Binding<Pha, JComboBox> phaBinding) {
    super(spectro, coeffBinding, phaBinding);
  }

  @Override
  public Object convertToSource(Object destValue) throws InvalidInputException {
    internalConvertToSource(destValue);
    // The window value from the base step is used when set; otherwise the raw text is parsed,
    // which throws NumberFormatException for non-numeric text.
    return window != null ? window.intValue() : Integer.parseInt((String) destValue);
  }

}
