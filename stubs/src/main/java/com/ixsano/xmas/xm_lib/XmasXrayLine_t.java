// Stand-in for the xm_lib enum XmasXrayLine_t (not served by any registry): value = ordinal.
package com.ixsano.xmas.xm_lib;

public enum XmasXrayLine_t {
	XM_XRAYLINE_KA, XM_XRAYLINE_KB, XM_XRAYLINE_LA, XM_XRAYLINE_LB, XM_XRAYLINE_MA, XM_XRAYLINE_MB;

	public final int value = ordinal();

	/** null when no line has this value. */
	public static XmasXrayLine_t fromValue(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
