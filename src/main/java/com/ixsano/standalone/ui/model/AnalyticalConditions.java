/*
 * Bean holding the accelerating voltage and element currently chosen for analysis; each setter
 * stores the value and then fires the matching selector so bound listeners see the new value.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

/**
 * Holds information about the currently used analytical conditions.
 * 
 */
public class AnalyticalConditions extends AbstractBean {

    /**
     * Boxed, so it can be set to null, but it starts at 0.0 rather than null.
     */
    private Double accVol = 0.0;
    
    private String element = "";
    
    // Property selectors
    public final static Property<AnalyticalConditions> ACCELERATING_VOLTAGE = Property.create(AnalyticalConditions.class, "accVol");
    public final static Property<AnalyticalConditions> ELEMENT = Property.create(AnalyticalConditions.class, "element");
    
    public AnalyticalConditions() {
    }

    /**
     * Gets the accelerating voltage.
     * @return
     */
    public Double getAccVol() {
        return accVol;
    }

    /**
     * Sets the accelerating voltage.
     * @param accVol
     */
    public void setAccVol(Double accVol) {
        this.accVol = accVol;
        firePropertyChanged(ACCELERATING_VOLTAGE);
    }

    public String getElement() {
        return element;
    }

    /**
     * No check is made on null or empty input, and ELEMENT is fired on every call, whatever the
     * value.
     */
    public void setElement(String element) {
        this.element = element;
        firePropertyChanged(ELEMENT);
    }
    
}
