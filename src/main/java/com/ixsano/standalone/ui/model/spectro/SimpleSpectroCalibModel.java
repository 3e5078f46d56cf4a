/*
 * Runs a spectrometer verification on a background thread and exposes its progress as a bound text
 * property. calibrate fires the starting messages at once. A worker thread then starts the
 * verification, polls until it stops and sets the final message, which is announced on the Swing
 * event thread.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_micro.XmasWaitStatus_t;

import fr.cantor.commore.util.Out;

import javax.swing.SwingUtilities;

public class SimpleSpectroCalibModel extends AbstractBean {

    public static final Property<SimpleSpectroCalibModel> progressProperty = Property.create(
            SimpleSpectroCalibModel.class, "progress");

    private String progress;

    /**
     * oneOrAll is passed unchanged to XmasVeriSp; each call starts its own worker thread.
     */
    public void calibrate(final int oneOrAll) {
        progress = "Starting calibration\n";
        firePropertyChanged(progressProperty);
        progress += "Running\n";
        firePropertyChanged(progressProperty);
        new Thread(new Runnable() {

            public void run() {
                boolean error = false;
                try {
                    ServiceAccess.getMicro().XmasVeriSp(oneOrAll);
                    boolean done = false;
                    Out<XmasWaitStatus_t> statusOut = new Out<XmasWaitStatus_t>();
                    // Polls every 200 ms. A zero return from XmasWaitVeri counts as an error, and
                    // any status other than CONT, including none, ends the loop.
                    while (!error && !done) {
                        Thread.sleep(200);
                        error = ServiceAccess.getMicro().XmasWaitVeri(
                                Integer.valueOf(0), statusOut) == 0;
                        XmasWaitStatus_t status = statusOut.get();
                        if (status != XmasWaitStatus_t.XM_WAITSTATUS_CONT) {
                            done = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
                // On error the whole text is replaced, so the earlier lines are lost; on success
                // "Done" is appended to them.
                if (error) {
                    progress = "An error occured during calibration...\n";
                } else {
                    progress += "Done\n";
                }
                // The final change is fired through invokeLater so listeners run on the event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        firePropertyChanged(progressProperty);
                    }
                });
            }
        }).start();

    }

    /**
     * @return the progress
     */
    public String getProgress() {
        return progress;
    }

    /**
     * @param progress the progress to set
     */
    public void setProgress(String progress) {
        // Unlike calibrate, this stores the text without firing progressProperty, so bound views
        // are not notified.
        this.progress = progress;
    }
}
