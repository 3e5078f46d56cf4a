// Stand-in for the xm_micro enum XmasPha_t, the PHA parameters (not served by any registry).
package com.ixsano.xmas.xm_micro;

public enum XmasPha_t {
	XM_PHA_BIAS, XM_PHA_BLIN, XM_PHA_COEF1000, XM_PHA_DTIM, XM_PHA_GAIN, XM_PHA_MODE, XM_PHA_WIND
}
