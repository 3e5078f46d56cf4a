package com.ixsano.standalone.ui.command;

import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_micro.MonitorableProperty;

import fr.cantor.commore.util.Out;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the monitoring manager
 */
public class MonitoringManager {

	private final static MonitoringManager monitoringManager = new MonitoringManager();
	/**
	 * Keeps the id returned for each property so it can be removed later. A second enable of the
	 * same property overwrites the stored id.
	 */
	private final static Map<MonitorableProperty, String> monitoringIdMap = new HashMap<MonitorableProperty, String>();

	private MonitoringManager() {
		super();
	}


	/**
	 * The global static instance UNIQUE
	 * @return the monitoring manager
	 */
	public static MonitoringManager getMonitoringManager() {
		// The instance is created eagerly. All operations are static, so none of them need it.
		return monitoringManager;
	}

	/**
	 * To enable Columns based on options
	 * @param beamCurrent
	 * @param accVol
	 * @throws Exception 
	 */
	public static void enableColumn(boolean beamCurrent, boolean accVol) throws Exception {
		// Absorbed current and the Faraday cup are enabled whatever the options are.
		if(accVol){
			enableDefaultMonitoring(MonitorableProperty.MP_ACC_VOL);
		}
		if(beamCurrent){
			enableDefaultMonitoring(MonitorableProperty.MP_BEAM_CURRENT);
		}
		enableDefaultMonitoring(MonitorableProperty.MP_BEAM_ABS_CURRENT);
		enableDefaultMonitoring(MonitorableProperty.MP_FARADAY_CUP);
	}

	/**
	 * TO disable Columns based on options
	 * @param beamCurrent
	 * @param accVol
	 * @throws Exception 
	 */
	public static void disableColumn(boolean beamCurrent, boolean accVol) throws Exception{
		// Properties are disabled in the reverse of their enabled order. Only properties with a
		// stored id are removed.
		disableMonitoring(MonitorableProperty.MP_FARADAY_CUP);
		disableMonitoring(MonitorableProperty.MP_BEAM_ABS_CURRENT);
		if(beamCurrent){
			disableMonitoring(MonitorableProperty.MP_BEAM_CURRENT);
		}
		if(accVol){
			disableMonitoring(MonitorableProperty.MP_ACC_VOL);
		}
	}


	/**
	 * Stage moves
	 * @throws Exception 
	 */
	public static void enableStage() throws Exception {
		enableDefaultMonitoring(MonitorableProperty.MP_STAGE);

	}

	/**
	 * Stage moves
	 * @throws Exception 
	 */
	public static void disableStage() throws Exception{
		disableMonitoring(MonitorableProperty.MP_STAGE);
	}

	/**
	 * Enable a spectro meter
	 * @throws Exception 
	 */
	public static void enableSpectroMeter() throws Exception{
		enableDefaultMonitoring(MonitorableProperty.MP_SPECTRO);
	}

	/**
	 * Disable a spectro meter
	 * @throws Exception 
	 */
	public static void disableSpectroMeter() throws Exception{
		disableMonitoring(MonitorableProperty.MP_SPECTRO);
	}



	/*
	 * ---------------------------------------------------------------------------------------
	 *  Low level  
	 * ---------------------------------------------------------------------------------------
	 */



	/**
	 * Enable the default monitoring of a property and keep its monitoring id
	 * @param target
	 * @throws Exception 
	 */
	public static void enableDefaultMonitoring(MonitorableProperty target) throws Exception {


		final Out<String> sValue = new Out<String>();

		ServiceAccess.getMonitor().XmasMonitoringAddDefault(target, sValue);

		// The id is stored only if the service call returns, so a failed enable records nothing.
		monitoringIdMap.put(target, sValue.get());

	}



	/**
	 * Disable a monitoring target
	 * @param target
	 * @throws Exception 
	 */
	public static void disableMonitoring(MonitorableProperty target) throws Exception {

		final String monitoringId = monitoringIdMap.get(target);

		// Disabling an unknown or already disabled property does nothing.
		if (monitoringId != null) {

			ServiceAccess.getMonitor().XmasMonitoringRemove(monitoringId);

			// The entry is removed only after the service call succeeds, so after a failure the id
			// is kept for a later attempt.
			monitoringIdMap.remove(target);
		}
	}



}
