/*
 * Builds the spectrometer part of the stage/spectro init model, with one item per spectrometer of
 * the microprobe. Each item is bound to that spectrometer's init position through its own limits
 * validator and position converter. refreshValues resets every init position to the current
 * position.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.bindings.validators.SpectroLimitsValidator;
import com.ixsano.standalone.ui.bindings.validators.SpectroPositionConverter;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.StageSpectroInitItem;
import com.ixsano.standalone.ui.model.StageSpectroInitModel;

import java.util.ArrayList;
import java.util.List;

public class SpectroInitModel implements
        StageSpectroInitModel<SpectroMeter> {
    /**
     * Not sorted list
     */
    private final List<StageSpectroInitItem<SpectroMeter>> itemList =
            new ArrayList<StageSpectroInitItem<SpectroMeter>>();

    /**
     * Items follow the order of getSpectrometerList and are labelled with one-based numbers; for
     * example, index 2 becomes "Spectro 3".
     */
    public SpectroInitModel(MicroProbe microProbe) {
        List<SpectroMeter> spectroList = microProbe.getSpectrometerList();

        for (SpectroMeter spectro : spectroList) {
            itemList.add(new StageSpectroInitItem<SpectroMeter>(spectro,
                    SpectroMeter.INIT_POSITION, new SpectroLimitsValidator(
                            spectro), new SpectroPositionConverter(spectro),
                    "Spectro " + (spectro.getIndex() + 1)));
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<StageSpectroInitItem<SpectroMeter>> getItemList() {
        return itemList;
    }

    public String getTitle() {
        return "Init Spectro";
    }

    public String getBorderTitle() {
        return "Spectro position";
    }

    /**
     * Copies each spectrometer's current position into its init position, so the items start from
     * where the spectrometers are now.
     */
    public void refreshValues() {
        for (StageSpectroInitItem<SpectroMeter> item : itemList)
            item.getSource().setInitPosition(item.getSource().getPosition());
    }

    public String getUnitName() {
        return SpectroUtils.getSpectroDisplayUnitName();
    }
}
