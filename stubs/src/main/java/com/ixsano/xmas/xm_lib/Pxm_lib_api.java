// Stand-in for the xm_lib proxy Pxm_lib_api (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pxm_lib_api {

	private final Pxm_lib_svc svc;

	public Pxm_lib_api(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pxm_lib_api", method, args);
	}

	public int XmasComputePhaCoef(int spectroPos, float twoD, int radiusMu, float coef, Out<Integer> baseline, Out<Integer> window) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasComputePhaCoef", spectroPos, twoD, radiusMu, coef, baseline, window);
	}

	public int XmasElementLineOrd(String text, Out<Integer> nrAtom, Out<XmasXrayLine_t> line, Out<Integer> order) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasElementLineOrd", text, nrAtom, line, order);
	}

	public int XmasGetOkToPeakSlit() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetOkToPeakSlit");
	}

	public int XmasSetOkToPeakSlit(boolean ok) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasSetOkToPeakSlit", ok);
	}
}
