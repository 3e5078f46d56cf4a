// Stand-in microprobe (stands in for the instrument's control server, not served by any registry): the xm_micro
// objects Pmicro, Pcounting, Pmonitoring and Peds. Actions answer 1, or 0 with an error text when refused; moves,
// searches and countings run on job threads and send the notifications the client listens for.
package com.ixsano.xmas.standin;

import static com.ixsano.xmas.standin.StandInMicroprobe.msg;
import static com.ixsano.xmas.standin.StandInMicroprobe.refuse;

import com.ixsano.xmas.xm_lib.XmasXrayLine_t;
import com.ixsano.xmas.xm_micro.AdvancedCountingParameters;
import com.ixsano.xmas.xm_micro.IndividualCountingParameters;
import com.ixsano.xmas.xm_micro.MonitorableProperty;
import com.ixsano.xmas.xm_micro.XmasPha_t;
import com.ixsano.xmas.xm_micro.XmasWaitStatus_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.FloatArray;
import fr.cantor.commore.util.IntArray;
import fr.cantor.commore.util.Out;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.LongSupplier;

public class MicroHandler {

	private static final String[] PHA_KEYS = { "BIAS", "BLIN", "COEFF", "DT", "GAIN", "MODE", "WIN" }; // by XmasPha_t ordinal
	private static final int STEPS = 4;

	private final StandInMicroprobe m;
	private final Random random = new Random();
	private final Integer[] loadedSpectro;
	private final Float[] loadedStage = new Float[5];
	private final Future<?>[] spectroJob;
	private final boolean[] peakJob;
	private Future<?> stageJob, countJob, videoJob;
	private int countSpNum, monitorSeq;
	private long veriEnd;
	private final Map<String, MonitorableProperty> monitors = new HashMap<String, MonitorableProperty>();
	private final int[] slitPos, slitSize;
	private final boolean[] fpc, spc;
	private final Map<Integer, Integer> microFunctions = new HashMap<Integer, Integer>();
	// EDS regions: atomic number, line value, width factor, low/high energy, colour
	private int[] roiNra = {}, roiLine = {}, roiColor = {};
	private float[] roiWidth = {}, roiLow = {}, roiHigh = {};

	MicroHandler(StandInMicroprobe m) {
		this.m = m;
		int n = m.spectroCount;
		loadedSpectro = new Integer[n];
		spectroJob = new Future<?>[n];
		peakJob = new boolean[n];
		slitPos = new int[n];
		slitSize = new int[n];
		fpc = new boolean[n];
		spc = new boolean[n];
		Arrays.fill(slitSize, 300);
		Arrays.fill(fpc, true);
	}

	// ---------------------------------------------------------------- Pmicro: reads

	public synchronized int XmasReadXtal(int spNum, Out<String> xtal) throws CommoreExecutionException {
		xtal.set(m.crystal[m.index(spNum)]);
		return 1;
	}

	public synchronized int XmasReadSpectroPos(int spNum, Out<Integer> pos) throws CommoreExecutionException {
		pos.set(m.spectroPos[m.index(spNum)]);
		return 1;
	}

	public synchronized int XmasReadPha(int spNum, String xtal, XmasPha_t param, Out<Integer> value) throws CommoreExecutionException {
		if (!m.mounted(spNum, xtal))
			throw new CommoreExecutionException("Crystal " + xtal + " is not on spectrometer " + spNum);
		value.set(m.pha.get(spNum + "/" + xtal)[param.ordinal()]);
		return 1;
	}

	public synchronized int XmasReadAccVol(Out<Float> kV) {
		kV.set(m.accVol);
		return 1;
	}

	public synchronized int XmasGetWorkingDistance(Out<Float> wd) {
		wd.set(m.workingDistance);
		return 1;
	}

	public synchronized int XmasReadCurrent(Out<Float> nA) {
		nA.set(m.beamCurrent);
		return 1;
	}

	public synchronized int XmasReadAbsCurrent(Out<Float> pA) {
		pA.set(absorbed());
		return 1;
	}

	public synchronized int XmasReadMag(Out<Integer> mag) {
		mag.set(m.mag);
		return 1;
	}

	public synchronized int XmasReadFaraday(Out<Boolean> in) {
		in.set(m.faradayIn);
		return 1;
	}

	public synchronized int XmasReadStagePosEx(int axis, Out<Float> um) throws CommoreExecutionException {
		um.set(m.stage[axis(axis)]);
		return 1;
	}

	// ---------------------------------------------------------------- Pmicro: column

	public synchronized int XmasSetAccVol(float kV) {
		if (!m.columnControl || kV < 0.2f || kV > 30f)
			return refuse("Accelerating voltage " + kV + " kV refused (0.2 to 30 kV)");
		m.accVol = kV;
		later(300, () -> m.send(msg("COLUMN", "READ_ACC_VOL", "ACC_VOL", Float.toString(kV))));
		return 1;
	}

	public synchronized int XmasSetCurrent(float nA) {
		if (!m.columnControl || nA <= 0f || nA > 1000f)
			return refuse("Beam current " + nA + " nA refused (0 to 1000 nA)");
		m.beamCurrent = nA;
		later(300, () -> {
			m.send(msg("COLUMN", "READ_CURRENT", "CURRENT", Float.toString(nA)));
			absorbedChanged();
		});
		return 1;
	}

	public synchronized int XmasSetFaraday(boolean in) {
		if (!m.faradayCup)
			return refuse("No Faraday cup");
		later(800, () -> {
			m.faradayIn = in;
			m.send(msg("COLUMN", "READ_FARADAY", "VALUE", in ? "ON" : "OFF"));
			absorbedChanged();
		});
		return 1;
	}

	public synchronized int XmasSetMag(int mag) {
		if (mag < 40 || mag > 400000)
			return refuse("Magnification " + mag + " refused (40 to 400000)");
		m.mag = mag;
		later(200, () -> m.send(msg("COLUMN", "READ_MAG", "MAG", Integer.toString(mag))));
		return 1;
	}

	public synchronized int XmasSetWorkingDistance(float wd) {
		if (wd < 1f || wd > 50f)
			return refuse("Working distance " + wd + " refused (1 to 50 mm)");
		m.workingDistance = wd;
		later(200, () -> m.send(msg("COLUMN", "READ_WORKING_DISTANCE", "WORKING_DISTANCE", Float.toString(wd))));
		return 1;
	}

	private float absorbed() {
		return m.faradayIn ? 0f : m.beamCurrent * 700f;
	}

	private void absorbedChanged() {
		if (monitors.containsValue(MonitorableProperty.MP_BEAM_ABS_CURRENT))
			m.send(msg("COLUMN", "READ_ABSORBED_CURRENT", "ABSORBED_CURRENT", Float.toString(absorbed())));
	}

	// ---------------------------------------------------------------- Pmicro: spectrometers

	public synchronized int XmasSetPha(int spNum, String xtal, XmasPha_t param, int value) throws CommoreExecutionException {
		if (!m.mounted(spNum, xtal))
			return refuse("Crystal " + xtal + " is not on spectrometer " + spNum);
		if (value < 0 || (param == XmasPha_t.XM_PHA_MODE && value > 1))
			return refuse("PHA value " + value + " refused for " + param);
		m.pha.get(spNum + "/" + xtal)[param.ordinal()] = value;
		if (xtal.equals(m.crystal[spNum - 1]))
			later(100, () -> sendPha(spNum - 1));
		return 1;
	}

	private void sendPha(int i) {
		Map<String, String> msg = msg("SPECTRO", "READ_PHA", "INDEX", i + 1, "NAME", m.crystal[i]);
		int[] values = m.pha.get((i + 1) + "/" + m.crystal[i]);
		for (int p = 0; p < values.length; p++)
			msg.put(PHA_KEYS[p], Integer.toString(values[p]));
		m.send(msg);
	}

	public synchronized int XmasSetXtal(int spNum, String xtal) throws CommoreExecutionException {
		int i = m.index(spNum);
		if (!m.mounted(spNum, xtal))
			return refuse("Crystal " + xtal + " is not on spectrometer " + spNum);
		if (peakJob[i])
			cancel(i);
		m.crystal[i] = xtal;
		later(700, () -> {
			m.send(msg("SPECTRO", "READ_XTAL_NAME", "INDEX", spNum, "NAME", xtal));
			sendPha(i);
		});
		return 1;
	}

	public synchronized int XmasLoadSpectroAbs(int spNum, int pos) throws CommoreExecutionException {
		Xray.Crystal c = m.crystal(spNum);
		if (pos < c.low || pos > c.high)
			return refuse("Spectrometer " + spNum + ": position " + pos + " is out of the " + c.name + " limits [" + c.low + ", " + c.high + "]");
		loadedSpectro[spNum - 1] = pos;
		return 1;
	}

	public synchronized int XmasStartSpectro(int spNum) throws CommoreExecutionException {
		List<Integer> sps = new ArrayList<Integer>();
		for (int i : spectros(spNum))
			if (loadedSpectro[i] != null)
				sps.add(i);
		int[] idx = new int[sps.size()], to = new int[sps.size()];
		for (int k = 0; k < idx.length; k++) {
			idx[k] = sps.get(k);
			to[k] = loadedSpectro[idx[k]];
			loadedSpectro[idx[k]] = null;
		}
		return startSpectroJob(idx, () -> moveSpectros(idx, to));
	}

	public synchronized int XmasBacklashSpectro(int spNum) throws CommoreExecutionException {
		int[] idx = spectros(spNum), back = new int[idx.length], to = new int[idx.length];
		for (int k = 0; k < idx.length; k++) {
			to[k] = m.spectroPos[idx[k]];
			back[k] = Math.max(0, to[k] - 500);
		}
		return startSpectroJob(idx, () -> {
			moveSpectros(idx, back);
			moveSpectros(idx, to);
		});
	}

	public synchronized int XmasStopSpectro(int spNum) throws CommoreExecutionException {
		Set<Future<?>> stopped = new HashSet<Future<?>>();
		for (int i : spectros(spNum))
			if (spectroJob[i] != null && !spectroJob[i].isDone() && spectroJob[i].cancel(true))
				stopped.add(spectroJob[i]);
		List<Integer> sps = new ArrayList<Integer>();
		for (int i = 0; i < m.spectroCount; i++)
			if (stopped.contains(spectroJob[i])) {
				sps.add(i);
				m.send(msg("SPECTRO", "READ_POSITION", "INDEX", i + 1, "POSITION", m.spectroPos[i]));
				if (peakJob[i])
					m.send(msg("SPECTRO", "PEAK_SEARCH_STOP", "INDEX", i + 1, "POSITION", m.spectroPos[i]));
			}
		if (!sps.isEmpty())
			m.send(sps.size() == 1 ? msg("SPECTRO", "STOP", "INDEX", sps.get(0) + 1) : msg("SPECTRO", "STOP"));
		return 1;
	}

	public synchronized int XmasSetSpectroPos(int spNum, int pos) throws CommoreExecutionException {
		int i = m.index(spNum);
		if (pos < 0 || pos > 100000)
			return refuse("Position " + pos + " refused (0 to 100000)");
		cancel(i);
		setSpectroPos(i, pos);
		return 1;
	}

	public synchronized int XmasStartPeak(int spNum, int width) throws CommoreExecutionException {
		if (width < 0)
			return refuse("Peak search width " + width + " refused");
		for (int i : spectros(spNum)) {
			cancel(i);
			spectroJob[i] = m.job(() -> peakSearch(i, width));
			peakJob[i] = true;
		}
		return 1;
	}

	public synchronized int XmasVeriSp(int spNum) throws CommoreExecutionException {
		spectros(spNum);
		veriEnd = System.currentTimeMillis() + m.scaled(2000);
		return 1;
	}

	public synchronized int XmasWaitVeri(int spNum, Out<XmasWaitStatus_t> status) {
		status.set(System.currentTimeMillis() < veriEnd ? XmasWaitStatus_t.XM_WAITSTATUS_CONT : XmasWaitStatus_t.XM_WAITSTATUS_END);
		return 1;
	}

	/** 0-based indexes of spectro spNum, or of all for 0. */
	private int[] spectros(int spNum) throws CommoreExecutionException {
		if (spNum != 0)
			return new int[] { m.index(spNum) };
		int[] all = new int[m.spectroCount];
		for (int i = 0; i < all.length; i++)
			all[i] = i;
		return all;
	}

	private void cancel(int i) {
		if (spectroJob[i] != null)
			spectroJob[i].cancel(true);
	}

	private int startSpectroJob(int[] idx, StandInMicroprobe.Job job) {
		if (idx.length == 0)
			return 1;
		for (int i : idx)
			cancel(i);
		Future<?> f = m.job(job);
		for (int i : idx) {
			spectroJob[i] = f;
			peakJob[i] = false;
		}
		return 1;
	}

	private void setSpectroPos(int i, int pos) {
		m.spectroPos[i] = pos;
		m.send(msg("SPECTRO", "READ_POSITION", "INDEX", i + 1, "POSITION", pos));
	}

	/** Job body: START, a few READ_POSITION steps, the exact targets, STOP. */
	private void moveSpectros(int[] idx, int[] to) throws InterruptedException {
		int[] from = new int[idx.length];
		long ms = 0;
		synchronized (this) {
			for (int k = 0; k < idx.length; k++) {
				from[k] = m.spectroPos[idx[k]];
				ms = Math.max(ms, duration(Math.abs(to[k] - from[k]) / 60000.0));
			}
			Map<String, String> start = msg("SPECTRO", "START", "ESTIMATED_DURATION_MS", ms);
			if (idx.length == 1)
				start.put("INDEX", Integer.toString(idx[0] + 1));
			m.send(start);
		}
		for (int s = 1; s <= STEPS; s++) {
			Thread.sleep(ms / STEPS);
			synchronized (this) {
				checkInterrupted();
				for (int k = 0; k < idx.length; k++)
					setSpectroPos(idx[k], s == STEPS ? to[k] : from[k] + (to[k] - from[k]) * s / STEPS);
				if (s == STEPS)
					m.send(idx.length == 1 ? msg("SPECTRO", "STOP", "INDEX", idx[0] + 1) : msg("SPECTRO", "STOP"));
			}
		}
	}

	/** Job body: scans around the position, READ_COUNT per step, ends on the highest count. */
	private void peakSearch(int i, int width) throws InterruptedException {
		int center, half = 100 + 150 * width, best = 0;
		long bestCount = -1;
		synchronized (this) {
			center = m.spectroPos[i];
			m.send(msg("SPECTRO", "PEAK_SEARCH_START", "INDEX", i + 1));
		}
		for (int k = 0; k <= 20; k++) {
			Thread.sleep(m.scaled(80));
			synchronized (this) {
				checkInterrupted();
				Xray.Crystal c = Xray.crystal(m.crystal[i]);
				int p = Math.max(c.low, Math.min(c.high, center - half + half * k / 10));
				m.spectroPos[i] = p;
				long n = counts(i, 0.5);
				m.send(msg("SPECTRO", "READ_COUNT", "INDEX", i + 1, "POSITION", p, "COUNT", n));
				if (n > bestCount) {
					bestCount = n;
					best = p;
				}
			}
		}
		synchronized (this) {
			checkInterrupted();
			setSpectroPos(i, best);
			m.send(msg("SPECTRO", "PEAK_SEARCH_STOP", "INDEX", i + 1, "POSITION", best));
		}
	}

	private long duration(double fraction) {
		return m.scaled(500 + 1500 * Math.min(1, fraction));
	}

	private static void checkInterrupted() throws InterruptedException {
		if (Thread.interrupted())
			throw new InterruptedException();
	}

	/** Runs r under this lock after a delay. */
	private void later(long ms, Runnable r) {
		m.job(() -> {
			Thread.sleep(m.scaled(ms));
			synchronized (this) {
				r.run();
			}
		});
	}

	/** Counts of spectro i at its position during a time. */
	private long counts(int i, double seconds) {
		double cps = m.faradayIn ? 0.2 : Xray.cps(m.specimen, Xray.crystal(m.crystal[i]), m.spectroPos[i], m.accVol, m.beamCurrent);
		return Xray.noisy(cps * seconds, random);
	}

	// ---------------------------------------------------------------- Pmicro: stage

	public synchronized int XmasLoadStageAbs(int axis, float um) throws CommoreExecutionException {
		int a = axis(axis);
		if (um < m.stageLimits[a][0] || um > m.stageLimits[a][1])
			return refuse("Stage " + StandInMicroprobe.AXES[a] + " = " + um + " is out of the limits [" + m.stageLimits[a][0] + ", " + m.stageLimits[a][1] + "]");
		loadedStage[a] = um;
		return 1;
	}

	public synchronized int XmasSetStagePos(int axis, float um) throws CommoreExecutionException {
		int a = axis(axis);
		if (um < m.stageLimits[a][0] || um > m.stageLimits[a][1])
			return refuse("Stage " + StandInMicroprobe.AXES[a] + " = " + um + " is out of the limits");
		m.stage[a] = um;
		m.send(msg("STAGE", "READ_POSITION", StandInMicroprobe.AXES[a], Float.toString(um)));
		return 1;
	}

	public synchronized int XmasStartStage(int axis) throws CommoreExecutionException {
		List<Integer> axes = new ArrayList<Integer>();
		for (int a = 0; a < m.axisCount; a++)
			if (loadedStage[a] != null && (axis == 0 || a == axis(axis)))
				axes.add(a);
		if (axes.isEmpty())
			return 1;
		int[] idx = new int[axes.size()];
		float[] to = new float[idx.length];
		for (int k = 0; k < idx.length; k++) {
			idx[k] = axes.get(k);
			to[k] = loadedStage[idx[k]];
			loadedStage[idx[k]] = null;
		}
		if (stageJob != null)
			stageJob.cancel(true);
		stageJob = m.job(() -> moveStage(idx, to));
		return 1;
	}

	public synchronized int XmasStopStage(int axis) {
		if (stageJob != null && !stageJob.isDone() && stageJob.cancel(true)) {
			m.send(stagePositions(msg("STAGE", "READ_POSITION")));
			m.send(msg("STAGE", "STOP"));
		}
		return 1;
	}

	private int axis(int axis) throws CommoreExecutionException {
		if (axis < 1 || axis > m.axisCount)
			throw new CommoreExecutionException("No stage axis " + axis);
		return axis - 1;
	}

	private Map<String, String> stagePositions(Map<String, String> msg) {
		for (int a = 0; a < m.axisCount; a++)
			msg.put(StandInMicroprobe.AXES[a], Float.toString(m.stage[a]));
		return msg;
	}

	/** Job body: START with the moved axes' targets, READ_POSITION steps, the exact targets, STOP. */
	private void moveStage(int[] idx, float[] to) throws InterruptedException {
		float[] from = new float[idx.length];
		long ms = 0;
		synchronized (this) {
			Map<String, String> start = msg("STAGE", "START");
			for (int k = 0; k < idx.length; k++) {
				from[k] = m.stage[idx[k]];
				int[] lim = m.stageLimits[idx[k]];
				ms = Math.max(ms, duration(Math.abs(to[k] - from[k]) / (lim[1] - lim[0])));
				start.put(StandInMicroprobe.AXES[idx[k]], Float.toString(to[k]));
			}
			start.put("ESTIMATED_DURATION_MS", Long.toString(ms));
			m.send(start);
		}
		for (int s = 1; s <= STEPS; s++) {
			Thread.sleep(ms / STEPS);
			synchronized (this) {
				checkInterrupted();
				Map<String, String> msg = msg("STAGE", "READ_POSITION");
				for (int k = 0; k < idx.length; k++) {
					m.stage[idx[k]] = s == STEPS ? to[k] : from[k] + (to[k] - from[k]) * s / STEPS;
					msg.put(StandInMicroprobe.AXES[idx[k]], Float.toString(m.stage[idx[k]]));
				}
				m.send(msg);
				if (s == STEPS)
					m.send(msg("STAGE", "STOP"));
			}
		}
	}

	// ---------------------------------------------------------------- Pmicro: microspec

	public synchronized int XmasMicroFunctionInt(int func, int arg) {
		microFunctions.put(func, arg);
		return 1;
	}

	public synchronized int XmasSetSlitPos(int spNum, int pos) throws CommoreExecutionException {
		slitPos[m.index(spNum)] = pos;
		return 1;
	}

	public synchronized int XmasGetSlitPos(int spNum, Out<Integer> pos) throws CommoreExecutionException {
		pos.set(slitPos[m.index(spNum)]);
		return 1;
	}

	public synchronized int XmasSetSlitSize(int spNum, int um) throws CommoreExecutionException {
		slitSize[m.index(spNum)] = um;
		return 1;
	}

	public synchronized int XmasGetSlitSize(int spNum, Out<Integer> um) throws CommoreExecutionException {
		um.set(slitSize[m.index(spNum)]);
		return 1;
	}

	public synchronized int XmasSetFPC(int spNum, boolean use) throws CommoreExecutionException {
		fpc[m.index(spNum)] = use;
		return 1;
	}

	public synchronized int XmasGetFPC(int spNum, Out<Boolean> use) throws CommoreExecutionException {
		use.set(fpc[m.index(spNum)]);
		return 1;
	}

	public synchronized int XmasSetSPC(int spNum, boolean use) throws CommoreExecutionException {
		spc[m.index(spNum)] = use;
		return 1;
	}

	public synchronized int XmasGetSPC(int spNum, Out<Boolean> use) throws CommoreExecutionException {
		use.set(spc[m.index(spNum)]);
		return 1;
	}

	// ---------------------------------------------------------------- Pcounting

	public synchronized int RunCountingSpectro(int iterations, int spNum, AdvancedCountingParameters acp) throws CommoreExecutionException {
		int i = m.index(spNum);
		Xray.Crystal c = m.crystal(spNum);
		List<IndividualCountingParameters> icps = new ArrayList<IndividualCountingParameters>();
		for (Tuple t : acp.getSpectroParameters()) {
			IndividualCountingParameters icp = new IndividualCountingParameters(t);
			int pos = icp.getSpectroPosition();
			if (acp.isMoveSpectro() && pos >= 0 && (pos < c.low || pos > c.high))
				return refuse("Counting position " + pos + " is out of the " + c.name + " limits [" + c.low + ", " + c.high + "]");
			icps.add(icp);
		}
		int refused = checkCounting(icps);
		if (refused >= 0)
			return refused;
		countSpNum = spNum;
		countJob = m.job(() -> {
			for (int it = 0; it < iterations; it++)
				for (IndividualCountingParameters icp : icps) {
					int pos = icp.getSpectroPosition();
					if (acp.isMoveSpectro() && pos >= 0 && pos != m.spectroPos[i])
						moveSpectros(new int[] { i }, new int[] { pos });
					long t = icp.getCountingTime().getSeconds(), sum = 0;
					int n = Math.max(1, icp.getNumberOfMeasures());
					for (int k = 0; k < n; k++) {
						Thread.sleep(m.scaled(t * 1000));
						synchronized (this) {
							checkInterrupted();
							sum += counts(i, t);
						}
					}
					synchronized (this) {
						sendCount(i, icp.getId(), sum / n, t);
					}
				}
			synchronized (this) {
				m.send(msg("SPECTRO", "STOP_COUNTER", "INDEX", spNum));
			}
		});
		return 1;
	}

	public synchronized int RunCountingAllSpectro(int iterations, IndividualCountingParameters icp) {
		List<IndividualCountingParameters> icps = new ArrayList<IndividualCountingParameters>();
		icps.add(icp);
		int refused = checkCounting(icps);
		if (refused >= 0)
			return refused;
		countSpNum = 0;
		long t = icp.getCountingTime().getSeconds();
		countJob = m.job(() -> {
			for (int it = 0; it < iterations; it++) {
				Thread.sleep(m.scaled(t * 1000));
				synchronized (this) {
					checkInterrupted();
					for (int i = 0; i < m.spectroCount; i++)
						sendCount(i, icp.getId(), counts(i, t), t);
				}
			}
			synchronized (this) {
				m.send(msg("SPECTRO", "STOP_COUNTER", "INDEX", 0));
			}
		});
		return 1;
	}

	public synchronized int StopCountingSpectro() {
		if (countJob != null)
			countJob.cancel(true);
		if (countSpNum > 0)
			m.send(msg("SPECTRO", "READ_POSITION", "INDEX", countSpNum, "POSITION", m.spectroPos[countSpNum - 1]));
		m.send(msg("SPECTRO", "STOP_COUNTER", "INDEX", countSpNum));
		return 1;
	}

	/** -1 if the countings can run, else the refusal. */
	private int checkCounting(List<IndividualCountingParameters> icps) {
		if (countJob != null && !countJob.isDone())
			return refuse("A counting is already running");
		for (IndividualCountingParameters icp : icps)
			if (icp.getCountingTime() == null || icp.getCountingTime().getSeconds() < 1)
				return refuse("Counting time must be at least 1 s");
		return -1;
	}

	private void sendCount(int i, String externId, long count, long seconds) {
		double cps = (double) count / seconds, dt = m.pha.get((i + 1) + "/" + m.crystal[i])[XmasPha_t.XM_PHA_DTIM.ordinal()] * 1e-6;
		m.send(msg("SPECTRO", "READ_AVERAGE_COUNT", "INDEX", i + 1, "EXTERN_ID", externId, "COUNT", count, "POSITION", m.spectroPos[i],
				"CORRECTED_CPS", cps / Math.max(0.1, 1 - cps * dt)));
	}

	public synchronized int StartWdsVideoCounting(int spNum, int periodMs) throws CommoreExecutionException {
		int i = m.index(spNum);
		return video(new String[] { "INDEX", Integer.toString(spNum) }, periodMs, () -> counts(i, periodMs / 1000.0));
	}

	public synchronized int StartEdsVideoCounting(int roiIndex, int periodMs) {
		if (roiIndex < 0 || roiIndex >= roiNra.length)
			return refuse("No EDS region " + roiIndex);
		return video(new String[] { "INDEX_ROI", Integer.toString(roiIndex) }, periodMs, () -> {
			Double conc = m.specimen.get(roiNra[roiIndex]);
			XmasXrayLine_t line = XmasXrayLine_t.fromValue(roiLine[roiIndex]);
			double l = line == null ? 0 : Xray.wavelength(roiNra[roiIndex], line);
			double cps = m.faradayIn ? 0 : m.beamCurrent * (20 + (conc != null && l > 0 && Xray.HC / l < m.accVol ? 3000 * conc : 0));
			return Xray.noisy(cps * periodMs / 1000.0, random);
		});
	}

	/** True while a rate-meter (bar graph) counting runs (tests). */
	public synchronized boolean isVideoCounting() {
		return videoJob != null && !videoJob.isDone();
	}

	public synchronized int StopVideoCounting() {
		if (videoJob != null && !videoJob.isDone() && videoJob.cancel(true))
			m.send(msg("BARGRAPH", "STOP")); // START/STOP carry no index (an indexed one would switch the client's bar graph)
		return 1;
	}

	private int video(String[] key, int periodMs, LongSupplier counts) {
		StopVideoCounting();
		m.send(msg("BARGRAPH", "START"));
		videoJob = m.job(() -> {
			while (true) {
				Thread.sleep(Math.max(20, periodMs));
				synchronized (this) {
					checkInterrupted();
					m.send(msg("BARGRAPH", "READ_COUNT", key[0], key[1], "COUNT", counts.getAsLong(), "TIME", periodMs));
				}
			}
		});
		return 1;
	}

	// ---------------------------------------------------------------- Pmonitoring

	public synchronized int XmasMonitoringAddDefault(MonitorableProperty p, Out<String> monitoringId) {
		String id = "MON" + (++monitorSeq);
		monitors.put(id, p);
		monitoringId.set(id);
		switch (p) {
		case MP_ACC_VOL: m.send(msg("COLUMN", "READ_ACC_VOL", "ACC_VOL", Float.toString(m.accVol))); break;
		case MP_BEAM_CURRENT: m.send(msg("COLUMN", "READ_CURRENT", "CURRENT", Float.toString(m.beamCurrent))); break;
		case MP_BEAM_ABS_CURRENT: absorbedChanged(); break;
		case MP_FARADAY_CUP: m.send(msg("COLUMN", "READ_FARADAY", "VALUE", m.faradayIn ? "ON" : "OFF")); break;
		case MP_STAGE: m.send(stagePositions(msg("STAGE", "READ_POSITION"))); break;
		case MP_SPECTRO:
			for (int i = 0; i < m.spectroCount; i++)
				m.send(msg("SPECTRO", "READ_POSITION", "INDEX", i + 1, "POSITION", m.spectroPos[i]));
		}
		return 1;
	}

	public synchronized int XmasMonitoringRemove(String monitoringId) {
		if (monitors.remove(monitoringId) == null)
			return refuse("No monitoring " + monitoringId);
		return 1;
	}

	// ---------------------------------------------------------------- Peds

	public synchronized int XmasEdsClearROI() {
		return XmasEdsSetROI(0, new int[0], new int[0], new float[0], new FloatArray(0), new FloatArray(0), new int[0]);
	}

	public synchronized int XmasEdsSetROI(int count, int[] nra, int[] line, float[] widthFactor, FloatArray lowE, FloatArray highE, int[] color) {
		int n = Math.max(0, Math.min(count, nra.length));
		roiNra = Arrays.copyOf(nra, n);
		roiLine = Arrays.copyOf(line, n);
		roiColor = Arrays.copyOf(color, n);
		roiWidth = Arrays.copyOf(widthFactor, n);
		roiLow = new float[n];
		roiHigh = new float[n];
		Map<String, String> msg = msg("EDS", "ROI_MODIFIED", "COUNT", n);
		for (int i = 0; i < n; i++) {
			roiLow[i] = lowE.get(i);
			roiHigh[i] = highE.get(i);
			msg.put("NRA_" + i, Integer.toString(nra[i]));
			msg.put("LINE_" + i, Integer.toString(line[i]));
		}
		m.send(msg);
		return 1;
	}

	public synchronized int XmasEdsGetROINumber(Out<Integer> count) {
		count.set(roiNra.length);
		return 1;
	}

	public synchronized int XmasEdsReadROI(int count, IntArray nra, IntArray line, FloatArray widthFactor, FloatArray lowE, FloatArray highE, IntArray color) {
		for (int i = 0; i < Math.min(count, roiNra.length); i++) {
			nra.set(i, roiNra[i]);
			line.set(i, roiLine[i]);
			widthFactor.set(i, roiWidth[i]);
			lowE.set(i, roiLow[i]);
			highE.set(i, roiHigh[i]);
			color.set(i, roiColor[i]);
		}
		return 1;
	}
}
