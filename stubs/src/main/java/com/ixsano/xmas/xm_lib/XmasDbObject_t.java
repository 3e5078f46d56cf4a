// Stand-in for the xm_lib enum XmasDbObject_t (not served by any registry).
package com.ixsano.xmas.xm_lib;

public enum XmasDbObject_t {
	XM_DBOBJECT_POS, XM_DBOBJECT_STD
}
