package com.ixsano.standalone.ui.view;

import com.ixsano.standalone.ui.model.spectro.SpectroMeter;

import javax.swing.DefaultComboBoxModel;

/**
 * The model for displaying the list of crystals having the spectro item
 * 
 */
public class CrystalComboModel extends DefaultComboBoxModel {
    private static final long serialVersionUID = 8483524809431626471L;

    private final SpectroMeter spectro;

    /**
     * Creates a new model. This one will be used only for the specified
     * spectro.
     * 
     * @param spectro
     *            The concerned spectro
     */
    public CrystalComboModel(SpectroMeter spectro) {
        // The model starts empty; it only records which spectro its entries belong to.
        this.spectro = spectro;
    }

    /**
     * 
     * @return The spectro for which that model is made.
     */
    public SpectroMeter getSpectro() {
        return spectro;
    }

}
