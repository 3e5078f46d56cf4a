// Stand-in for the xm_micro proxy Peds (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.FloatArray;
import fr.cantor.commore.util.IntArray;
import fr.cantor.commore.util.Out;

public class Peds {

	private final Pxm_micro_svc svc;

	public Peds(Pxm_micro_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Peds", method, args);
	}

	public int XmasEdsClearROI() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasEdsClearROI");
	}

	public int XmasEdsSetROI(int count, int[] nra, int[] line, float[] widthFactor, FloatArray lowE, FloatArray highE, int[] color) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasEdsSetROI", count, nra, line, widthFactor, lowE, highE, color);
	}

	public int XmasEdsGetROINumber(Out<Integer> count) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasEdsGetROINumber", count);
	}

	public int XmasEdsReadROI(int count, IntArray nra, IntArray line, FloatArray widthFactor, FloatArray lowE, FloatArray highE, IntArray color) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasEdsReadROI", count, nra, line, widthFactor, lowE, highE, color);
	}
}
