// Stand-in microprobe (stands in for the control server's file database, not served by any registry): the objects
// Pdb and PdbExtended. XmasDbOpen picks a POS or STD file with a file chooser on the stand-in's side (or takes the
// file set by StandInMicroprobe.setDbFile / -Dxmas.dbFile) and reads it in a plain text format of its own:
//   '#' starts a comment; tokens are separated by blanks; coordinates are integer µm.
//   POS: POINT label x y z | LINE label x y z stepX stepY nbPoints | GRID label x y z stepX stepY nbX nbY | BEAM label x y z
//   STD: NAME text | STAGE x y z (one line per point)
//        | ELT symbol massFraction WDS spectro crystal line peakPos bgMethod bgPar1 bgPar2 bgMode bgCount
//        | ELT symbol massFraction EDS|FIXED
//        (line KA..MB, bgMethod LINEAR|EXPONENTIAL, bgMode ABSOLUTE|RELATIVE; see stubs/samples/)
// A file that cannot be read fails the call with the reason; a cancelled chooser answers 0.
package com.ixsano.xmas.standin;

import com.ixsano.xmas.xm_lib.XmasBgMethod_t;
import com.ixsano.xmas.xm_lib.XmasBgMode_t;
import com.ixsano.xmas.xm_lib.XmasConcFlag_t;
import com.ixsano.xmas.xm_lib.XmasDbFlag;
import com.ixsano.xmas.xm_lib.XmasDbObject_t;
import com.ixsano.xmas.xm_lib.XmasPosData;
import com.ixsano.xmas.xm_lib.XmasPosType_t;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.util.Out;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DbFiles {

	static final class DbObject {
		XmasDbObject_t type;
		final List<String[]> items = new ArrayList<String[]>(), stage = new ArrayList<String[]>(), elements = new ArrayList<String[]>();
	}

	private final StandInMicroprobe m;
	private final Map<String, DbObject> objects = new ConcurrentHashMap<String, DbObject>();

	DbFiles(StandInMicroprobe m) {
		this.m = m;
	}

	// ---------------------------------------------------------------- PdbExtended

	public int XmasDbObjectNew(String key, XmasDbObject_t type, XmasDbFlag flag) {
		DbObject o = new DbObject();
		o.type = type;
		objects.put(key, o);
		return 1;
	}

	public int XmasDbOpen(String key, Out<String> fileName) throws Exception {
		DbObject o = get(key);
		File file = m.dbFile;
		String ext = o.type == XmasDbObject_t.XM_DBOBJECT_POS ? "pos" : "std";
		if (file == null && !GraphicsEnvironment.isHeadless()) {
			File[] chosen = new File[1];
			String dir = System.getProperty("xmas.dbDir", new File("stubs/samples").isDirectory() ? "stubs/samples" : ".");
			SwingUtilities.invokeAndWait(() -> {
				JFileChooser chooser = new JFileChooser(dir);
				chooser.setFileFilter(new FileNameExtensionFilter(ext.toUpperCase() + " files", ext));
				if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
					chosen[0] = chooser.getSelectedFile();
			});
			file = chosen[0];
		}
		if (file == null) {
			fileName.set("");
			return 0;
		}
		fileName.set(file.getName());
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new CommoreExecutionException("Cannot read " + file + ": " + e);
		}
		int n = 0;
		for (String line : lines) {
			n++;
			String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
			if (t[0].isEmpty() || t[0].equals("NAME"))
				continue;
			if (!check(ext, t))
				throw new CommoreExecutionException(file.getName() + " line " + n + ": not a " + ext.toUpperCase() + " line: " + line);
			(t[0].equals("STAGE") ? o.stage : t[0].equals("ELT") ? o.elements : o.items).add(t);
		}
		return 1;
	}

	/** A well-formed line of a POS or STD file. */
	private static boolean check(String ext, String[] t) {
		try {
			switch (ext + " " + t[0]) {
			case "pos POINT": case "pos BEAM": return t.length == 5 && ints(t, 2, 5);
			case "pos LINE": return t.length == 8 && ints(t, 2, 5) && ints(t, 7, 8) && Float.isFinite(Float.parseFloat(t[5]) + Float.parseFloat(t[6]));
			case "pos GRID": return t.length == 9 && ints(t, 2, 5) && ints(t, 7, 9) && Float.isFinite(Float.parseFloat(t[5]) + Float.parseFloat(t[6]));
			case "std STAGE": return t.length == 4 && ints(t, 1, 4);
			case "std ELT":
				Float.parseFloat(t[2]);
				if (Xray.z(t[1]) == 0)
					return false;
				if (!t[3].equals("WDS"))
					return t.length == 4 && XmasConcFlag_t.valueOf("XM_CONCFLAG_" + t[3]) != null;
				XmasXrayLine_t.valueOf("XM_XRAYLINE_" + t[6]);
				XmasBgMethod_t.valueOf("XM_BGMETHOD_" + t[8]);
				XmasBgMode_t.valueOf("XM_BGMODE_" + t[11]);
				return t.length == 13 && ints(t, 4, 5) && ints(t, 7, 8) && ints(t, 12, 13) && Float.isFinite(Float.parseFloat(t[9]) + Float.parseFloat(t[10]));
			default: return false;
			}
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean ints(String[] t, int from, int to) {
		for (int i = from; i < to; i++)
			Integer.parseInt(t[i]);
		return true;
	}

	public int XmasDbPosNbItems(String key) throws CommoreExecutionException {
		return get(key).items.size();
	}

	public int XmasDbPosItemIsBeam(String key, int idx, Out<Boolean> isBeam) throws CommoreExecutionException {
		isBeam.set(item(key, idx)[0].equals("BEAM"));
		return 1;
	}

	public int XmasDbPosItemByIndex(String key, int idx, XmasPosData data, Out<Integer> nbPts, Out<String> label) throws CommoreExecutionException {
		String[] t = item(key, idx);
		label.set(t[1]);
		data.setX(Integer.valueOf(t[2]));
		data.setY(Integer.valueOf(t[3]));
		data.setZ(Integer.valueOf(t[4]));
		data.setType(t[0].equals("LINE") ? XmasPosType_t.XM_POSTYPE_LINE : t[0].equals("GRID") ? XmasPosType_t.XM_POSTYPE_GRID : XmasPosType_t.XM_POSTYPE_POINT);
		if (t.length > 5) {
			data.setStepX(Float.parseFloat(t[5]));
			data.setStepY(Float.parseFloat(t[6]));
			data.setNbPtsX(Integer.parseInt(t[7]));
			data.setNbPtsY(t.length > 8 ? Integer.parseInt(t[8]) : 1);
		} else {
			data.setNbPtsX(1);
			data.setNbPtsY(1);
		}
		nbPts.set(data.getNbPtsX() * data.getNbPtsY());
		return 1;
	}

	public int XmasDbGetStagePos(String key, int ptNb, Out<Integer> x, Out<Integer> y, Out<Integer> z) throws CommoreExecutionException {
		List<String[]> stage = get(key).stage;
		if (ptNb < 0 || ptNb >= stage.size())
			throw new CommoreExecutionException("No stage point " + ptNb);
		x.set(Integer.valueOf(stage.get(ptNb)[1]));
		y.set(Integer.valueOf(stage.get(ptNb)[2]));
		z.set(Integer.valueOf(stage.get(ptNb)[3]));
		return 1;
	}

	public int XmasDbObjectDelete(String key) {
		objects.remove(key);
		return 1;
	}

	// ---------------------------------------------------------------- Pdb

	public int XmasDbNbElt(String key) throws CommoreExecutionException {
		return get(key).elements.size();
	}

	public int XmasDbEltGetConc(String key, int iel, boolean byIndex, Out<Float> conc, Out<XmasConcFlag_t> flag) throws CommoreExecutionException {
		String[] t = element(key, iel, byIndex);
		conc.set(Float.valueOf(t[2]));
		flag.set(XmasConcFlag_t.valueOf("XM_CONCFLAG_" + t[3]));
		return 1;
	}

	/** Length of the crystal name, 0 for an element not measured by WDS. */
	public int XmasDbEltGetSpAndXtal(String key, int iel, boolean byIndex, Out<Integer> spNum, Out<String> xtal) throws CommoreExecutionException {
		String[] t = element(key, iel, byIndex);
		if (t.length < 13)
			return 0;
		spNum.set(Integer.valueOf(t[4]));
		xtal.set(t[5]);
		return t[5].length();
	}

	public int XmasDbEltGetSpectroPositions(String key, int iel, boolean byIndex, Out<Integer> peakPos, Out<XmasXrayLine_t> line,
			Out<XmasBgMethod_t> method, Out<Float> par1, Out<Float> par2, Out<XmasBgMode_t> mode, Out<Integer> bgN) throws CommoreExecutionException {
		String[] t = element(key, iel, byIndex);
		if (t.length < 13)
			throw new CommoreExecutionException(t[1] + " is not measured by WDS");
		line.set(XmasXrayLine_t.valueOf("XM_XRAYLINE_" + t[6]));
		peakPos.set(Integer.valueOf(t[7]));
		method.set(XmasBgMethod_t.valueOf("XM_BGMETHOD_" + t[8]));
		par1.set(Float.valueOf(t[9]));
		par2.set(Float.valueOf(t[10]));
		mode.set(XmasBgMode_t.valueOf("XM_BGMODE_" + t[11]));
		bgN.set(Integer.valueOf(t[12]));
		return 1;
	}

	private DbObject get(String key) throws CommoreExecutionException {
		DbObject o = objects.get(key);
		if (o == null)
			throw new CommoreExecutionException("No DB object " + key);
		return o;
	}

	private String[] item(String key, int idx) throws CommoreExecutionException {
		List<String[]> items = get(key).items;
		if (idx < 0 || idx >= items.size())
			throw new CommoreExecutionException("No POS item " + idx);
		return items.get(idx);
	}

	/** By index, or by atomic number. */
	private String[] element(String key, int iel, boolean byIndex) throws CommoreExecutionException {
		List<String[]> elements = get(key).elements;
		for (int i = 0; i < elements.size(); i++)
			if (byIndex ? i == iel : Xray.z(elements.get(i)[1]) == iel)
				return elements.get(i);
		throw new CommoreExecutionException("No element " + iel);
	}
}
