/*
 * Builds a Crystal on demand by scanning the server's crystal configuration list for the entry
 * whose name matches, then turning that entry's element index and X-ray line into model objects.
 * Any failure is printed and gives null.
 */
package com.ixsano.standalone.ui.model.crystal;

import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MendeleievElements;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

/**
 * To create crystal on demand with access to crystal configuration
 */
class CrystalBuilder {
	
	/**
	 * Asks the configuration service for each crystal entry in turn, reusing the same Out holders,
	 * which each call refills. It returns at the first name match, so with duplicate names the
	 * earliest entry wins.
	 */
	Crystal create(String name) {
		Out<String> lpName = new Out<String>();
		Out<Double> twod = new Out<Double>();
		Out<Double> K = new Out<Double>();
		Out<Integer> elt = new Out<Integer>();
		Out<XmasXrayLine_t> line = new Out<XmasXrayLine_t>();
		try {
			int xtalListSize = ServiceAccess.getConfig().XmasXtalListSize();
			for (int i = 0 ; i < xtalListSize ; i++) {				
				ServiceAccess.getConfig().XmasXtalListItemK(i, lpName, twod, K, elt, line);
				if (lpName.get().equals(name)) { // Look for crystal with expected name
					MendeleievElement element = MendeleievElements.getElementAt(elt.get());
					Crystals.XRayLine ray = Crystals.getXRayLine(line.get());				
					return new Crystal(name, element, ray);
				}
			}
			// No configured crystal has this name.
			return null;
		} catch (CommoreInternalException e) { // For Service Config failure
			e.printStackTrace();
			return null;
		} catch (CommoreExecutionException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) { // For invalid element index
			e.printStackTrace();
			return null;
		}		

	}

}
