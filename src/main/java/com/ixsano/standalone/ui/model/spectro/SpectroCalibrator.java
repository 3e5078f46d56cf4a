/*
 * Calibrates one spectrometer on one crystal through repeated peak searches driven by server
 * notifications. The constructor computes the theoretical peak position and registers a listener.
 * calibrate then either requests a crystal change or starts searching, and each crystal-read or
 * search-stop notification for this spectrometer triggers the next, narrower search. When the
 * widths run out, or on an error, the listener is removed and a SpectroCalibData is handed to the
 * owning SpectroCalibResultModel. The width counter is never reset, so a calibrator runs once.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.bindings.validators.SpectroMeterTheoricalPosition;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.command.CommandManager;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;
import com.ixsano.xmas.service.ServiceAccess;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroCalibrator {

    private final SpectroMeter spectro;
    private final Crystal crystal;
    private final Log logger = LogFactory.getLog(SpectroCalibrator.class);
    private SpectroCalibResultModel caller;
    /**
     * Width for the next peak search; it counts down 3, 2, 1, and reaching 0 ends the calibration.
     */
    private int peakSearchWidth = 3;
    private SpectroMeterPosition positionBefore;
    private final SpectroMeterListener spectroListener;

    public SpectroCalibrator(SpectroMeter spectro, Crystal crystal,
            SpectroCalibResultModel caller) {
        this.spectro = spectro;
        this.crystal = crystal;
        final int spectroIndex = spectro.getIndex();
        // Assigned before the theoretical position is computed, because onError reports through
        // caller.
        this.caller = caller;
        this.spectroListener = new SpectroMeterListener() {

            public void message(Id id, int index, Map<String, String> valueMap) {
                // Notifications carry one-based spectrometer numbers, so index 1 matches
                // spectroIndex 0.
                if (index - 1 == spectroIndex) {
                    if (id == Id.READ_XTAL_NAME) {
                        logger.debug("Notification of crystal change received for spectro "
                                + index);
                        peakSearch(0);
                    } else if (id == Id.PEAK_SEARCH_STOP) {
                        logger.debug("Notification of peak search stop received for spectro "
                                + index);
                        // A missing or non-numeric POSITION throws NumberFormatException out of
                        // the listener.
                        peakSearch(Integer.parseInt(valueMap.get("POSITION")));
                    }
                }
            }

            public void message(Id id, Map<String, String> valueMap) {
            }
        };
        NotificationManager.getNotificationManager().addSpectroMeterListener(
                this.spectroListener);
        try {
            // On failure, onError reports the error and positionBefore stays null, which makes
            // calibrate return without doing anything.
            this.positionBefore = (new SpectroMeterTheoricalPosition(spectro,
                    crystal)).getTheoricalPosition();
        } catch (Exception e) {
            this.onError(e);
            return;
        }
        logger.debug("Spectro " + spectro.getIndex() + " - theoritical position: "
                + this.positionBefore.getValue());
    }

    public void calibrate() {
        if (positionBefore == null) {
            return; // the constructor failed and already reported the error
        }
        try {
            // When the crystal differs, the search begins only once READ_XTAL_NAME arrives after
            // the change.
            if (!this.crystal.equals(spectro.getCrystal())) {
                Command crystalChange = CommandHelper.createOneXtalChange(spectro, crystal);
                CommandManager.getCommandManager().applyOneCommand(crystalChange);
            } else {
                peakSearch(0); // after a crystal change, READ_XTAL_NAME starts the search
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }

    /**
     * Trace: calibrate calls peakSearch(0) with width 3, and each PEAK_SEARCH_STOP calls it again,
     * starting widths 2 and 1. The third stop finds the width at 0 and reports its position as the
     * position after calibration. The position argument is ignored while widths remain.
     */
    private void peakSearch(Integer position) {
        if (peakSearchWidth > 0) {
            try {
                // Spectrometer numbers sent to the server are one-based; the post-decrement sends
                // the current width, then lowers it.
                ServiceAccess.getMicro().XmasStartPeak(spectro.getIndex() + 1, peakSearchWidth--);
            } catch (Exception e) {
                this.onError(e);
            }
        } else {
            logger.debug("Calibration done for spectro " + spectro.getIndex());
            NotificationManager.getNotificationManager().removeSpectroListener(this.spectroListener);
            caller.calibrationDone(new SpectroCalibData(this, positionBefore,
                    new SpectroMeterPosition(position.intValue(),
                    Config.getConfig().getSpectroMeterDisplayedUnit())));
        }
    }

    public SpectroMeter getSpectro() {
        return spectro;
    }

    /**
     * Removing the listener stops further notifications from advancing this calibrator.
     */
    private void onError(Exception e) {
        logger.error("An error occured while calibrating the spectrometer "
                + (spectro.getIndex() + 1) + ": ", e);
        NotificationManager.getNotificationManager().removeSpectroListener(
                this.spectroListener);
        caller.calibrationDone(new SpectroCalibData(this, e));
    }
}
