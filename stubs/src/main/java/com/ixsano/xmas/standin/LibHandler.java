// Stand-in microprobe (stands in for the control server's xm_lib library, not served by any registry): the objects
// Pconfig (instrument configuration), Pxm_lib_api, Pxm_waveex and Psearch.
package com.ixsano.xmas.standin;

import static com.ixsano.xmas.standin.StandInMicroprobe.refuse;

import com.ixsano.xmas.xm_lib.AnalyticalConditions;
import com.ixsano.xmas.xm_lib.XmasEpmaType_t;
import com.ixsano.xmas.xm_lib.XmasSemType_t;
import com.ixsano.xmas.xm_lib.XmasSpectroUnit_t;
import com.ixsano.xmas.xm_lib.XmasStageUnit_t;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.Out;

import java.util.List;

public class LibHandler {

	static final int RADIUS_MU = 160000;

	private final StandInMicroprobe m;
	private boolean okToPeakSlit;

	LibHandler(StandInMicroprobe m) {
		this.m = m;
	}

	// ---------------------------------------------------------------- Pconfig

	public int XmasGetNbSpectros() {
		return m.spectroCount;
	}

	public int cmrXmasGetSpectroUnit(Out<XmasSpectroUnit_t> unit) {
		unit.set(m.spectroUnit);
		return 1;
	}

	public int cmrXmasGetEpmaType(Out<XmasEpmaType_t> type) {
		type.set(m.epmaType);
		return 1;
	}

	public int XmasGetSpectroXtal(int spNum, int xtalIndex, Out<String> name) throws CommoreExecutionException {
		String[] mounted = Xray.MOUNTS[m.index(spNum)];
		if (xtalIndex < 0 || xtalIndex >= mounted.length)
			return 0;
		name.set(mounted[xtalIndex]);
		return 1;
	}

	public int XmasGetNbStageAxes() {
		return m.axisCount;
	}

	public int XmasGetReadAccVolExist() {
		return m.columnControl ? 1 : 0;
	}

	public int XmasGetReadBeamCurrentExist() {
		return m.columnControl ? 1 : 0;
	}

	public int XmasGetWriteAccVolExist() {
		return m.columnControl ? 1 : 0;
	}

	public int XmasGetWriteBeamCurrentExist() {
		return m.columnControl ? 1 : 0;
	}

	public int XmasGetFaradayCupExist() {
		return m.faradayCup ? 1 : 0;
	}

	public int XmasGetBiasControlExist() {
		return m.biasControl ? 1 : 0;
	}

	public int cmrXmasGetStageDisplayedUnit(Out<XmasStageUnit_t> unit) {
		unit.set(m.stageUnit);
		return 1;
	}

	public int cmrXmasGetSemType(Out<XmasSemType_t> type) {
		type.set(m.semType);
		return 1;
	}

	public int XmasGetStageLimits(int axis, Out<Integer> low, Out<Integer> high) throws CommoreExecutionException {
		if (axis < 1 || axis > m.axisCount)
			throw new CommoreExecutionException("No stage axis " + axis);
		low.set(m.stageLimits[axis - 1][0]);
		high.set(m.stageLimits[axis - 1][1]);
		return 1;
	}

	public int XmasGetSpectroLimits(int spNum, Out<Integer> low, Out<Integer> high) throws CommoreExecutionException {
		Xray.Crystal c = m.crystal(spNum);
		low.set(c.low);
		high.set(c.high);
		return 1;
	}

	public int XmasXtal2dAndK(String xtal, Out<Double> twoD, Out<Double> k) {
		Xray.Crystal c = Xray.crystal(xtal);
		if (c == null)
			return refuse("Unknown crystal " + xtal);
		twoD.set(c.twoD);
		k.set(c.k);
		return 1;
	}

	public int XmasGetSpectroParams(int spNum, Out<Float> low, Out<Float> high, Out<Integer> radiusMu) throws CommoreExecutionException {
		Xray.Crystal c = m.crystal(spNum);
		low.set((float) c.low);
		high.set((float) c.high);
		radiusMu.set(RADIUS_MU);
		return 1;
	}

	public int XmasXtalListSize() {
		return Xray.CATALOGUE.length;
	}

	public int XmasXtalListItemK(int i, Out<String> name, Out<Double> twoD, Out<Double> k, Out<Integer> elt, Out<XmasXrayLine_t> line)
			throws CommoreExecutionException {
		if (i < 0 || i >= Xray.CATALOGUE.length)
			throw new CommoreExecutionException("No crystal " + i + " in the crystal list");
		Xray.Crystal c = Xray.CATALOGUE[i];
		name.set(c.name);
		twoD.set(c.twoD);
		k.set(c.k);
		elt.set(c.refZ);
		line.set(c.refLine);
		return 1;
	}

	public int XmasConvertSpectroUnit(int value, XmasSpectroUnit_t from, XmasSpectroUnit_t to, double twoD, double k, int order, int radiusMu) {
		if (twoD <= 0 || order < 1 || value == 0)
			return refuse("Cannot convert " + value + " from " + from + " to " + to);
		return Xray.convert(value, from, to, twoD, order, radiusMu);
	}

	// ---------------------------------------------------------------- Pxm_lib_api

	public int XmasComputePhaCoef(int spectroPos, float twoD, int radiusMu, float coef, Out<Integer> baseline, Out<Integer> window) {
		double kev = Xray.HC / (spectroPos / 1e5 * twoD); // first order
		baseline.set((int) Math.round(kev * 1000 * coef * 0.7));
		window.set((int) Math.round(kev * 1000 * coef * 0.6));
		return 1;
	}

	/** "Fe", "fe ka", "Si Ka 2", "Ba Lα" -> atomic number, line, order; 0 when not understood. */
	public int XmasElementLineOrd(String text, Out<Integer> nrAtom, Out<XmasXrayLine_t> line, Out<Integer> order) {
		String[] t = text.trim().split("\\s+");
		int z = Xray.z(t[0]);
		XmasXrayLine_t l = z == 0 ? null : Xray.defaultLine(z);
		int n = 1;
		try {
			if (t.length > 1)
				l = XmasXrayLine_t.valueOf("XM_XRAYLINE_" + t[1].replace("α", "a").replace("β", "b").toUpperCase());
			if (t.length > 2)
				n = Integer.parseInt(t[2]);
		} catch (IllegalArgumentException e) {
			return 0;
		}
		if (z == 0 || t.length > 3 || n < 1 || Xray.wavelength(z, l) == 0)
			return 0;
		nrAtom.set(z);
		line.set(l);
		order.set(n);
		return 1;
	}

	public int XmasGetOkToPeakSlit() {
		return okToPeakSlit ? 1 : 0;
	}

	public int XmasSetOkToPeakSlit(boolean ok) {
		okToPeakSlit = ok;
		return 1;
	}

	// ---------------------------------------------------------------- Pxm_waveex

	/** Wavelength (Å) of the line; the order is applied by XmasConvertSpectroUnit. */
	public int cmrXmasGetWaveLengthEx(int nrAtom, int xrayLine, int order, boolean bMuAa, Out<Float> wavelength) {
		XmasXrayLine_t line = XmasXrayLine_t.fromValue(xrayLine);
		double l = line == null ? 0 : Xray.wavelength(nrAtom, line);
		if (l == 0)
			return refuse("No line " + xrayLine + " for element " + nrAtom);
		wavelength.set((float) l);
		return 1;
	}

	// ---------------------------------------------------------------- Psearch

	/** Every alpha line of the element, first order, on every mounted crystal where it falls within the limits. */
	public int getAllAnalyticalConditions(int atomicNumber, Double accVolKv, List<Tuple> conditions) throws CommoreExecutionException {
		conditions.clear();
		for (XmasXrayLine_t line : new XmasXrayLine_t[] { XmasXrayLine_t.XM_XRAYLINE_KA, XmasXrayLine_t.XM_XRAYLINE_LA, XmasXrayLine_t.XM_XRAYLINE_MA }) {
			double l = Xray.wavelength(atomicNumber, line);
			if (l == 0 || (accVolKv != null && Xray.HC / l >= accVolKv))
				continue;
			for (int i = 0; i < m.spectroCount; i++)
				for (String xtal : Xray.MOUNTS[i]) {
					Xray.Crystal c = Xray.crystal(xtal);
					int pos = Xray.position(l, 1, c.twoD);
					if (pos >= c.low && pos <= c.high)
						conditions.add(new AnalyticalConditions(i + 1, xtal, line, pos).tuple());
				}
		}
		if (conditions.isEmpty())
			throw new CommoreExecutionException("no data");
		return 1;
	}
}
