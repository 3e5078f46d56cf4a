/*
 * Adapts a SpectroMeter to the bar-graph item contract. The index is the spectrometer's own index,
 * and the name comes from a SpectroMeterName built once from that index. startCounting asks the
 * counting service to start WDS video counting, and two items match in compareTo when their
 * spectrometer indexes are equal.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterName;
import com.ixsano.standalone.ui.notification.BarGraphListener;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroBarGraphItem extends AbstractBarGraphItem {
	private final SpectroMeter spectro;
	private final SpectroMeterName spectroName;
	private Log logger = LogFactory.getLog(SpectroBarGraphItem.class);

	public SpectroBarGraphItem(SpectroMeter spectro) {
		this.spectro = spectro;
		// The name object is built once, from the index at construction time; getName returns its
		// text.
		spectroName = new SpectroMeterName(spectro.getIndex());
	}
	
	public void startCounting() {
		logger.debug("Start counting on " + getName());
		int countingTimeMs = 200;
		try {
			// The service receives the index plus one: spectrometer index 0 is sent as 1, while
			// getIndex still returns 0. Errors are only logged.
			ServiceAccess.getCounting().StartWdsVideoCounting(spectro.getIndex() + 1, countingTimeMs);
		} catch (CommoreInternalException cie) {
			logger.error("Error while starting the bar graph: ", cie);
		} catch (CommoreExecutionException cee) {
			logger.error("Error while starting the bar graph: ", cee);
		} catch (Exception e) {
			logger.error("Error while starting the bar graph: ", e);
		}
	}

	public String toString() {
		return getName();
	}

	public String getName() {
		return spectroName.toString();
	}

	public int getIndex() {
		return spectro.getIndex();
	}

	public BarGraphListener.Type getType() {
		return BarGraphListener.Type.SPECTRO;
	}

	protected boolean compareTo(BarGraphItem itemToCompare) {
		// The cast throws ClassCastException for any other item type, such as a ROI item.
		if (((SpectroBarGraphItem) itemToCompare).getIndex() == getIndex()) {
			return true;
		}
		return false;
	}
}
