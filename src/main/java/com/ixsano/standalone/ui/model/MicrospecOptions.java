/*
 * Bean holding microspec measurement settings: an integer slit position, a slit size and the two
 * flags getFPC and getSPC. Each setter stores its value and fires the matching selector.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

/**
 * Properties needed for an microspec measurement.
 * 
 */
public class MicrospecOptions extends AbstractBean {

    private int slitPosition = 0;

    /**
     * Has no initializer and is not set in the constructor, so it starts at 0.0.
     */
    private double slitSize;

    private boolean getFPC;

    private boolean getSPC;

    // Property selectors
    public static final Property<MicrospecOptions> SLIT_POSITION = Property.create(MicrospecOptions.class, "slitPosition");

    public static final Property<MicrospecOptions> SLIT_SIZE = Property.create(MicrospecOptions.class, "slitSize");

    public static final Property<MicrospecOptions> GET_FPC = Property.create(MicrospecOptions.class, "getFPC");

    public static final Property<MicrospecOptions> GET_SPC = Property.create(MicrospecOptions.class, "getSPC");

    /**
     * Constructor
     */
    public MicrospecOptions() {
        // Sets the same values the field declarations already give: slit position 0 and both flags
        // false.
        slitPosition = 0;
        getFPC = false;
        getSPC = false;
    }

    public int getSlitPosition() {
        return slitPosition;
    }

    /**
     * Any int is accepted, and no range is enforced on the slit position.
     */
    public void setSlitPosition(int slitPosition) {
        this.slitPosition = slitPosition;
        firePropertyChanged(SLIT_POSITION);
    }

    public double getSlitSize() {
        return slitSize;
    }

    public void setSlitSize(double slitSize) {
        this.slitSize = slitSize;
        firePropertyChanged(SLIT_SIZE);
    }

    public boolean isGetFPC() {
        return getFPC;
    }

    public void setGetFPC(boolean getFPC) {
        this.getFPC = getFPC;
        firePropertyChanged(GET_FPC);
    }

    public boolean isGetSPC() {
        return getSPC;
    }

    public void setGetSPC(boolean getSPC) {
        this.getSPC = getSPC;
        firePropertyChanged(GET_SPC);
    }
}
