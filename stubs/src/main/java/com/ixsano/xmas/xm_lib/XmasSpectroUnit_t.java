// Stand-in for the xm_lib enum XmasSpectroUnit_t (not served by any registry).
package com.ixsano.xmas.xm_lib;

public enum XmasSpectroUnit_t {
	XM_SPECTROUNIT_SIN, XM_SPECTROUNIT_DIST, XM_SPECTROUNIT_WAVE, XM_SPECTROUNIT_NRJ, XM_SPECTROUNIT_DEF, XM_SPECTROUNIT_ARL
}
