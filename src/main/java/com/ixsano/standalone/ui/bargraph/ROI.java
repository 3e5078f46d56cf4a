/*
 * Builds a region-of-interest value from an atomic number, an X-ray line code and a slot index. It
 * resolves the element and the line through lookup helpers and builds the display name once, as
 * the element symbol followed by the line's text.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MendeleievElements;
import com.ixsano.standalone.ui.model.crystal.Crystals;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

//Bean to work with the server
public class ROI {
	private MendeleievElement element;
	private Crystals.XRayLine ray;
	private int roiIndex;
	private String name; 
	public ROI(int nbAtom, int lineIndex, int roiIndex) {
		element = MendeleievElements.getElementAt(nbAtom);
		ray = Crystals.getXRayLine(XmasXrayLine_t.fromValue(lineIndex));
		this.roiIndex = roiIndex;
		this.name = element.getSymbol() + " " + ray.toString();
	}
	
	public int getRoiIndex() {
		return roiIndex;
	}

	/**
	 * The element number from the resolved element; ROIBarGraphItem compares items by this value.
	 */
	public int getNra() {
		return element.getNumber();
	}
	
	public String toString() {
		return name;
	}
}
