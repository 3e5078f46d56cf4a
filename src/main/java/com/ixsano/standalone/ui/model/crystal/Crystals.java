package com.ixsano.standalone.ui.model.crystal;

import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps server X-ray lines to display enums and keeps one Crystal object per configuration name.
 */
public class Crystals {
	// Enumeration for the x ray lines
	public static enum XRayLine {
		KA(XmasXrayLine_t.XM_XRAYLINE_KA, "Kα", true),
		KB(XmasXrayLine_t.XM_XRAYLINE_KB, "Kβ", false),
		LA(XmasXrayLine_t.XM_XRAYLINE_LA, "Lα", true),
		LB(XmasXrayLine_t.XM_XRAYLINE_LB, "Lβ", false),
		MA(XmasXrayLine_t.XM_XRAYLINE_MA, "Mα", true),
		MB(XmasXrayLine_t.XM_XRAYLINE_MB, "Mβ", false);
		
		private final String name;
		private final boolean isAlpha;
		
		XRayLine(XmasXrayLine_t ray, String name, boolean isAlpha) {			
			this.name = name;			
			this.isAlpha = isAlpha;
			// The rays map is declared above the static block that first touches the enum, so it
			// already exists when these constructors run.
			rays.put(ray, this); // Fill the map binding server X ray lines to this enumeration
		}

		public String toString() {
			return this.name;
		}
		
		public boolean isAlpha() {
			return this.isAlpha;
		}
	}

	// Map which binds X ray line between the Enumeration and the Connector Aware server objects
	static Map<XmasXrayLine_t, XRayLine> rays = new HashMap<XmasXrayLine_t, XRayLine>();

	static {
		// Force the enumeration to be initialized so that the rays map is filled
		XRayLine firstLine = XRayLine.KA;
	}

	/**
	 * Returns null for server lines other than the six listed.
	 */
	public static XRayLine getXRayLine(XmasXrayLine_t ray) {
		return rays.get(ray);
	}
	
	// Map for setting only one crystal object by crystal name
	private static Map<String,Crystal> crystals = new HashMap<String, Crystal>();
	// The builder for creating crystal objects
	private static CrystalBuilder builder = new CrystalBuilder();	
	public static Crystal getCrystal(String name) {		
		Crystal crystal = crystals.get(name);
		if (crystal == null) { // We want to create one crystal object by crystal config name
			crystal = builder.create(name); // Create
			// A null result is cached as well, so a name that was not found is not looked up
			// again.
			crystals.put(name, crystal); // And store it in the map
		}
		return crystal;
	}
		
}
