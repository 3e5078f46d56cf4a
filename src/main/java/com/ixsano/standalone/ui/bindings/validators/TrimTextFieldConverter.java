/*
 * Shortens a string to fit the width of its text field for display, ending it with an ellipsis and
 * putting the full text in the tooltip, while the reverse conversion returns the field text
 * unchanged.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTextField;

public class TrimTextFieldConverter implements BindingConverter {
  
  private final JTextField textField;

  public TrimTextFieldConverter(JTextField textField) {
    this.textField = textField;
  }

  private static final String TRIM_STRING = "...";
  
  @Override
  public Object convertToDest(Object sourceValue) throws InvalidInputRuntimeException {
    // When the field has no Graphics context yet, the value passes through untrimmed.
    Graphics g = textField.getGraphics();
    if (g != null) {
      final FontMetrics fm = g.getFontMetrics();
      final String text = (String) sourceValue;
      final int fieldWidth = textField.getSize().width - 8;
      final int stringWidth = fm.stringWidth(text);
      StringBuffer sb = new StringBuffer(text);
      if (stringWidth > fieldWidth) {
        sb.append(TRIM_STRING);
        // The tooltip is set only when the text is trimmed.
        textField.setToolTipText((String) sourceValue);
        // Index length-4 is the last original character, just before the three dots, as in
        // "abcdef..." where index 5 is 'f'. Characters are removed backwards until the result fits
        // or none are left.
        int index = sb.length() - 4;
        while (index >= 0 && fm.stringWidth(sb.toString()) > fieldWidth) {
          sb.deleteCharAt(index--);
        }
      } 
      return new String(sb);
    }
    return sourceValue;
  }

  @Override
  public Object convertToSource(Object destValue) throws InvalidInputException {
    return destValue;
  }

}
