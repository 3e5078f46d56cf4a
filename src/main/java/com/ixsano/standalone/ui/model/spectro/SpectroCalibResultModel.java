/*
 * Table model listing one row per spectrometer queued for calibration, with its peak position
 * before and after calibration and their difference. addSpectroToCalibrate creates one
 * SpectroCalibrator per row, and calibrate starts them in row order. Each calibrator reports back
 * later through calibrationDone, which stores its data by calibrator and refreshes the table. A
 * row's cells stay empty until its data arrives.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.locale.LanguageHelper;
import com.ixsano.standalone.ui.command.Command;
import com.ixsano.standalone.ui.command.CommandHelper;
import com.ixsano.standalone.ui.model.crystal.Crystal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroCalibResultModel extends AbstractTableModel {
    private static final long serialVersionUID = -4902490362915876334L;
    /**
     * Keyed by calibrator; an entry appears only once that calibrator reports, whether with a
     * result or an error.
     */
    private final Map<SpectroCalibrator, SpectroCalibData> calibrationDatas = new HashMap<SpectroCalibrator, SpectroCalibData>();

    private final Log logger = LogFactory.getLog(SpectroCalibResultModel.class);

    private final List<SpectroCalibrator> spectroCalibrators = new ArrayList<SpectroCalibrator>();
    /**
     * Header resource keys and English fallback names share indexes, one entry per column.
     */
    private static final List<String> columnKeys = new ArrayList<String>();
    private static final List<String> columnNames = new ArrayList<String>();

    static {
        // Evaluated once at class load, so the fallback headers show the unit configured at that
        // moment.
        String displayUnit = "("
                + SpectroUtils.getSpectroDisplayUnitName() + ")";
        columnKeys.add("spectro.header");
        columnKeys.add("pkbefore.header");
        columnKeys.add("pkafter.header");
        columnKeys.add("difference.header");

        columnNames.add("Spectro #");
        columnNames.add("Pk before calib " + displayUnit);
        columnNames.add("Pk after calib " + displayUnit);
        columnNames.add("Difference " + displayUnit);
    }

    /**
     * Building the calibrator already registers its listener and computes the theoretical
     * position. If that fails, the calibrator reports error data through calibrationDone before
     * its row is added to the list.
     */
    public void addSpectroToCalibrate(SpectroMeter spectro, Crystal crystal) {
        int spectroIndex = spectro.getIndex();
        logger.debug(spectroIndex + " - " + crystal.getName());
        spectroCalibrators.add(new SpectroCalibrator(spectro, crystal, this));
    }

    /**
     * Clears both the rows and their results, so the next run starts with an empty table.
     */
    public void removeOldCalibrationDatas() {
        spectroCalibrators.clear();
        calibrationDatas.clear();
    }

    /**
     * Starts each calibrator in turn; an exception from one is logged and the remaining
     * calibrators still start. Results arrive afterwards through calibrationDone.
     */
    public void calibrate() {
        for (SpectroCalibrator calibrator : spectroCalibrators) {
            try {
                calibrator.calibrate();
            } catch (Exception e) {
                logger.error("Error while calibrating spectro: ", e);
            }
        }
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        return spectroCalibrators.size();
    }

    /**
     * Any exception is turned into a null cell, such as the NullPointerException from a row with
     * no data yet or an out-of-range index. Error rows show the message in the before column and
     * blanks in the others.
     */
    @Override
    public Object getValueAt(int line, int column) {
        try {
            SpectroCalibrator calibrator = spectroCalibrators.get(line);
            SpectroCalibData calibData = calibrationDatas.get(calibrator);
            switch (column) {
                case 0:
                    return calibData.getSpectro();
                case 1:
                    return calibData.getError() == null ? calibData.getPositionBefore().convertToString() : "An error occured";
                case 2:
                    return calibData.getError() == null ? calibData.getPositionAfter().convertToString() : "";
                case 3:
                    return calibData.getError() == null ? calibData.getDifference().convertToString() : "";
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // A localized header is used when the language resources provide one; otherwise the
        // fallback name with the display unit is used.
        String columnName = LanguageHelper.getInstance().getResource(
                this, columnKeys.get(columnIndex));
        if (columnName != null) {
            return columnName;
        }
        return columnNames.get(columnIndex);
    }

    /**
     * Package-private callback from SpectroCalibrator. Data-changed and structure-changed events
     * are both fired after storing, so the table reloads its cells and its headers.
     */
    void calibrationDone(SpectroCalibData data) {
        calibrationDatas.put(data.getCalibrator(), data);
        this.fireTableDataChanged();
        this.fireTableStructureChanged();
    }

    /**
     * Get the spectro number (base 0) for an entry in this model
     *
     * @param selectedRow - the selected row indice, base 0
     */
    public int getSpectroNumberForRow(int selectedRow) {
        // Throws IndexOutOfBoundsException for a row outside the list.
        SpectroCalibrator calibrator = spectroCalibrators.get(selectedRow);
        return calibrator.getSpectro().getIndex();
    }

    /**
     * Create a command from an entry of this model
     *
     * @param selectedRow
     */
    public Command createCommand(int selectedRow) {
        // Precondition: the row's calibrator has reported; otherwise calibData is null and this
        // throws NullPointerException. For an error row, the before position passed on is null.
        SpectroCalibrator calibrator = spectroCalibrators.get(selectedRow);
        SpectroCalibData calibData = calibrationDatas.get(calibrator);
        return CommandHelper.createOneSpectroCalib(calibData.getSpectro(),
                calibData.getPositionBefore());
    }
}
