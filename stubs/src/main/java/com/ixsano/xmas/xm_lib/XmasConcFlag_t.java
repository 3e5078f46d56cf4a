// Stand-in for the xm_lib enum XmasConcFlag_t (not served by any registry), how an element of a standard is measured.
package com.ixsano.xmas.xm_lib;

public enum XmasConcFlag_t {
	XM_CONCFLAG_WDS, XM_CONCFLAG_EDS, XM_CONCFLAG_FIXED
}
