/*
 * Reads the microprobe's hardware configuration from the XMAS config service once, at
 * construction, and keeps it in static fields that the rest of the UI reads through the instance
 * returned by getConfig. The constructor publishes the instance and then calls readXmasConfig.
 * That call fills the spectrometer count, each spectrometer's crystals, the stage axes that are
 * present, the column capabilities, the display units, and the stage and spectrometer limits.
 * readMicroProbeState later copies live values from the micro service into a MicroProbe model:
 * crystals, positions, PHA settings, column readings and stage positions. It relies on the axis
 * and unit tables already being filled. Command services for xm_lib and xm_micro are bound lazily,
 * on first request.
 */
package com.ixsano.standalone.ui.conf;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.command.MonitoringManager;
import com.ixsano.standalone.ui.floating.FloatingWindowManager;
import com.ixsano.standalone.ui.floating.FloatingWindowMessage;
import com.ixsano.standalone.ui.floating.FloatingWindowType;
import com.ixsano.standalone.ui.model.Column;
import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.Stage;
import com.ixsano.standalone.ui.model.StageLimits;
import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.crystal.Crystals;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroLimits;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.Pconfig;
import com.ixsano.xmas.xm_lib.Pxm_lib_svc;
import com.ixsano.xmas.xm_lib.XmasEpmaType_t;
import com.ixsano.xmas.xm_lib.XmasSemType_t;
import com.ixsano.xmas.xm_lib.XmasSpectroUnit_t;
import com.ixsano.xmas.xm_lib.XmasStageUnit_t;
import com.ixsano.xmas.xm_micro.Pmicro;
import com.ixsano.xmas.xm_micro.Pxm_micro_svc;
import com.ixsano.xmas.xm_micro.XmasPha_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.comm.PService;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.GlobVar;
import fr.cantor.commore.util.Out;
import fr.cantor.tools.ConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Config {

	/**
	 * Stage axes known to the UI. Each one pairs the Stage property holding its position with the
	 * property for its initial value and a display label. Only x through t can be reported as
	 * present by readXmasConfig, and w has no init property.
	 */
	public enum StageAxis {

		x(Stage.X, Stage.INIT_X,"X"), y(Stage.Y, Stage.INIT_Y,"Y"), z(Stage.Z, Stage.INIT_Z,"Z"), r(Stage.R, Stage.INIT_R,"Rotation"), t(Stage.T, Stage.INIT_T,"Tilt"), w(Stage.W, null,"W"),
		;

		private final Property<Stage> property;

		private final String label;
		
		private final Property<Stage> initProperty;
		
		/**
		 * Registers each constant under its label, so the lookup key is "Rotation" or "Tilt"
		 * rather than the constant name r or t.
		 */
		StageAxis(Property<Stage> property, Property<Stage> initProperty, final String label) {
			this.property = property;
			this.label = label;
			this.initProperty = initProperty;
			Config.stageAxisMap.put(label, this);
		}

		public Property<Stage> property() {
			return property;
		}
		
		public Property<Stage> initProperty() {
			return initProperty;
		}

		public String label() {
			return label;
		}

		/**
		 * Looks up an axis by the label registered in the constructor. "r" gives null, while
		 * "Rotation" gives r.
		 */
		public static StageAxis getStageAxis(final String property) {
			return stageAxisMap.get(property);
		}

	}

	private static final Log logger = LogFactory.getLog(Config.class);

	private static Config config;

	private boolean readOnly = false;

	private boolean debug = false;

	private static int numberOfSpectros = 0;

	private static boolean spectroBacklashAvailable = true;

	/**
	 * One array of installed crystals per spectrometer, indexed by the spectrometer's zero-based
	 * index.
	 */
	private static ArrayList<Crystal[]> crystals = null;

	/**
	 * True for the axes the configuration reports as present and false for the rest of x through
	 * t. It holds no entry for w.
	 */
	private static HashMap<StageAxis, Boolean> axisMap = new HashMap<StageAxis, Boolean>();

	/**
	 * Present axes in server order: element i is axis number i+1 in the stage calls.
	 */
	private static StageAxis[] stageAxis = null;

	private static boolean isColumnAccVolReadable = false;

	private static boolean isColumnBeamCurrentReadable = false;

	private static boolean isColumnAccVolWritable = false;

	private static boolean isColumnBeamCurrentWritable = false;

	private static boolean isFaradayCupAvailable = false;

	/**
	 * Filled by the StageAxis constructors when that enum is first initialised.
	 */
	private final static Map<String, StageAxis> stageAxisMap = new HashMap<String, StageAxis>();

	/**
	 * Zero-based by spectrometer and rebuilt whole on each limit read.
	 */
	private static List<SpectroLimits> spectroLimits = new ArrayList<SpectroLimits>();

	/**
	 * Keyed by present axes only. Entries are put again, never removed, when limits are reread.
	 */
	private static Map<StageAxis, StageLimits> stageLimits = new HashMap<StageAxis, StageLimits>();
	
	private static XmasStageUnit_t stageDisplayedUnit;

	private static SpectroMeterPosition.Unit spectroDisplayedUnit;

	private static XmasSemType_t semType;

	private Pxm_micro_svc xmMicroService = null;
	
	private Pxm_lib_svc xmLibService = null;
	
	private ConfigBean configBean;
	
	private final ConfigValidator configValidator;

	private Pconfig pconfig;

	private boolean biasControl = false;
	
	/**
	 * The order of steps matters. The timeout override goes into the TCP/IP layer's global
	 * settings before any service is bound. The static instance is published before
	 * readXmasConfig, so getConfig returns it even if reading then throws.
	 */
	public Config(final ConfigBean probeConfigBean) throws Exception {
		configValidator = new ConfigValidator(this);
		this.configBean = probeConfigBean;
		if(probeConfigBean.isCommTimeoutDisabled()){
			GlobVar.setInt("CMR.TCPIP", "COMM.FORCE_TIMEOUT", 0);
		}
		config = this;
		readXmasConfig();
	}

	/**
	 * On the first call, binds to xm_lib1 on the configured host and command port, with a session
	 * context that turns DISPLAY off. Later calls return that same service.
	 */
	public Pxm_lib_svc getXmLibService() throws Exception {
		if(xmLibService == null) {
			final Pxm_lib_svc service = new Pxm_lib_svc();
			service.bind("xm_lib1@TCPIP:"+configBean.getApplicationHost()+":"+configBean.getCommandPort());
			xmLibService = service;
			initXmLibSession(xmLibService);
		}
		return xmLibService;
	}
	
	/**
	 * Same lazy binding for xm_micro1, whose session context also turns SHOWPK_INTERNAL off.
	 */
	public Pxm_micro_svc getXmMicroService() throws Exception {
		if(xmMicroService == null) {
			final Pxm_micro_svc service = new Pxm_micro_svc();
			service.bind("xm_micro1@TCPIP:"+configBean.getApplicationHost()+":"+configBean.getCommandPort());
			xmMicroService = service;
			initXmMicroSession(xmMicroService);
		}
		return xmMicroService;
	}
	
	private void initXmMicroSession(final PService service){
		final Tuple tsc = new Tuple();
		tsc.setBool("DISPLAY", false);
		tsc.setBool("SHOWPK_INTERNAL", false);
		service.setSessionContext(tsc);
	}
	
	
	private void initXmLibSession(final PService service){
		final Tuple tsc = new Tuple();
		tsc.setBool("DISPLAY", false);
		service.setSessionContext(tsc);
	}

	private void readXmasConfig() throws Exception {
		pconfig = ServiceAccess.getConfig();
		numberOfSpectros = pconfig.XmasGetNbSpectros();
		// Maps the server's spectrometer unit to the UI unit, and both the default and the sine
		// units show as sine theta. A value missing from this map leaves spectroDisplayedUnit
		// null.
		final Map<XmasSpectroUnit_t, SpectroMeterPosition.Unit> spectroUnitMap = new HashMap<XmasSpectroUnit_t, SpectroMeterPosition.Unit>();
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_SIN, SpectroMeterPosition.Unit.sinustheta);
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_DIST, SpectroMeterPosition.Unit.milimeter);
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_WAVE, SpectroMeterPosition.Unit.lambda);
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_NRJ, SpectroMeterPosition.Unit.kev);
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_DEF, SpectroMeterPosition.Unit.sinustheta);
		spectroUnitMap.put(XmasSpectroUnit_t.XM_SPECTROUNIT_ARL, SpectroMeterPosition.Unit.arl);
		Out<XmasSpectroUnit_t> spUnitOut = new Out<XmasSpectroUnit_t>();
		pconfig.cmrXmasGetSpectroUnit(spUnitOut);
		spectroDisplayedUnit = spectroUnitMap.get(spUnitOut.get());
		Out<XmasEpmaType_t> xmasEpmaType = new Out<XmasEpmaType_t>();
		pconfig.cmrXmasGetEpmaType(xmasEpmaType);
		final XmasEpmaType_t epmaType = xmasEpmaType.get(); 
		// Backlash handling is offered for every EPMA type except TN5600.
		spectroBacklashAvailable = epmaType != XmasEpmaType_t.XM_EPMATYPE_TN5600;
		
		crystals = new ArrayList<Crystal[]>(numberOfSpectros);
		// Spectrometers are numbered from 1 on the server but stored from 0 here. Crystal slots 0
		// to 5 are probed, and only slots for which the call returns a positive value are kept. So
		// a spectrometer with crystals in slots 1 and 3 gets a two-element array.
		for (int iSp = 0; iSp < numberOfSpectros; iSp++) {
			final ArrayList<Crystal> crystalList = new ArrayList<Crystal>();
			Out<String> xtalName = new Out<String>();
			for(int xtalIndex=0; xtalIndex<= 5; xtalIndex++) {
				if(pconfig.XmasGetSpectroXtal(iSp+1, xtalIndex, xtalName) > 0) {
					crystalList.add(Crystals.getCrystal(xtalName.get()));
				}
			}
			// crystals
			crystals.add(iSp, crystalList.toArray(new Crystal[crystalList.size()]));
		}

		// stage axis
		final int numberOfAxis = pconfig.XmasGetNbStageAxes();
		stageAxis = new StageAxis[numberOfAxis];
		int iAxis = 0;
		// Axis numbering order on the server. With three configured axes, stageAxis becomes {x, y,
		// z}, x, y and z map to true, and r and t map to false.
		final StageAxis[] stageAxisNumber = new StageAxis[] { 
				StageAxis.x, 
				StageAxis.y, 
				StageAxis.z, 
				StageAxis.r, 
				StageAxis.t 
			};
		for (; iAxis < numberOfAxis; iAxis++) {
			// axis map
			axisMap.put(stageAxisNumber[iAxis], true);
			// axis table
			stageAxis[iAxis] = stageAxisNumber[iAxis];
		}

		// other axis not available
		for (; iAxis < stageAxisNumber.length; iAxis++) {
			// axis map
			axisMap.put(stageAxisNumber[iAxis], false);
		}
		// column
		isColumnAccVolReadable = pconfig.XmasGetReadAccVolExist() != 0;
		isColumnBeamCurrentReadable = pconfig.XmasGetReadBeamCurrentExist() != 0;
		isColumnAccVolWritable = pconfig.XmasGetWriteAccVolExist() != 0;
		isColumnBeamCurrentWritable = pconfig.XmasGetWriteBeamCurrentExist() != 0;
		isFaradayCupAvailable = pconfig.XmasGetFaradayCupExist() != 0;
		Out<XmasStageUnit_t> stUnitOut = new Out<XmasStageUnit_t>();
		pconfig.cmrXmasGetStageDisplayedUnit(stUnitOut);
		stageDisplayedUnit = stUnitOut.get();
		Out<XmasSemType_t> semTypeOut = new Out<XmasSemType_t>();
		pconfig.cmrXmasGetSemType(semTypeOut);
		semType = semTypeOut.get();
		// Needs stageAxis and numberOfSpectros to be set already, since limits are read for each
		// present axis and each spectrometer.
		readStageAndSpectroLimits(true);
		// Unlike the column flags, which accept any nonzero value, bias control is enabled only
		// when the server returns exactly 1.
		biasControl = pconfig.XmasGetBiasControlExist() == 1;
	}

	/**
	 * Stage limits are read only when the flag is true, but spectrometer limits are always cleared
	 * and reread. Both use 1-based server indexes: the position in stageAxis plus one, and the
	 * spectrometer index plus one. The same output holders are reused between calls.
	 */
	private void readStageAndSpectroLimits(boolean stageAndSpectro) throws CommoreExecutionException {
		final Out<Integer> lpLow = new Out<Integer>();
		final Out<Integer> lpHigh = new Out<Integer>();
		int i=1;
		
		if(stageAndSpectro) {
			for(StageAxis axis: stageAxis) {
				pconfig.XmasGetStageLimits(i++, lpLow, lpHigh);
				stageLimits.put(axis, new StageLimits(lpLow.get(), lpHigh.get()));
			}
		}
		
		spectroLimits.clear();
		int spectroCount = getSpectroMeterCount();
		for(i=0; i<spectroCount; i++) {
			pconfig.XmasGetSpectroLimits(i+1, lpLow, lpHigh);
			spectroLimits.add(new SpectroLimits(lpLow.get(), lpHigh.get()));
		}
		
	}
	
	/**
	 * Refreshes only the spectrometer limits. A communication failure is logged and shown in an
	 * error floating window instead of being thrown.
	 */
	public void reloadSpectroLimits() {
		try {
			readStageAndSpectroLimits(false);
		} catch (CommoreExecutionException e) {
			logger.error("Error while reloading spectro limits: ", e);
			FloatingWindowManager.getWindowManager().displayWindow(
					FloatingWindowType.ERROR, 
					new FloatingWindowMessage(null, e.getMessage()));
		}
	}
	
	/**
	 * Requires readXmasConfig to have run, since positions use spectroDisplayedUnit and the stage
	 * axes come from stageAxis.
	 */
	public void readMicroProbeState(final MicroProbe microprobe) throws Exception {
		final Pmicro pmicro = ServiceAccess.getMicro();

		// spectro meters
		final Out<Integer> iValue = new Out<Integer>();
		final Out<String> sValue = new Out<String>();
		for (SpectroMeter spectroMeter : microprobe.getSpectrometerList()) {
			// Server spectrometer numbers start at 1.
			final int spNum = spectroMeter.getIndex() + 1;

			// crystal
			pmicro.XmasReadXtal(spNum, sValue);
			spectroMeter.setCrystal(Crystals.getCrystal(sValue.get()));

			// position
			pmicro.XmasReadSpectroPos(spNum, iValue);
			spectroMeter.setPosition(new SpectroMeterPosition(iValue.get(), spectroDisplayedUnit));

			// Pha
			final Pha pha = spectroMeter.getPha();
			// Routes each PHA parameter to its setter, and mode arrives as a code converted
			// through Pha.Mode. The HashMap gives no fixed order for the reads.
			final Map<XmasPha_t, PhaProcess> phaMap =  new HashMap<XmasPha_t, PhaProcess>();
			phaMap.put(XmasPha_t.XM_PHA_BIAS, new PhaProcess() {
				public void process(int phaValue) {
					pha.setBias(phaValue);
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_BLIN, new PhaProcess() {
				public void process(int phaValue) {
					pha.setBlin(phaValue);
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_COEF1000, new PhaProcess() {
				public void process(int phaValue) {
					pha.setCoef(phaValue);
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_DTIM, new PhaProcess() {
				public void process(int phaValue) {
					pha.setDt(phaValue);
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_GAIN, new PhaProcess() {
				public void process(int phaValue) {
					pha.setGain(phaValue);
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_MODE, new PhaProcess() {
				public void process(int phaValue) {
					pha.setMode(Pha.Mode.getModeFromValueCode(phaValue));
				}
			});
			phaMap.put(XmasPha_t.XM_PHA_WIND, new PhaProcess() {
				public void process(int phaValue) {
					pha.setWind(phaValue);
				}
			});
			for (XmasPha_t xmasPha : phaMap.keySet()) {
				// PHA values are read per crystal, named by the crystal's toString. A spectrometer
				// whose crystal is null keeps its previous PHA settings.
				if(spectroMeter.getCrystal() != null) {
					pmicro.XmasReadPha(spNum, spectroMeter.getCrystal().toString(), xmasPha, iValue);
					phaMap.get(xmasPha).process(iValue.get());
				}
			}
		}
		
		// Selects the first spectrometer whenever there is at least one.
		if(microprobe.getSpectrometerList().size()>0) {
			microprobe.setSelectedSpectroMeterIndex(0);
		}
		
		// column
		final Column column = microprobe.getColumn();
		// One float holder is reused for each column reading in turn, so each value is taken
		// before the next call overwrites it.
		final Out<Float> fValue = new Out<Float>();
		pmicro.XmasReadAccVol(fValue);
		column.setAccVol(fValue.get());
		pmicro.XmasGetWorkingDistance(fValue);
		column.setWorkingDistance(fValue.get());
		pmicro.XmasReadCurrent(fValue);
		column.setBeamCurrent(fValue.get());
		pmicro.XmasReadAbsCurrent(fValue);
		column.setAbsorbedCurrent(fValue.get());
		pmicro.XmasReadMag(iValue);
		column.setMag(iValue.get());

		final Out<Boolean> bValue = new Out<Boolean>();
		pmicro.XmasReadFaraday(bValue);
		column.setFaradayCageOn(bValue.get());
		column.setFaradayCageExists(isFaradayCupAvailable);

		// Stage
		final Stage stage = microprobe.getStage();
		// Reads axis number iAxis+1 and stores it through that axis's Stage property, in a
		// StagePosition built with the same property.
		for (int iAxis=0;iAxis<stageAxis.length; iAxis++) {
			pmicro.XmasReadStagePosEx(iAxis+1, fValue);
			final Property<Stage> property = stageAxis[iAxis].property();
			property.setValue(stage, new StagePosition(fValue.get(), property));
		}
	}

	/**
	 * Column monitoring is switched on only for readings the configuration reports as readable,
	 * while stage and spectrometer monitoring are always enabled.
	 */
	public void setupMicroProbeMonitoring(final MicroProbe microprobe) throws Exception {
		MonitoringManager.enableColumn(isColumnBeamCurrentReadable, isColumnAccVolReadable);
		MonitoringManager.enableStage();
		MonitoringManager.enableSpectroMeter();
	}
	
	/**
	 * Passes the same readability flags as setup, so the column side is turned off to match.
	 */
	public void disableMicroProbeMonitoring(final MicroProbe microprobe) throws Exception {
		MonitoringManager.disableColumn(isColumnBeamCurrentReadable, isColumnAccVolReadable);
		MonitoringManager.disableStage();
		MonitoringManager.disableSpectroMeter();
	}
	
	public static Config getConfig() {
		return config;
	}

	public ConfigValidator getConfigValidator() {
		return configValidator;
	}
	
	public boolean isColumnAccVolWritable() {
		return isColumnAccVolWritable;
	}

	public boolean isColumnBeamCurrentWritable() {
		return isColumnBeamCurrentWritable;
	}

	public int getSpectroMeterCount() {
		return numberOfSpectros;
	}

	/**
	 * Indexed by the spectrometer's zero-based index. The array lists only crystals found when the
	 * configuration was read.
	 */
	public Crystal[] getAvailableCrystals(SpectroMeter spectroMeter) {
		return crystals.get(spectroMeter.getIndex());
	}

	public SpectroMeterPosition.Unit getSpectroMeterDisplayedUnit() {
		return spectroDisplayedUnit;
	}

	/**
	 * Callback that takes one raw integer PHA value read from the server.
	 */
	private interface PhaProcess {
		public void process(int phaValue);
	}

	public boolean isSpectroMeterBacklashAvailable() {
		return spectroBacklashAvailable;
	}

	public StageAxis[] getAvailableStageAxis(Stage stage) {
		return stageAxis;
	}

	/**
	 * Answers from the table filled at startup.
	 */
	public boolean isStageAxisEnabled(Stage stage, StageAxis axis) {
		return axisMap.get(axis);
	}

	/**
	 * Stage positions are handled in microns here whatever getStageDisplayedUnit returns.
	 */
	public StagePosition.Unit getStageMeterPositionUnit() {
		return StagePosition.Unit.microns;
	}

	public String getMicroprobeHost() {
		return configBean.getApplicationHost();
	}

	public int getMicroprobeNotificationPort() {
		return configBean.getNotificationPort();
	}

	public int getMicroprobeCommandPort() {
		return configBean.getCommandPort();
	}

	public boolean isFaradayCupAvailable() {
		return isFaradayCupAvailable;
	}

	/**
	 * Returns the shared map itself rather than a copy.
	 */
	public Map<StageAxis, StageLimits> getStageLimits() {
		return stageLimits;
	}
	
	/**
	 * spBase0 is zero-based, so spectrometer 0 is logged as spectro (1).
	 */
	public SpectroLimits getSpectroLimits(int spBase0) {
		SpectroLimits thisSpectroLimits = spectroLimits.get(spBase0);
		logger.debug("spectro ("+(spBase0+1)+") limits: "+thisSpectroLimits.getLow()+" - "+thisSpectroLimits.getHigh());
		return thisSpectroLimits;
	}

	public XmasStageUnit_t getStageDisplayedUnit() {
		return stageDisplayedUnit;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public XmasSemType_t getSemType() {
		return semType;
	}

	public boolean isBiasControl() {
		return biasControl;
	}

	public StageAxis[] getStageAxis() {
		return stageAxis;
	}

	public ConfigBean getConfigBean() {
		return configBean;
	}
	
	public boolean isLocal() {
		return configBean.isLocal();
	}
	
}
