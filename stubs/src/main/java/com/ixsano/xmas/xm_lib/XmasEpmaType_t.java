// Stand-in for the xm_lib enum XmasEpmaType_t (not served by any registry) (SX = a normal microprobe).
package com.ixsano.xmas.xm_lib;

public enum XmasEpmaType_t {
	XM_EPMATYPE_SX, XM_EPMATYPE_TN5600, XM_EPMATYPE_MICROSPEC
}
