// Stand-in for the xm_lib enum XmasBgMethod_t (not served by any registry), the background method of a standard element.
package com.ixsano.xmas.xm_lib;

public enum XmasBgMethod_t {
	XM_BGMETHOD_LINEAR, XM_BGMETHOD_EXPONENTIAL
}
