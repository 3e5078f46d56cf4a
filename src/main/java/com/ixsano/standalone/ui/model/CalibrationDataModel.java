/*
 * Keeps up to three calibration points for one image id, each pairing an image position with a
 * stage position. calibrate pushes the filled points to the stage service, and getCalibrationData
 * reads them back into the same slots. Both report failure by returning false, and calibrate also
 * records a message for getCalibrationError.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.CalibrationDataItem;
import com.ixsano.xmas.xm_lib.ImagePosition;

import fr.cantor.commore.tuple.Tuple;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CalibrationDataModel {

    private CalibrationDataItem[] calibrationData;

    private String calibrationError;

    private String imageId;

    private static final Log logger =
        LogFactory.getLog(CalibrationDataModel.class);

    public CalibrationDataModel() {
        super();
        // There are three fixed slots, so setPoint and removePoint throw
        // ArrayIndexOutOfBoundsException for indexes outside 0 to 2.
        calibrationData = new CalibrationDataItem[3];
    }

    public void setImageId(String id) {
        imageId = id;
    }

    public void setPoint(int index, ImagePosition ip, com.ixsano.xmas.xm_lib.StagePosition sp) {
        calibrationData[index] = new CalibrationDataItem();
        calibrationData[index].setImagePosition(ip);
        calibrationData[index].setStagePosition(sp);
    }

    public void removePoint(int index) {
        calibrationData[index] = null;
    }

    public boolean calibrate() {
        List<Tuple> tuples = new ArrayList<Tuple>();
        // Null slots are skipped, so with points only in slots 0 and 2 the service gets two tuples
        // in that order.
        for (CalibrationDataItem item : calibrationData) {
            if (item != null)
                tuples.add(item.tuple());
        }
        if (tuples.size() > 0) {
            try {
                ServiceAccess.getStage().setCalibrationData(imageId, tuples);
                return true;
            } catch (Exception e) {
                logger.error("Error while setting calibration data " +
                "using commore: " + e);
                calibrationError = "calibration failed";
                return false;
            }
        } else {
            // Nothing is sent to the service when every slot is empty.
            calibrationError = "no calibration point !";
            return false;
        }
    }

    public String getCalibrationError() {
        return calibrationError;
    }

    public boolean getCalibrationData() {
        List<Tuple> tuples = new ArrayList<Tuple>();
        try {
            ServiceAccess.getStage().getCalibrationData(imageId, tuples);
            for (int i = 0; i < calibrationData.length; i++)
                calibrationData[i] = i < tuples.size() ? new CalibrationDataItem(tuples.get(i)) : null;
            return true;
        } catch (Exception e) {
            logger.error("Error while getting calibration data " +
            "with commore: " + e);
            return false;
        }
    }
    /**
     * True only when all three slots hold a point.
     */
    public boolean isFull() {
        for (int i = 0; i < calibrationData.length; i++) {
            if (calibrationData[i] == null)
                return false;
        }
        return true;
    }
}
