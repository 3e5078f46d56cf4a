/*
 * Pairs a boolean column property with a flag saying whether the component is shown when that
 * property is true or when it is false.
 */
package com.ixsano.standalone.ui.column;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.Column;

/**
 * Class storing the information about the display of a column property.
 */
public class ColumnDisplayProperty {
  private final Property<Column> property;
  private boolean displayIfPropertyTrue;

  public ColumnDisplayProperty(Property<Column> property, 
      boolean displayIfPropertyTrue) {
    this.property = property;
    this.displayIfPropertyTrue = displayIfPropertyTrue;
  }

  public Property<Column> getProperty() {
    return property;
  }

  public boolean isDisplayIfPropertyTrue() {
    return displayIfPropertyTrue;
  }
  
}
