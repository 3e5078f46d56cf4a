package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * The model class for the micro-probe: the state of: - the stage - the column - the spectro meters
 * 
 */
public class MicroProbe extends AbstractBean {

    // The stage
    private final Stage stage;

    // The column
    private final Column column;

    // The spectro-meter list. The size of the list is readable from the configuration.
    private final List<SpectroMeter> spectrometerList;

    // The selected spectro-meter index
    private int selectedSpectroMeterIndex = -1;

    // Property selectors
    public final static Property<MicroProbe> SELECTED_SPECTRO_METER_INDEX = Property.create(MicroProbe.class,
            "selectedSpectroMeterIndex");

    /**
     * Constructor
     * 
     * @param config
     */
    public MicroProbe(Config config) {

        // Creating the Column registers its notification listener, so column values start arriving
        // as soon as the probe exists.
        this.stage = new Stage();
        this.column = new Column();

        final List<SpectroMeter> spectrometerList = new ArrayList<SpectroMeter>();
        int spectroMeterCount = config.getSpectroMeterCount();
        // One spectro-meter per configured count, numbered 0 to count-1. A count of zero or less
        // leaves the list empty.
        for (int i = 0; i < spectroMeterCount; ++i) {
            spectrometerList.add(new SpectroMeter(i));
        }
        // Wrapped as unmodifiable, so the list size stays fixed for the probe's lifetime and
        // callers of getSpectrometerList cannot add or remove entries.
        this.spectrometerList = Collections.unmodifiableList(spectrometerList);
    }

    public int getSelectedSpectroMeterIndex() {
        return selectedSpectroMeterIndex;
    }

    /**
     * Sets the selected spectro-meter index
     * 
     * @param index
     */
    public void setSelectedSpectroMeterIndex(int index) {
        // An index equal to or past the list size is dropped silently, with no change and no
        // event. The field starts at -1, before any selection is made.
        if (index < spectrometerList.size()) {
            this.selectedSpectroMeterIndex = index;
            firePropertyChanged(SELECTED_SPECTRO_METER_INDEX);
        }
    }

    /**
     * Get the spectrometer list.
     * 
     * @return the spectrometer list
     */
    public List<SpectroMeter> getSpectrometerList() {
        return spectrometerList;
    }

    /**
     * Get the column.
     * 
     * @return the column
     */
    public Column getColumn() {
        return column;
    }

    /**
     * Get the stage.
     * 
     * @return the stage
     */
    public Stage getStage() {
        return stage;
    }
}
