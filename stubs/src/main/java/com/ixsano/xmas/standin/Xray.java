// Stand-in microprobe (stands in for the instrument, not served by any registry): the plain X-ray model behind its
// counts. Element symbols, line wavelengths from Moseley's law, the crystal catalogue, Bragg positions in the
// position unit (sin theta x 1e5) and the counts of a simulated specimen.
package com.ixsano.xmas.standin;

import com.ixsano.xmas.xm_lib.XmasSpectroUnit_t;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

final class Xray {

	static final String[] SYMBOLS = ("- H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn Ga"
			+ " Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy Ho Er"
			+ " Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No Lr").split(" ");

	static final double RYDBERG = 1.0973731e-3; // 1/Å
	static final double HC = 12.39842; // keV·Å

	// per shell K, L, M: screening, 1/n1²-1/n2², lowest Z with that line, beta/alpha wavelength ratio
	private static final double[] SIGMA = { 1, 7.4, 22.4 }, FACTOR = { 0.75, 5.0 / 36, 7.0 / 144 }, BETA = { 0.9, 0.95, 0.96 };
	private static final int[] MIN_Z = { 3, 20, 56 };
	// relative intensity of KA, KB, LA, LB, MA, MB
	private static final double[] REL = { 1, 0.15, 1, 0.5, 1, 0.6 };

	static final class Crystal {
		final String name;
		final double twoD, k, sigma, efficiency;
		final int refZ, low, high;
		final XmasXrayLine_t refLine = XmasXrayLine_t.XM_XRAYLINE_KA;

		Crystal(String name, double twoD, double k, int refZ, int low, int high, double sigma, double efficiency) {
			this.name = name;
			this.twoD = twoD;
			this.k = k;
			this.refZ = refZ;
			this.low = low;
			this.high = high;
			this.sigma = sigma;
			this.efficiency = efficiency;
		}
	}

	// name, 2d (Å), K, reference element (its KA line), position limits, peak sigma (position units), efficiency
	static final Crystal[] CATALOGUE = { new Crystal("LIF", 4.0267, 5.8e-5, 26, 20000, 86000, 60, 1),
			new Crystal("LLIF", 4.0267, 5.8e-5, 29, 20000, 86000, 70, 3), new Crystal("PET", 8.742, 1.44e-4, 22, 21000, 85000, 80, 1.2),
			new Crystal("LPET", 8.742, 1.44e-4, 20, 21000, 85000, 90, 3.5), new Crystal("TAP", 25.75, 2.1e-4, 14, 22000, 84000, 120, 0.8),
			new Crystal("PC1", 60.0, 3.5e-4, 8, 24000, 83000, 250, 0.5) };

	// crystals mounted on spectro 1..5
	static final String[][] MOUNTS = { { "TAP", "PC1", "PET" }, { "LIF", "PET" }, { "LLIF", "LPET" }, { "TAP", "LIF" }, { "PC1", "PET", "LIF" } };

	static Crystal crystal(String name) {
		for (Crystal c : CATALOGUE)
			if (c.name.equals(name))
				return c;
		return null;
	}

	/** Atomic number of a symbol (any case), 0 if unknown. */
	static int z(String symbol) {
		for (int z = 1; z < SYMBOLS.length; z++)
			if (SYMBOLS[z].equalsIgnoreCase(symbol))
				return z;
		return 0;
	}

	/** The alpha line usually measured for an element. */
	static XmasXrayLine_t defaultLine(int z) {
		return z <= 32 ? XmasXrayLine_t.XM_XRAYLINE_KA : z <= 72 ? XmasXrayLine_t.XM_XRAYLINE_LA : XmasXrayLine_t.XM_XRAYLINE_MA;
	}

	/** Wavelength in Å of a line (Moseley's law; beta lines as a fixed fraction of alpha), 0 if the element has no such line. */
	static double wavelength(int z, XmasXrayLine_t line) {
		int shell = line.value / 2;
		if (z < MIN_Z[shell] || z >= SYMBOLS.length)
			return 0;
		double l = 1 / (RYDBERG * (z - SIGMA[shell]) * (z - SIGMA[shell]) * FACTOR[shell]);
		return line.value % 2 == 0 ? l : l * BETA[shell];
	}

	/** Bragg position (sin theta x 1e5) of a wavelength in order n on a crystal. */
	static int position(double lambda, int order, double twoD) {
		return (int) Math.round(order * lambda * 1e5 / twoD);
	}

	/** Unit conversion through sin theta: SIN/DEF/ARL sin theta x 1e5, WAVE Å x 1e5, NRJ eV, DIST µm (L = 2R sin theta). */
	static int convert(int value, XmasSpectroUnit_t from, XmasSpectroUnit_t to, double twoD, int order, int radiusMu) {
		double s;
		switch (from) {
		case XM_SPECTROUNIT_WAVE: s = order * value / 1e5 / twoD; break;
		case XM_SPECTROUNIT_NRJ: s = order * HC * 1000 / value / twoD; break;
		case XM_SPECTROUNIT_DIST: s = value / 2.0 / radiusMu; break;
		default: s = value / 1e5;
		}
		switch (to) {
		case XM_SPECTROUNIT_WAVE: return (int) Math.round(s * twoD / order * 1e5);
		case XM_SPECTROUNIT_NRJ: return (int) Math.round(order * HC * 1000 / (s * twoD));
		case XM_SPECTROUNIT_DIST: return (int) Math.round(s * 2 * radiusMu);
		default: return (int) Math.round(s * 1e5);
		}
	}

	/** Specimen as "Fe:0.2,Si:0.15" (mass fractions) -> atomic number -> fraction. */
	static Map<Integer, Double> specimen(String text) {
		Map<Integer, Double> m = new LinkedHashMap<Integer, Double>();
		for (String item : text.split(",")) {
			String[] p = item.trim().split(":");
			m.put(z(p[0]), Double.parseDouble(p[1]));
		}
		return m;
	}

	/** Counts per second at a position: background plus a Gaussian peak per line (orders 1, 2) below the beam energy. */
	static double cps(Map<Integer, Double> specimen, Crystal c, int pos, double kV, double nA) {
		double cps = 3 * c.efficiency * nA;
		for (Map.Entry<Integer, Double> e : specimen.entrySet())
			for (XmasXrayLine_t line : XmasXrayLine_t.values()) {
				double l = wavelength(e.getKey(), line);
				if (l == 0 || HC / l >= kV)
					continue;
				for (int n = 1; n <= 2; n++) {
					double d = (pos - n * l * 1e5 / c.twoD) / c.sigma;
					if (Math.abs(d) < 8)
						cps += e.getValue() * REL[line.value] * c.efficiency * 500 * nA / (n * n) * Math.exp(-d * d / 2);
				}
			}
		return cps;
	}

	/** A Poisson-like draw around a mean count. */
	static long noisy(double mean, Random random) {
		return Math.max(0, Math.round(mean + Math.sqrt(mean) * random.nextGaussian()));
	}
}
