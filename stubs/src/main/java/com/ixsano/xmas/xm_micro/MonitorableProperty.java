// Stand-in for the xm_micro enum MonitorableProperty (not served by any registry).
package com.ixsano.xmas.xm_micro;

public enum MonitorableProperty {
	MP_ACC_VOL, MP_BEAM_CURRENT, MP_BEAM_ABS_CURRENT, MP_FARADAY_CUP, MP_STAGE, MP_SPECTRO
}
