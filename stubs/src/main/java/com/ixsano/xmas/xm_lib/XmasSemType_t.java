// Stand-in for the xm_lib enum XmasSemType_t (not served by any registry) (OTHER = any other SEM, with the full calibration view).
package com.ixsano.xmas.xm_lib;

public enum XmasSemType_t {
	XM_SEMTYPE_SX, XM_SEMTYPE_SU, XM_SEMTYPE_OTHER
}
