// Stand-in for the xm_lib proxy PdbExtended (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class PdbExtended extends Pdb {

	private final Pxm_lib_svc svc;

	public PdbExtended(Pxm_lib_svc svc) {
		super(svc);
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("PdbExtended", method, args);
	}

	public int XmasDbObjectNew(String key, XmasDbObject_t type, XmasDbFlag flag) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbObjectNew", key, type, flag);
	}

	public int XmasDbOpen(String key, Out<String> fileName) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbOpen", key, fileName);
	}

	public int XmasDbPosNbItems(String key) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbPosNbItems", key);
	}

	public int XmasDbPosItemIsBeam(String key, int idx, Out<Boolean> isBeam) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbPosItemIsBeam", key, idx, isBeam);
	}

	public int XmasDbPosItemByIndex(String key, int idx, XmasPosData data, Out<Integer> nbPts, Out<String> label) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbPosItemByIndex", key, idx, data, nbPts, label);
	}

	public int XmasDbGetStagePos(String key, int ptNb, Out<Integer> x, Out<Integer> y, Out<Integer> z) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbGetStagePos", key, ptNb, x, y, z);
	}

	public int XmasDbObjectDelete(String key) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasDbObjectDelete", key);
	}
}
