// Stand-in for the xm_micro proxy Pcounting (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;

public class Pcounting {

	private final Pxm_micro_svc svc;

	public Pcounting(Pxm_micro_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pcounting", method, args);
	}

	public int StartWdsVideoCounting(int spNum, int periodMs) throws CommoreInternalException, CommoreExecutionException {
		return call("StartWdsVideoCounting", spNum, periodMs);
	}

	public int StartEdsVideoCounting(int roiIndex, int periodMs) throws CommoreInternalException, CommoreExecutionException {
		return call("StartEdsVideoCounting", roiIndex, periodMs);
	}

	public int StopVideoCounting() throws CommoreInternalException, CommoreExecutionException {
		return call("StopVideoCounting");
	}

	public int RunCountingSpectro(int iterations, int spNum, AdvancedCountingParameters parameters) throws CommoreInternalException, CommoreExecutionException {
		return call("RunCountingSpectro", iterations, spNum, parameters);
	}

	public int RunCountingAllSpectro(int iterations, IndividualCountingParameters parameters) throws CommoreInternalException, CommoreExecutionException {
		return call("RunCountingAllSpectro", iterations, parameters);
	}

	public int StopCountingSpectro() throws CommoreInternalException, CommoreExecutionException {
		return call("StopCountingSpectro");
	}
}
