// Stand-in for the xm_lib proxy Pconfig (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pconfig {

	private final Pxm_lib_svc svc;

	public Pconfig(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pconfig", method, args);
	}

	public int XmasGetNbSpectros() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetNbSpectros");
	}

	public int cmrXmasGetSpectroUnit(Out<XmasSpectroUnit_t> unit) throws CommoreInternalException, CommoreExecutionException {
		return call("cmrXmasGetSpectroUnit", unit);
	}

	public int cmrXmasGetEpmaType(Out<XmasEpmaType_t> type) throws CommoreInternalException, CommoreExecutionException {
		return call("cmrXmasGetEpmaType", type);
	}

	public int XmasGetSpectroXtal(int spNum, int xtalIndex, Out<String> name) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetSpectroXtal", spNum, xtalIndex, name);
	}

	public int XmasGetNbStageAxes() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetNbStageAxes");
	}

	public int XmasGetReadAccVolExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetReadAccVolExist");
	}

	public int XmasGetReadBeamCurrentExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetReadBeamCurrentExist");
	}

	public int XmasGetWriteAccVolExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetWriteAccVolExist");
	}

	public int XmasGetWriteBeamCurrentExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetWriteBeamCurrentExist");
	}

	public int XmasGetFaradayCupExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetFaradayCupExist");
	}

	public int XmasGetBiasControlExist() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetBiasControlExist");
	}

	public int cmrXmasGetStageDisplayedUnit(Out<XmasStageUnit_t> unit) throws CommoreInternalException, CommoreExecutionException {
		return call("cmrXmasGetStageDisplayedUnit", unit);
	}

	public int cmrXmasGetSemType(Out<XmasSemType_t> type) throws CommoreInternalException, CommoreExecutionException {
		return call("cmrXmasGetSemType", type);
	}

	public int XmasGetStageLimits(int axis, Out<Integer> low, Out<Integer> high) throws CommoreExecutionException {
		return call("XmasGetStageLimits", axis, low, high);
	}

	public int XmasGetSpectroLimits(int spNum, Out<Integer> low, Out<Integer> high) throws CommoreExecutionException {
		return call("XmasGetSpectroLimits", spNum, low, high);
	}

	public int XmasXtal2dAndK(String xtal, Out<Double> twoD, Out<Double> k) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasXtal2dAndK", xtal, twoD, k);
	}

	public int XmasGetSpectroParams(int spNum, Out<Float> low, Out<Float> high, Out<Integer> radiusMu) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasGetSpectroParams", spNum, low, high, radiusMu);
	}

	public int XmasXtalListSize() throws CommoreInternalException, CommoreExecutionException {
		return call("XmasXtalListSize");
	}

	public int XmasXtalListItemK(int i, Out<String> name, Out<Double> twoD, Out<Double> k, Out<Integer> elt, Out<XmasXrayLine_t> line) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasXtalListItemK", i, name, twoD, k, elt, line);
	}

	public int XmasConvertSpectroUnit(int value, XmasSpectroUnit_t from, XmasSpectroUnit_t to, double twoD, double k, int order, int radiusMu) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasConvertSpectroUnit", value, from, to, twoD, k, order, radiusMu);
	}
}
