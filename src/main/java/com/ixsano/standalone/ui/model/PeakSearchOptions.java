/*
 * Bean holding peak-search settings: the spectro-meter to use, a search width and the okToPeakSlit
 * flag. Each setter stores its value and fires the matching selector for bound controls.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;

/**
 * Properties needed for the peak-search counting measurement.
 * 
 */
public class PeakSearchOptions extends AbstractBean {

    /**
     * Defaults to the spectro-meter name built from index 0, as in CountingOptions.
     */
    private SpectroMeterName spectroIndex = new SpectroMeterName(0);

    /**
     * Width starts at 1, and the setter accepts any int, including zero or negative values.
     */
    private int width = 1;

    private boolean okToPeakSlit = false;

    // Property selectors
    public static final Property<PeakSearchOptions> SPECTRO_INDEX = Property.create(PeakSearchOptions.class, "spectroIndex");

    public static final Property<PeakSearchOptions> WIDTH = Property.create(PeakSearchOptions.class, "width");

    public static final Property<PeakSearchOptions> OK_TO_PEAK_SLIT = Property.create(PeakSearchOptions.class, "okToPeakSlit");

    /**
     * Constructor
     */
    public PeakSearchOptions() {
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PeakSearchOptions)) return false;
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        long tmp = 0;
        return (int) (tmp ^ (tmp >> 32));
    }

    public SpectroMeterName getSpectroIndex() {
        return spectroIndex;
    }

    /**
     * No null check is made, so a null name is stored and the change is still fired.
     */
    public void setSpectroIndex(SpectroMeterName spectroIndex) {
        this.spectroIndex = spectroIndex;
        firePropertyChanged(SPECTRO_INDEX);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        firePropertyChanged(WIDTH);
    }

    public boolean isOkToPeakSlit() {
        return okToPeakSlit;
    }

    public void setOkToPeakSlit(boolean okToPeakSlit) {
        this.okToPeakSlit = okToPeakSlit;
        firePropertyChanged(OK_TO_PEAK_SLIT);
    }
}
