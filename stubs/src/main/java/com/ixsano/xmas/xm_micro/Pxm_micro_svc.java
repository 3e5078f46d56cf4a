// Stand-in for the xm_micro service stub (not served by any registry).
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.comm.PService;

public class Pxm_micro_svc extends PService {
}
