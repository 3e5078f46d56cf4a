// Stand-in for the xm_lib enum XmasDbFlag (not served by any registry).
package com.ixsano.xmas.xm_lib;

public enum XmasDbFlag {
	XM_DBFLAG_NOCHECK
}
