// Stand-in for the microprobe and its control server (the instrument is not here; its server is not served by any
// registry). One process: a Commore PServer on the command port answers the xm_lib/xm_micro proxies from plain
// in-memory state, and a NotificationServer on the notification port sends what the instrument would notify.
//
// Usage: java com.ixsano.xmas.standin.StandInMicroprobe [commandPort [notificationPort]]   (defaults 5249 33633)
// Settings (system properties, read at start):
//   xmas.spectros     number of WDS spectrometers, 1..5 (default 4); their crystals come from Xray.MOUNTS
//   xmas.stageAxes    number of stage axes X,Y,Z,R,T, 1..5 (default 5)
//   xmas.semType      SX | SU | OTHER (default SX; OTHER gives the client's full spectro calibration view)
//   xmas.epmaType     SX (a normal microprobe) | TN5600 (no backlash) | MICROSPEC (slit, valve) (default SX)
//   xmas.spectroUnit  reported spectro unit, DEF | SIN | WAVE | NRJ | DIST | ARL (default DEF); positions are always
//                     sin theta x 1e5
//   xmas.stageUnit    reported stage display unit, UM | MM | NM | PUM (default UM); stage values are always µm
//   xmas.biasControl  true | false (default true)
//   xmas.faradayCup   a Faraday cup exists, true | false (default true)
//   xmas.columnControl acc. voltage and beam current readable and writable, true | false (default true)
//   xmas.specimen     simulated specimen, symbol:mass fraction list (default Fe:0.2,Ni:0.05,Cr:0.03,Ti:0.05,Ca:0.05,
//                     Si:0.15,Al:0.05,Mg:0.1,O:0.3,Ba:0.02)
//   xmas.timeScale    factor on the duration of moves, countings and searches (default 1)
//   xmas.dbFile       POS/STD file opened by XmasDbOpen without a file chooser (tests; also setDbFile)
//   xmas.dbDir        folder the file chooser starts in (default stubs/samples when present)
package com.ixsano.xmas.standin;

import com.ixsano.notification.NotificationServer;
import com.ixsano.xmas.xm_lib.XmasEpmaType_t;
import com.ixsano.xmas.xm_lib.XmasSemType_t;
import com.ixsano.xmas.xm_lib.XmasSpectroUnit_t;
import com.ixsano.xmas.xm_lib.XmasStageUnit_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.comm.PServer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandInMicroprobe {

	private static final Log log = LogFactory.getLog(StandInMicroprobe.class);

	static final String[] AXES = { "X", "Y", "Z", "R", "T" };

	// settings
	public final int spectroCount = Math.max(1, Math.min(5, Integer.getInteger("xmas.spectros", 4)));
	public final int axisCount = Math.max(1, Math.min(5, Integer.getInteger("xmas.stageAxes", 5)));
	public final XmasSemType_t semType = XmasSemType_t.valueOf("XM_SEMTYPE_" + System.getProperty("xmas.semType", "SX"));
	public final XmasEpmaType_t epmaType = XmasEpmaType_t.valueOf("XM_EPMATYPE_" + System.getProperty("xmas.epmaType", "SX"));
	public final XmasSpectroUnit_t spectroUnit = XmasSpectroUnit_t.valueOf("XM_SPECTROUNIT_" + System.getProperty("xmas.spectroUnit", "DEF"));
	public final XmasStageUnit_t stageUnit = XmasStageUnit_t.valueOf("XM_STAGEUNIT_" + System.getProperty("xmas.stageUnit", "UM"));
	public final boolean biasControl = !"false".equals(System.getProperty("xmas.biasControl"));
	public final boolean faradayCup = !"false".equals(System.getProperty("xmas.faradayCup"));
	public final boolean columnControl = !"false".equals(System.getProperty("xmas.columnControl"));
	public final Map<Integer, Double> specimen = Xray.specimen(System.getProperty("xmas.specimen",
			"Fe:0.2,Ni:0.05,Cr:0.03,Ti:0.05,Ca:0.05,Si:0.15,Al:0.05,Mg:0.1,O:0.3,Ba:0.02"));
	final double timeScale = Double.parseDouble(System.getProperty("xmas.timeScale", "1"));
	volatile File dbFile = System.getProperty("xmas.dbFile") == null ? null : new File(System.getProperty("xmas.dbFile"));

	// state (guarded by the micro handler; read by tests)
	public final String[] crystal = new String[spectroCount];
	public final int[] spectroPos = new int[spectroCount];
	public final Map<String, int[]> pha = new HashMap<String, int[]>(); // "sp/crystal" -> values by XmasPha_t ordinal
	public final float[] stage = { 1000f, -2000f, 0f, 0f, 0f };
	public final int[][] stageLimits = { { -25000, 25000 }, { -25000, 25000 }, { -1000, 1000 }, { 0, 360 }, { -10, 45 } };
	public float accVol = 15f, beamCurrent = 10f, workingDistance = 11f;
	public int mag = 1000;
	public boolean faradayIn;

	final MicroHandler micro = new MicroHandler(this);
	final ImageStore images = new ImageStore();
	final DbFiles db = new DbFiles(this);
	private final ExecutorService exec = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-job");
		t.setDaemon(true);
		return t;
	});
	private PServer server;
	private NotificationServer notifications;

	StandInMicroprobe() {
		for (int i = 0; i < spectroCount; i++) {
			String[] mounted = Xray.MOUNTS[i];
			crystal[i] = mounted[0];
			Xray.Crystal c = Xray.crystal(mounted[0]);
			spectroPos[i] = Xray.position(Xray.wavelength(c.refZ, c.refLine), 1, c.twoD);
			for (String x : mounted)
				pha.put((i + 1) + "/" + x, new int[] { 1320, 500, 1000, 3, 1200, 0, 4500 });
		}
	}

	public static void main(String[] args) throws IOException {
		StandInMicroprobe m = start(args.length > 0 ? Integer.parseInt(args[0]) : 5249, args.length > 1 ? Integer.parseInt(args[1]) : 33633);
		log.info("Stand-in microprobe: command port " + m.getCommandPort() + ", notification port " + m.getNotificationPort());
		System.out.println("Stand-in microprobe listening: command port " + m.getCommandPort() + ", notification port " + m.getNotificationPort());
	}

	/** Starts a stand-in on these ports (0 = a free port). */
	public static StandInMicroprobe start(int commandPort, int notificationPort) throws IOException {
		StandInMicroprobe m = new StandInMicroprobe();
		Map<String, Object> handlers = new HashMap<String, Object>();
		for (String name : new String[] { "Pmicro", "Pcounting", "Pmonitoring", "Peds" })
			handlers.put(name, m.micro);
		LibHandler lib = new LibHandler(m);
		for (String name : new String[] { "Pconfig", "Pxm_lib_api", "Pxm_waveex", "Psearch" })
			handlers.put(name, lib);
		handlers.put("Pcalibrated_stage_image", m.images);
		handlers.put("Pdb", m.db);
		handlers.put("PdbExtended", m.db);
		m.notifications = new NotificationServer(notificationPort);
		m.server = new PServer(commandPort, handlers);
		m.notifications.start();
		m.server.start();
		return m;
	}

	public int getCommandPort() {
		return server.getPort();
	}

	public int getNotificationPort() {
		return notifications.getPort();
	}

	public void stop() {
		server.close();
		notifications.close();
		exec.shutdownNow();
	}

	/** The POS/STD file XmasDbOpen opens without a dialog (null = ask with a file chooser). */
	public void setDbFile(File file) {
		dbFile = file;
	}

	public MicroHandler getMicro() {
		return micro;
	}

	public ImageStore getImages() {
		return images;
	}

	/** Sends a notification made of key/value pairs. */
	void send(Map<String, String> message) {
		log.debug("notify " + message);
		notifications.publish(message);
	}

	static Map<String, String> msg(String component, String id, Object... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("COMPONENT", component);
		m.put("ID", id);
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		return m;
	}

	interface Job {
		void run() throws Exception;
	}

	/** Runs a job on its own thread; cancel(true) interrupts it. */
	Future<?> job(final Job job) {
		return exec.submit(() -> {
			try {
				job.run();
			} catch (InterruptedException e) {
				// stopped
			} catch (Exception e) {
				log.warn("job failed", e);
			}
		});
	}

	long scaled(double ms) {
		return Math.max(1, Math.round(ms * timeScale));
	}

	Xray.Crystal crystal(int spNum) throws CommoreExecutionException {
		return Xray.crystal(crystal[index(spNum)]);
	}

	int index(int spNum) throws CommoreExecutionException {
		if (spNum < 1 || spNum > spectroCount)
			throw new CommoreExecutionException("No spectrometer " + spNum);
		return spNum - 1;
	}

	boolean mounted(int spNum, String xtal) throws CommoreExecutionException {
		return pha.containsKey((index(spNum) + 1) + "/" + xtal);
	}

	/** A refused action: 0 with an error text. */
	static int refuse(String message) {
		PServer.setError(message);
		return 0;
	}
}
