package com.ixsano.xmas.service;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.xmas.xm_lib.Pcalibrated_stage_image;
import com.ixsano.xmas.xm_lib.Pconfig;
import com.ixsano.xmas.xm_lib.Pdb;
import com.ixsano.xmas.xm_lib.PdbExtended;
import com.ixsano.xmas.xm_lib.Psearch;
import com.ixsano.xmas.xm_lib.Pxm_lib_api;
import com.ixsano.xmas.xm_lib.Pxm_waveex;
import com.ixsano.xmas.xm_micro.Pcounting;
import com.ixsano.xmas.xm_micro.Peds;
import com.ixsano.xmas.xm_micro.Pmicro;
import com.ixsano.xmas.xm_micro.Pmonitoring;

import fr.cantor.commore.tuple.Tuple;

/**
 * Each accessor is built on its first call from the service that Config gives at that time, and is
 * then kept in a static field. The micro, counting, monitoring and EDS accessors use the micro
 * service. All the others use the xm_lib service.
 */
public class ServiceAccess {

	private static Pcalibrated_stage_image stage = null;

	private static Pconfig config = null;

	private static Pdb db = null;

	private static PdbExtended dbExtended = null;

	private static Psearch search = null;
	
	private static Pcounting counting = null;

	private static Pmicro micro = null;

	private static Pmonitoring monitor = null;
	
	private static Pxm_lib_api xmLibApi = null;
	
	private static Pxm_waveex waveex = null;
	
	private static Peds eds = null;

	/**
	 * Return an accessor to the xm_lib API services.
	 */
	public static Pxm_lib_api getPxmLib() throws Exception {
		if(xmLibApi == null)
			xmLibApi = new Pxm_lib_api(Config.getConfig().getXmLibService());
		
		return xmLibApi;
	}
	
	/**
	 * Return an accessor to the calibrated stage image services.
	 */
	public static Pcalibrated_stage_image getStage() throws Exception {
		if (stage == null)
			stage = new Pcalibrated_stage_image(Config.getConfig().getXmLibService());
		return stage;

	}

	/**
	 * Return an accessor to the configuration services.
	 */
	public static Pconfig getConfig() throws Exception {
		if (config == null)
			config = new Pconfig(Config.getConfig().getXmLibService());
		return config;
	}
	
	/**
	 * Return an accessor to the db services.
	 */
	public static Pdb getDb() throws Exception {
		if (db == null)
			db = new Pdb(Config.getConfig().getXmLibService());
		return db;
	}

	/**
	 * Return an accessor to the extended db services.
	 */
	public static PdbExtended getDbExtended() throws Exception {
		if (dbExtended == null)
			dbExtended = new PdbExtended(Config.getConfig().getXmLibService());
		return dbExtended;
	}


	/**
	 * Return an accessor to the search services.
	 */
	public static Psearch getSearch() throws Exception {
		if (search == null)
			search = new Psearch(Config.getConfig().getXmLibService());
		return search;
	}
	
	/**
	 * Return an accessor to the waveex services.
	 */
	public static Pxm_waveex getXmWaveEx() throws Exception {
		if (waveex == null)
			waveex = new Pxm_waveex(Config.getConfig().getXmLibService());
		return waveex;
	}

	/**
	 * Return an accessor to the micro services.
	 */
	public static Pmicro getMicro() throws Exception {
		if (micro == null)
			micro = new Pmicro(Config.getConfig().getXmMicroService());
		return micro;
	}

	/**
	 * Return an accessor to the counting services.
	 */
	public static Pcounting getCounting() throws Exception {
		if (counting == null)
			counting = new Pcounting(Config.getConfig().getXmMicroService());
		return counting;
	}
	
	/**
	 * Return an accessor to the monitoring services.
	 */
	public static Pmonitoring getMonitor() throws Exception {
		if (monitor == null)
			monitor = new Pmonitoring(Config.getConfig().getXmMicroService());
		return monitor;
	}
	
	/**
	 * Return an accessor to the EDS services.
	 */
	public static Peds getEds() throws Exception {
		if (eds == null)
			eds = new Peds(Config.getConfig().getXmMicroService());
		return eds;
	}
	
	private static Tuple getMicroSession() throws Exception{
		return Config.getConfig().getXmMicroService().getSessionContext();
	}
	
	private static Tuple getXmlibSession() throws Exception{
		return Config.getConfig().getXmLibService().getSessionContext();
	}
	
	/**
	 * Returns the micro session's pending error and clears it. Returns null when there is no
	 * error, or when the session cannot be reached; in that case the stack trace is printed.
	 */
	public static String getLastMicroError(){
		try {
			return getLastError(getMicroSession());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same as getLastMicroError, for the xm_lib session.
	 */
	public static String getLastXmlibError(){
		try {
			return getLastError(getXmlibSession());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A missing session, a null ERROR and an empty ERROR all mean no error.
	 */
	private static String getLastError(Tuple sessionContext){
		if(sessionContext == null)
			return null;
		
		String error = sessionContext.getAString("ERROR");

		if(error == null || "".equals(error))
			return null;
		
		// ERROR is reset to empty, so each error is returned once. A second call gives null until
		// a new error is set.
		sessionContext.setAString("ERROR", "");
		return error;
	}
	
}
