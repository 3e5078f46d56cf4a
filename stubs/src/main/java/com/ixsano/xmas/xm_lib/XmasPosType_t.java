// Stand-in for the xm_lib enum XmasPosType_t (not served by any registry), the type of a POS item (XmasPosData.getType()).
package com.ixsano.xmas.xm_lib;

public enum XmasPosType_t {
	XM_POSTYPE_POINT, XM_POSTYPE_LINE, XM_POSTYPE_GRID
}
