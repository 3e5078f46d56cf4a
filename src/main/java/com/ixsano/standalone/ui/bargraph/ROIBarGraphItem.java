/*
 * Adapts a ROI to the bar-graph item contract. The index and name both come from the wrapped ROI,
 * and startCounting asks the counting service to start EDS video counting on that ROI index. Two
 * items match in compareTo when their ROIs have the same element number.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.notification.BarGraphListener;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ROIBarGraphItem extends AbstractBarGraphItem {
	private static final Log logger = LogFactory.getLog(ROIBarGraphItem.class);
	private final ROI roi;
	public ROIBarGraphItem(ROI roi) {
		this.roi = roi;
	}
	
	public int getIndex() {
		return roi.getRoiIndex();
	}
	
	public String getName() {
		return roi.toString();
	}
	
	public String toString() {
		return getName();
	}
	
	public void startCounting() {
		logger.debug("Start counting on " + getName());
		// A fixed value of 200 is sent with the ROI index. Service failures are only logged, so
		// the caller gets no signal that counting did not start.
		int countingTimeMs = 200;
		try {
			ServiceAccess.getCounting().StartEdsVideoCounting(getIndex(), countingTimeMs);
		} catch (CommoreInternalException cie) {
			logger.error("Error while starting the bar graph: ", cie);
		} catch (CommoreExecutionException cee) {
			logger.error("Error while starting the bar graph: ", cee);
		} catch (Exception e) {
			logger.error("Error while starting the bar graph: ", e);
		}
	}
	
	public BarGraphListener.Type getType() {
		return BarGraphListener.Type.ROI;
	}

	protected boolean compareTo(BarGraphItem itemToCompare) {
		// The cast throws ClassCastException for any other item type. Two ROIs for the same
		// element but on different X-ray lines compare as equal here.
		ROIBarGraphItem toCompare = (ROIBarGraphItem) itemToCompare;
		if(toCompare.getROI().getNra() == getROI().getNra())
			return true;
		return false;
	}

	protected ROI getROI() {
		return roi;
	}
}
