/*
 * Loads a standard file through the server database and extracts one stage position and the WDS
 * spectrometer positions of its elements. loadObject creates a temporary database object under its
 * own key and lets the server open a file into it. It then reads the first stage point into the
 * stage coordinates model and calls loadSpectroPositions to fill the spectrometer configuration
 * model. Once the database service has been reached, the temporary object is deleted on every
 * path. The two models and the file name stay readable through getters afterwards.
 */
package com.ixsano.standalone.ui.model.pos;

import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.Pdb;
import com.ixsano.xmas.xm_lib.PdbExtended;
import com.ixsano.xmas.xm_lib.XmasBgMethod_t;
import com.ixsano.xmas.xm_lib.XmasBgMode_t;
import com.ixsano.xmas.xm_lib.XmasConcFlag_t;
import com.ixsano.xmas.xm_lib.XmasDbFlag;
import com.ixsano.xmas.xm_lib.XmasDbObject_t;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StdObject extends FileObject {

    /** Logger */
    private static final Log logger = LogFactory.getLog(StdObject.class);

    /**
     * Receives the single stage point read by loadObject.
     */
    private final StageCoordinatesModel stageCoordinatesModel;
    private SpectroConfigModel spectroConfigModel;

    /**
     * Name returned by the open call; null until loadObject reaches that call, and set even when
     * the user cancels.
     */
    private String fileName;

    public StdObject(MicroProbe microProbe) {
        this.stageCoordinatesModel = new StageCoordinatesModel(microProbe);
        this.spectroConfigModel = new SpectroConfigModel(microProbe);
    }

    @Override
    public FILE_LOADING_RESULT loadObject() {
        // Combining the time in milliseconds with the thread id gives each load its own temporary
        // object key.
        String dbKey = "STD_" + System.currentTimeMillis() + "_"
                + Thread.currentThread().getId();
        PdbExtended db;
        try {
            db = ServiceAccess.getDbExtended();
        } catch (Exception e) {
            logger.error("Error while accessing Server DB: ", e);
            // A failure to reach the service returns before the try/finally, so there is no object
            // to delete.
            return FILE_LOADING_RESULT.SERVER_FAILURE;
        }
        try {
            // The object must exist under dbKey before XmasDbOpen can fill it under the same key.
            db.XmasDbObjectNew(dbKey, XmasDbObject_t.XM_DBOBJECT_STD,
                    XmasDbFlag.XM_DBFLAG_NOCHECK);

            Out<String> name = new Out<String>();
            int r = db.XmasDbOpen(dbKey, name);
            fileName = name.get();
            // A non-positive result is treated as the user backing out of the open; the finally
            // block still deletes the temporary object.
            if (r <= 0) {
                return FILE_LOADING_RESULT.USER_CANCELLED;
            }
            // load stage coord
            int ptNb = 0;
            Out<Integer> x = new Out<Integer>();
            Out<Integer> y = new Out<Integer>();
            Out<Integer> z = new Out<Integer>();
            // Point 0 is the only stage point read. An out value left null makes the unboxing
            // below throw, which is reported as SERVER_FAILURE.
            db.XmasDbGetStagePos(dbKey, ptNb, x, y, z);
            stageCoordinatesModel.add(new StageCoordinates(x.get().intValue(), y.get().intValue(), z.get().intValue()));

            loadSpectroPositions(db, dbKey);

        } catch (Exception e) {
            logger.error("Error while opening Std file: ", e);
            return FILE_LOADING_RESULT.SERVER_FAILURE;
        } finally {
            try {
                // Runs after success, cancel and failure alike; a delete error is only logged and
                // does not change the returned result.
                db.XmasDbObjectDelete(dbKey);
            } catch (Exception e) {
                logger.error("Error while deleting Std file: ", e);
            }
        }

        logger.info("POS_from_STD: " + stageCoordinatesModel);
        return FILE_LOADING_RESULT.OK;
    }

    /**
     * Walks the elements by index and records, for each one flagged as WDS, its crystal name,
     * spectrometer number and peak position in spectroConfigModel. Other elements are skipped, and
     * a zero or negative element count adds nothing.
     */
    private void loadSpectroPositions(Pdb db, String dbKey)
            throws CommoreInternalException, CommoreExecutionException {
        int nbElt = db.XmasDbNbElt(dbKey);
        if (nbElt <= 0) {
            return;
        }
        for (int iel = 0; iel < nbElt; iel++) {
            boolean byIndex = true;
            Out<Float> conc = new Out<Float>();
            Out<XmasConcFlag_t> concFlag = new Out<XmasConcFlag_t>();
            db.XmasDbEltGetConc(dbKey, iel, byIndex, conc, concFlag);

            if (concFlag.get() == XmasConcFlag_t.XM_CONCFLAG_WDS) {
                Out<Integer> spNum = new Out<Integer>();
                Out<String> xtal = new Out<String>();
                int length = db.XmasDbEltGetSpAndXtal(dbKey, iel, byIndex, spNum, xtal);
                if (length != 0) {
                    // xtal name and spectro num ok
                    Out<XmasBgMethod_t> meth = new Out<XmasBgMethod_t>();
                    Out<XmasXrayLine_t> xray = new Out<XmasXrayLine_t>();
                    Out<Integer> pkPos = new Out<Integer>();
                    Out<Float> par1 = new Out<Float>();
                    Out<Float> par2 = new Out<Float>();
                    Out<XmasBgMode_t> mode = new Out<XmasBgMode_t>();
                    Out<Integer> bgN = new Out<Integer>();

                    // Of the values filled here, only pkPos is passed on below, together with the
                    // crystal and spectrometer number read above.
                    db.XmasDbEltGetSpectroPositions(dbKey, iel, byIndex, pkPos, xray, meth, par1, par2, mode, bgN);

                    String xtalName = xtal.get();
                    // Unboxing throws if no spectrometer number was returned; the exception
                    // propagates to loadObject and becomes SERVER_FAILURE.
                    int spNumBase1 = spNum.get().intValue();
                    Integer pos = pkPos.get();

                    spectroConfigModel.add(xtalName, spNumBase1, pos);

                    logger.info("xtal:" + xtalName + ", spnum:" + spNumBase1
                            + ", spectropos:" + pos);
                }
            }
        }

    }

    public StageCoordinatesModel getStageCoordinatesModel() {
        return stageCoordinatesModel;
    }

    public SpectroConfigModel getSpectroConfigModel() {
        return spectroConfigModel;
    }

    public String getFileName() {
        return fileName;
    }
}
