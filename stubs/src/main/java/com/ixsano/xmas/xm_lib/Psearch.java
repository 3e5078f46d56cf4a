// Stand-in for the xm_lib proxy Psearch (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.tuple.Tuple;

import java.util.List;

public class Psearch {

	private final Pxm_lib_svc svc;

	public Psearch(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Psearch", method, args);
	}

	public int getAllAnalyticalConditions(int atomicNumber, Double accVolKv, List<Tuple> conditions) throws CommoreInternalException, CommoreExecutionException {
		return call("getAllAnalyticalConditions", atomicNumber, accVolKv, conditions);
	}
}
