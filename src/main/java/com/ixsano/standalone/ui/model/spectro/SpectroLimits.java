/*
 * Holds a spectrometer's low and high position limits in the configured display unit, gives them
 * as text and tests whether a position lies between them.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.conf.Config;

public class SpectroLimits {

    private SpectroMeterPosition low;
    private SpectroMeterPosition high;
    /**
     * Read once at class load, so every instance uses the configuration present at that time.
     */
    private static Config config = Config.getConfig();

    /**
     * Null bounds throw NullPointerException on unboxing.
     */
    public SpectroLimits(Integer low, Integer high) {
        this.low = new SpectroMeterPosition(low.longValue(),
                config.getSpectroMeterDisplayedUnit());
        this.high = new SpectroMeterPosition(high.longValue(),
                config.getSpectroMeterDisplayedUnit());
    }

    public String getLow() {
        return low.convertToString();
    }

    public String getHigh() {
        return high.convertToString();
    }

    /**
     * Both bounds are inclusive: with limits 100 and 200, positions 100 and 200 pass and 201
     * fails.
     */
    public boolean contains(SpectroMeterPosition position) {
        Long spectroPosition = position.getValue();
        if (spectroPosition >= this.low.getValue() && spectroPosition <= this.high.getValue()) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "" + low + " - "+ high;
    }
}
