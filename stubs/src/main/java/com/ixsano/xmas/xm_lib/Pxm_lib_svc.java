// Stand-in for the xm_lib service stub (not served by any registry).
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.comm.PService;

public class Pxm_lib_svc extends PService {
}
