/*
 * Immutable result of one SpectroCalibrator run. It holds either the positions before and after
 * calibration with their difference, or the exception that ended the run. SpectroCalibResultModel
 * stores it per calibrator and reads it to fill its table rows.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.conf.Config;

public class SpectroCalibData {
    private final SpectroMeterPosition positionBefore;
    private final SpectroMeterPosition positionAfter;
    private final SpectroMeterPosition difference;
    private final Exception exception;
    private final SpectroCalibrator calibrator;

    public SpectroCalibData(SpectroCalibrator calibrator,
            SpectroMeterPosition positionBefore, SpectroMeterPosition positionAfter) {
        this.calibrator = calibrator;
        this.positionBefore = positionBefore;
        this.positionAfter = positionAfter;
        // The difference is before minus after in the configured display unit; for example, a
        // before value of 1000 and an after value of 990 give 10.
        this.difference = new SpectroMeterPosition(positionBefore.getValue()
                - positionAfter.getValue(),
                Config.getConfig().getSpectroMeterDisplayedUnit());
        this.exception = null;
    }

    /**
     * Error result: both positions are null and the difference is zero, so callers must check
     * getError before using the positions.
     */
    public SpectroCalibData(SpectroCalibrator calibrator, Exception e) {
        this.calibrator = calibrator;
        this.positionBefore = null;
        this.positionAfter = null;
        this.difference = new SpectroMeterPosition(0L, Config.getConfig().getSpectroMeterDisplayedUnit());
        this.exception = e;
    }

    public SpectroMeter getSpectro() {
        // Null when no calibrator was given.
        return calibrator != null ? calibrator.getSpectro() : null;
    }

    public SpectroCalibrator getCalibrator() {
        return calibrator;
    }

    public SpectroMeterPosition getPositionBefore() {
        return positionBefore;
    }

    public SpectroMeterPosition getPositionAfter() {
        return positionAfter;
    }

    public SpectroMeterPosition getDifference() {
        return difference;
    }

    public Exception getError() {
        return exception;
    }

}
