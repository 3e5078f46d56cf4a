// Stand-in for the xm_micro proxy Pmonitoring (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_micro;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

public class Pmonitoring {

	private final Pxm_micro_svc svc;

	public Pmonitoring(Pxm_micro_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pmonitoring", method, args);
	}

	public int XmasMonitoringAddDefault(MonitorableProperty property, Out<String> monitoringId) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasMonitoringAddDefault", property, monitoringId);
	}

	public int XmasMonitoringRemove(String monitoringId) throws CommoreInternalException, CommoreExecutionException {
		return call("XmasMonitoringRemove", monitoringId);
	}
}
