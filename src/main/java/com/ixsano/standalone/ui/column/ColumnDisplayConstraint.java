/*
 * Decides whether a component and its label are shown, based on a set of boolean column
 * properties. Both widgets are shown only when every property matches its display flag, and they
 * are always shown or hidden together.
 */
package com.ixsano.standalone.ui.column;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.Column;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JLabel;

/**
 * Class managing whether the component should be displayed or not, based
 * on the value of a property.
 */
public class ColumnDisplayConstraint {

  private final Column column;
  private final Component component;
  private JLabel label;

  private final ArrayList<ColumnDisplayProperty> displayProperties = new ArrayList<ColumnDisplayProperty>();

  public ColumnDisplayConstraint(Column column, Component component, JLabel label, 
      ColumnDisplayProperty...columnDisplayProperties) {
    this.column = column;
    this.component = component;
    this.label = label;
    Collections.addAll(this.displayProperties, columnDisplayProperties);
  }

  public void computeComponentVisibility() {
    final boolean visible = isComponentToBeDisplayed();
    component.setVisible(visible);
    label.setVisible(visible);
  }

  private boolean isComponentToBeDisplayed() {
    // With no properties, the component stays visible.
    boolean visible=true;
    for (ColumnDisplayProperty displayProperty : displayProperties) {
      final Property<Column> property = displayProperty.getProperty();
      final boolean displayIfPropertyTrue = displayProperty.isDisplayIfPropertyTrue();
      // The XOR is true when the value equals the flag: true with flag true gives !true^true =
      // true, and true with flag false gives false. The property value must be a Boolean.
      visible &= !((Boolean)property.getValue(column)) ^  displayIfPropertyTrue;
    }
    return visible;
  }
}
