// Stand-in for the xm_lib enum XmasBgMode_t (not served by any registry), the background offset mode of a standard element.
package com.ixsano.xmas.xm_lib;

public enum XmasBgMode_t {
	XM_BGMODE_ABSOLUTE, XM_BGMODE_RELATIVE
}
