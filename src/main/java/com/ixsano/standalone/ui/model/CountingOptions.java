/*
 * Bean holding the settings of a spectro-meter counting measurement: which spectro-meter to use,
 * how many repeats of how long, and whether to subtract a background measured with its own repeat
 * count at two offsets. Every setter stores its value and fires the matching property selector so
 * bound controls update.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;

/**
 * Properties needed for the spectro-meter counting measurement.
 * 
 */
public class CountingOptions extends AbstractBean {

    /**
     * Defaults to the spectro-meter name built from index 0.
     */
    private SpectroMeterName spectroIndex = new SpectroMeterName(0);

    private int repeat = 5;

    private double time = 1d;

    /**
     * Background subtraction is off by default, and the background fields keep their values
     * whether it is on or off.
     */
    private boolean doSubtractBackground = false;

    /**
     * Copied from repeat at construction, so it starts at 5; later setRepeat calls do not change
     * it.
     */
    private int backgroundRepeat = repeat;

    /**
     * Has no initializer; the constructor sets it to 10, while backgroundOffset2 starts at 20.
     */
    private double backgroundOffset1;

    private double backgroundOffset2 = 20;

    // Property selectors
    public static final Property<CountingOptions> SPECTRO_INDEX = Property.create(CountingOptions.class, "spectroIndex");

    public static final Property<CountingOptions> REPEAT = Property.create(CountingOptions.class, "repeat");

    public static final Property<CountingOptions> TIME = Property.create(CountingOptions.class, "time");

    public static final Property<CountingOptions> DO_SUBTRACT_BG = Property.create(CountingOptions.class, "doSubtractBackground");

    public static final Property<CountingOptions> BG_REPEAT = Property.create(CountingOptions.class, "backgroundRepeat");

    public static final Property<CountingOptions> BG_OFFSET_1 = Property.create(CountingOptions.class, "backgroundOffset1");

    public static final Property<CountingOptions> BG_OFFSET_2 = Property.create(CountingOptions.class, "backgroundOffset2");

    /**
     * Constructor
     */
    public CountingOptions() {
        backgroundOffset1 = 10;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CountingOptions)) return false;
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

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
        firePropertyChanged(REPEAT);
    }

    public void setTime(double time) {
        this.time = time;
        firePropertyChanged(TIME);
    }

    public double getTime() {
        return time;
    }

    public void setDoSubtractBackground(boolean doBackground) {
        doSubtractBackground = doBackground;
        firePropertyChanged(DO_SUBTRACT_BG);
    }

    public boolean isDoSubtractBackground() {
        return doSubtractBackground;
    }

    public void setBackgroundRepeat(int backgroundRepeat) {
        this.backgroundRepeat = backgroundRepeat;
        firePropertyChanged(BG_REPEAT);
    }

    public int getBackgroundRepeat() {
        return backgroundRepeat;
    }

    public void setBackgroundOffset1(double backgroundOffset1) {
        this.backgroundOffset1 = backgroundOffset1;
        firePropertyChanged(BG_OFFSET_1);
    }

    public double getBackgroundOffset1() {
        return backgroundOffset1;
    }

    public void setBackgroundOffset2(double backgroundOffset2) {
        this.backgroundOffset2 = backgroundOffset2;
        firePropertyChanged(BG_OFFSET_2);
    }

    public double getBackgroundOffset2() {
        return backgroundOffset2;
    }

}
