// Stand-in for the xm_lib enum XmasStageUnit_t (not served by any registry) (PUM = 0.1 µm).
package com.ixsano.xmas.xm_lib;

public enum XmasStageUnit_t {
	XM_STAGEUNIT_MM, XM_STAGEUNIT_NM, XM_STAGEUNIT_PUM, XM_STAGEUNIT_UM
}
