/*
 * Reads a position file through the server database into a StageCoordinatesModel, expanding line
 * and grid entries into individual points. loadObject creates a temporary database object, opens
 * it, walks its items and deletes the object again in a finally block. The returned enum tells the
 * caller whether the load worked and, if not, why. Points are appended to the model, and nothing
 * here clears it.
 */
package com.ixsano.standalone.ui.model.pos;

import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.pos.FileObject.FILE_LOADING_RESULT;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.PdbExtended;
import com.ixsano.xmas.xm_lib.XmasDbFlag;
import com.ixsano.xmas.xm_lib.XmasDbObject_t;
import com.ixsano.xmas.xm_lib.XmasPosData;

import fr.cantor.commore.util.Out;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosObject {

	private String fileName=null;

	private final StageCoordinatesModel stageCoordinatesModel;


	public PosObject(MicroProbe microProbe) {
		stageCoordinatesModel=new StageCoordinatesModel(microProbe);
	}

	private final static Log logger = LogFactory.getLog(PosObject.class);

	public FILE_LOADING_RESULT loadObject() {
		// Time plus thread id makes the temporary object key distinct between successive or
		// concurrent loads.
		final String dbKey="POS_"+System.currentTimeMillis()+"_"+Thread.currentThread().getId();
		PdbExtended db;
		try {
			db = ServiceAccess.getDbExtended();
		} catch (Exception e) {
			logger.error("Error while accessing Server DB: ",e);
			return FILE_LOADING_RESULT.SERVER_FAILURE;			
		};

		// Every exit from here, including the cancelled and empty returns, passes through the
		// finally block that deletes the temporary object.
		try {
			db.XmasDbObjectNew(dbKey, XmasDbObject_t.XM_DBOBJECT_POS, XmasDbFlag.XM_DBFLAG_NOCHECK);
			Out<String> name = new Out<String>();
			int r = db.XmasDbOpen(dbKey, name);
			// The name is stored before the result is checked, so fileName may be set even when
			// the open is cancelled.
			fileName = name.get();
			if (r <= 0) {
				return FILE_LOADING_RESULT.USER_CANCELLED;
			}
			int nbItems=0;
			nbItems=db.XmasDbPosNbItems(dbKey);

			if (nbItems<=0) {
				return FILE_LOADING_RESULT.EMPTY_FILE;
			}
			for(int itemIndex=0;itemIndex<nbItems;itemIndex++) {
				Out<Boolean> isBeam = new Out<Boolean>();
				db.XmasDbPosItemIsBeam(dbKey, itemIndex,isBeam);
				// Beam items are skipped, and only stage position items become points.
				if (!isBeam.get()) {
					XmasPosData pd=new XmasPosData();
					Out<Integer> nbPts=new Out<Integer>();
					Out<String> outlabel=new Out<String>();
					r = db.XmasDbPosItemByIndex(dbKey, itemIndex, pd, nbPts, outlabel);
					if (r<0) { // Error: the file is not loaded
						logger.error("Error while reading item "+itemIndex+" of Pos file: "+r);
						return FILE_LOADING_RESULT.SERVER_FAILURE;
					}
					String label = outlabel.get();
					// intValue drops the fractional part before the value becomes a float, so 12.7
					// is stored as 12.0.
					float x0=pd.getX().intValue();
					float y0=pd.getY().intValue();
					float z=pd.getZ().intValue();
					switch (pd.getType()) {
					case XM_POSTYPE_POINT:
						stageCoordinatesModel.add(new StageCoordinates(label, x0, y0, z));
						break;
					// A line gives nbPtsX points along one step vector. For example, x0=100,
					// stepX=5 and 3 points give x = 100, 105, 110, labelled "label 1" to "label
					// 3".
					case XM_POSTYPE_LINE:
						float stepX=pd.getStepX();
						float stepY=pd.getStepY();
						int nbPoint=pd.getNbPtsX();
						for ( int iPtNb=0;iPtNb<nbPoint;iPtNb++) {
							stageCoordinatesModel.add(new StageCoordinates(label+" "+(iPtNb+1),x0+stepX*iPtNb,y0+stepY*iPtNb,z));   
						}
						break;
					// A grid gives nbPtsY rows times nbPtsX columns, all at the same z. Rows
					// advance along Y and columns along X, with 1-based "[row;col]" labels.
					case XM_POSTYPE_GRID:
						stepX=pd.getStepX();
						stepY=pd.getStepY();
						int nbPointX=pd.getNbPtsX();
						int nbPointY=pd.getNbPtsY();
						for ( int iLine=0;iLine<nbPointY;iLine++) {
							for ( int iCol=0;iCol<nbPointX;iCol++) {
								stageCoordinatesModel.add(new StageCoordinates(label+" ["+(iLine+1)+";"+(iCol+1)+"]",  x0+stepX*iCol, y0+stepY*iLine,z));   
							}
						}
						break;
					// Other position types add nothing.
					default:
					}
				}

			}
		} catch (Exception e) {
			// Any exception, including a failure part way through the items, reports
			// SERVER_FAILURE. Points added before the failure stay in the model.
			logger.error("Error while opening Pos file: ",e);
			return FILE_LOADING_RESULT.SERVER_FAILURE;
		} finally {
			try {
				db.XmasDbObjectDelete(dbKey);
			} catch (Exception e) {
				logger.error("Error while deleting Pos file: ",e);				
			}
		}
		logger.info("POS: "+stageCoordinatesModel);
		return FILE_LOADING_RESULT.OK;
	}

	public String getFileName() {
		return fileName;
	}

	public StageCoordinatesModel getModel() {
		return stageCoordinatesModel;
	}

}
