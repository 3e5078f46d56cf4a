// Stand-in for the xm_micro enum XmasWaitStatus_t (not served by any registry): CONT = still running.
package com.ixsano.xmas.xm_micro;

public enum XmasWaitStatus_t {
	XM_WAITSTATUS_CONT, XM_WAITSTATUS_END
}
