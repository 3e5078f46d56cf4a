// Stand-in for the xm_lib proxy Pxm_waveex (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pxm_waveex {

	private final Pxm_lib_svc svc;

	public Pxm_waveex(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pxm_waveex", method, args);
	}

	public int cmrXmasGetWaveLengthEx(int nrAtom, int xrayLine, int order, boolean bMuAa, Out<Float> wavelength) throws CommoreInternalException, CommoreExecutionException {
		return call("cmrXmasGetWaveLengthEx", nrAtom, xrayLine, order, bMuAa, wavelength);
	}
}
