// Stand-in for the xm_lib proxy Pdb (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pdb {

	private final Pxm_lib_svc svc;

	public Pdb(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pdb", method, args);
	}

	public int XmasDbNbElt(String key) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbNbElt", key);
	}

	public int XmasDbEltGetConc(String key, int iel, boolean byIndex, Out<Float> conc, Out<XmasConcFlag_t> flag) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbEltGetConc", key, iel, byIndex, conc, flag);
	}

	public int XmasDbEltGetSpAndXtal(String key, int iel, boolean byIndex, Out<Integer> spNum, Out<String> xtal) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbEltGetSpAndXtal", key, iel, byIndex, spNum, xtal);
	}

	public int XmasDbEltGetSpectroPositions(String key, int iel, boolean byIndex, Out<Integer> peakPos, Out<XmasXrayLine_t> line, Out<XmasBgMethod_t> method, Out<Float> par1, Out<Float> par2, Out<XmasBgMode_t> mode, Out<Integer> bgN) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbEltGetSpectroPositions", key, iel, byIndex, peakPos, line, method, par1, par2, mode, bgN);
	}
}
