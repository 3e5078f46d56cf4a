/*
 * Histogram that fills itself from notifications about a single spectro-meter, listening from
 * construction on. A PEAK_SEARCH_START message clears the data and starts collection, each
 * READ_COUNT message then appends a position/count pair, and PEAK_SEARCH_STOP ends collection.
 * Counts that arrive outside a start/stop window are dropped.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Histogram for a peak search measurement.
 * 
 */
public class PeakSearchHistogram extends Histogram<Long, Long> {

    // The index of the spectro-meter for which values are asked
    private final int spectroIndex;

    // Only store the values if this flag is set
    private boolean collectingValues = false;

    private static final Log logger = LogFactory.getLog(PeakSearchHistogram.class);

    /**
     * Constructor
     * 
     * @param name the name of the histogram
     * @param spectroIndex the index of the spectro-meter
     */
    public PeakSearchHistogram(String name, final int spectroIndex) {
        super(name);

        this.spectroIndex = spectroIndex;

        NotificationManager.getNotificationManager().addSpectroMeterListener(
                new SpectroMeterListener() {

                    // For example, a histogram built with spectroIndex 0 accepts only messages
                    // carrying index 1.
                    public void message(Id id, int index, Map<String, String> valueMap) {
                        // notified indices are one-based
                        if ((index - 1) != PeakSearchHistogram.this.spectroIndex)
                            return;
                        switch (id) {
                        case READ_COUNT: {
                            if (collectingValues) {
                                // Both values are parsed as floats and truncated toward zero, so a
                                // position of "12.7" is stored as 12 and "-0.5" as 0; a missing
                                // key throws NullPointerException.
                                long position = (long) Float.parseFloat(valueMap.get("POSITION"));
                                long count = (long) Float.parseFloat(valueMap.get("COUNT"));
                                add(position, count);
                            }
                            break;
                        }
                        case PEAK_SEARCH_START: {
                            collectingValues = true;
                            // Clearing on start means each search replaces the data of the one
                            // before.
                            reset();
                            break;
                        }
                        case PEAK_SEARCH_STOP: {
                            collectingValues = false;
                            break;
                        }
                        default:
                        }

                    }

                    // Messages without a spectro-meter index are logged as warnings and dropped.
                    public void message(Id id, Map<String, String> valueMap) {
                        logger.warn("Peak-Search: no spectro, discarded");
                    }
                });
    }

}
