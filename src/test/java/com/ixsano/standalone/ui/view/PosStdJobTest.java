/*
 * Drives the stage-position (.pos) and standard (.std) dialogs of the main frame through
 * ProbeFixture, and also loads position files directly through PosObject. Each dialog test first
 * sets the file that ProbeFixture.probe returns as the user's choice. It then clicks the frame's
 * link on the event thread and waits for the titled dialog. Next it selects table rows with
 * synthetic mouse events and presses GO. Finally it polls probe.stage, probe.crystal and
 * probe.spectroPos until the instrument holds the row's values. ProbeFixture's frame and probe are
 * static, so each test closes its dialogs and the class clears the chosen file after the last
 * test.
 */
package com.ixsano.standalone.ui.view;

import static com.ixsano.standalone.ui.ProbeFixture.find;
import static com.ixsano.standalone.ui.ProbeFixture.onEdt;
import static com.ixsano.standalone.ui.ProbeFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.model.pos.FileObject.FILE_LOADING_RESULT;
import com.ixsano.standalone.ui.model.pos.PosObject;
import com.ixsano.standalone.ui.util.ErrorManager;
import com.ixsano.xmas.standin.StandInMicroprobe;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PosStdJobTest {

	/**
	 * A relative path, resolved against the JVM's working directory, so the tests must run from
	 * the directory that holds stubs/samples.
	 */
	private static final File SAMPLES = new File("stubs/samples");

	@BeforeClass
	public static void start() throws Exception {
		ProbeFixture.start();
	}

	/**
	 * Runs once after every test here and sets the file back to null, so later loads open the
	 * chooser again.
	 */
	@AfterClass
	public static void chooserAgain() {
		ProbeFixture.probe.setDbFile(null);
	}

	/**
	 * The file name is positions- followed by a generated part, so the one-point case can only
	 * match the dialog title's fixed prefix; deleteOnExit removes the file when the JVM ends.
	 */
	static File temp(String text) throws Exception {
		File f = File.createTempFile("positions-", ".pos");
		f.deleteOnExit();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/** Clicks the Move pane's link, the user choosing this file in the stand-in's chooser. */
	static JDialog open(String link, File file, String title) throws Exception {
		// Set before the click so the dialog's file request gets this file instead of waiting on a
		// chooser.
		ProbeFixture.probe.setDbFile(file);
		AbstractButton a = onEdt(() -> find(ProbeFixture.frame, AbstractButton.class, link));
		// Queued with invokeLater so the test thread is not held by the click itself and can go
		// straight on to poll for the dialog.
		EventQueue.invokeLater(a::doClick);
		return (JDialog) ProbeFixture.waitForWindow(title);
	}

	/** Presses and releases the mouse on a row. */
	static void clickRow(JTable table, int row) throws Exception {
		// Sends a press and then a release two pixels inside the row's first cell. Only the press
		// carries BUTTON1_DOWN_MASK, as in a real left click, so the table's own mouse handling
		// does the selecting.
		onEdt(() -> {
			Rectangle r = table.getCellRect(row, 0, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
						r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/**
	 * Walks the tree depth first in getComponents order and appends every descendant of the type
	 * to out, which it returns. The root itself is never tested.
	 */
	public static <C extends Component> List<C> all(Container root, Class<C> type, List<C> out) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				all((Container) c, type, out);
		}
		return out;
	}

	@Test
	public void posFileListsEveryPointAndGoMovesTheStageThere() throws Exception {
		StandInMicroprobe probe = ProbeFixture.probe;
		JDialog dialog = open("moveStage.posfile", new File(SAMPLES, "sample.pos"), "Stage Pos [sample.pos]");
		JTable table = find(dialog, JTable.class, null);
		AbstractButton go = find(dialog, AbstractButton.class, "Go");
		assertEquals(1 + 9 + 4 * 3, table.getRowCount());
		// Go stays disabled until a row is selected.
		assertFalse(go.isEnabled());
		clickRow(table, 3);
		// Confirms which point the click picked before Go; the wait below expects that point's X,
		// Y and Z of -1500, 1250 and 10.
		assertEquals("Traverse_A 3", table.getValueAt(3, 0));
		ProbeFixture.click(dialog, "Go");
		// Polled because the move runs as a command, apart from the test thread.
		waitFor(() -> probe.stage[0] == -1500 && probe.stage[1] == 1250 && probe.stage[2] == 10);
		ProbeFixture.click(dialog, "Close");
		// a one-point file has no label column: Go still sends X, Y and Z
		dialog = open("moveStage.posfile", temp("POINT P 2100 -1700 20\n"), "Stage Pos [positions-");
		table = find(dialog, JTable.class, null);
		assertEquals(3, table.getColumnCount());
		clickRow(table, 0);
		ProbeFixture.click(dialog, "Go");
		waitFor(() -> probe.stage[0] == 2100 && probe.stage[1] == -1700 && probe.stage[2] == 20);
		ProbeFixture.click(dialog, "Close");
	}

	/**
	 * The expected model shows the expansion. LINE L 0 0 1 10 -5 3 gives three points from (0, 0)
	 * stepping (10, -5) at Z 1, ending at (20, -10). GRID G 100 200 3 10 20 2 2 gives 2×2 points
	 * at Z 3. The second index adds 10 to X and the first adds 20 to Y, so [2;2] is (110, 220).
	 * The BEAM line adds nothing.
	 */
	@Test
	public void linesAndGridsAreExpandedAndBeamsSkipped() throws Exception {
		ProbeFixture.probe.setDbFile(temp("LINE L 0 0 1 10 -5 3\nBEAM B 1 1 1\nGRID G 100 200 3 10 20 2 2\n"));
		PosObject pos = new PosObject(ProbeFixture.microProbe());
		assertEquals(FILE_LOADING_RESULT.OK, pos.loadObject());
		assertEquals("[L 1 (0.0, 0.0, 1.0), L 2 (10.0, -5.0, 1.0), L 3 (20.0, -10.0, 1.0), G [1;1] (100.0, 200.0, 3.0), G [1;2] (110.0, 200.0, 3.0),"
				+ " G [2;1] (100.0, 220.0, 3.0), G [2;2] (110.0, 220.0, 3.0)]", pos.getModel().toString());
	}

	@Test
	public void cancelledEmptyAndUnreadableFiles() throws Exception {
		// no file set: the stand-in's chooser opens, the user cancels
		ProbeFixture.probe.setDbFile(null);
		// Run on its own thread because, with no file set, loadObject waits on the chooser; the
		// test thread stays free to find the chooser and cancel it.
		Future<FILE_LOADING_RESULT> cancelled = Executors.newSingleThreadExecutor().submit(() -> new PosObject(ProbeFixture.microProbe()).loadObject());
		// A one-element array so the lambda can store the chooser it finds.
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && (chooser[0] = find(w, JFileChooser.class, null)) != null)
					return true;
			return false;
		});
		onEdt(() -> {
			chooser[0].cancelSelection();
			return null;
		});
		assertEquals(FILE_LOADING_RESULT.USER_CANCELLED, cancelled.get());
		ProbeFixture.probe.setDbFile(temp("# no point\n"));
		assertEquals(FILE_LOADING_RESULT.EMPTY_FILE, new PosObject(ProbeFixture.microProbe()).loadObject());
		// An unreadable path is reported as SERVER_FAILURE, and the error text is kept in
		// ErrorManager for the check below.
		ProbeFixture.probe.setDbFile(new File("/nonexistent/positions.pos"));
		assertEquals(FILE_LOADING_RESULT.SERVER_FAILURE, new PosObject(ProbeFixture.microProbe()).loadObject());
		assertTrue(ErrorManager.getLastErrorFromServer(false).startsWith("Cannot read /nonexistent/positions.pos"));
	}

	@Test
	public void stdFileMovesTheStageAndSetsTheChosenSpectrometer() throws Exception {
		StandInMicroprobe probe = ProbeFixture.probe;
		JDialog dialog = open("moveSpectro.stdfile", new File(SAMPLES, "sample.std"), "Standard file [sample.std]");
		// In component-tree order the first table holds the standard's points and the second holds
		// the spectrometer settings.
		List<JTable> tables = all(dialog, JTable.class, new ArrayList<JTable>());
		List<AbstractButton> gos = new ArrayList<AbstractButton>();
		// GO buttons in tree order: the first moves the stage to the selected point, the second
		// sets the selected spectrometer row.
		for (AbstractButton b : all(dialog, AbstractButton.class, new ArrayList<AbstractButton>()))
			if ("GO".equals(b.getText()))
				gos.add(b);
		JTable spectros = tables.get(1);
		assertEquals(3, spectros.getRowCount()); // Fe, Si, Al; O is not measured by WDS
		clickRow(tables.get(0), 0);
		onEdt(() -> {
			gos.get(0).doClick();
			return null;
		});
		waitFor(() -> probe.stage[0] == 12000 && probe.stage[1] == -8000 && probe.stage[2] == 150);
		// a row the instrument is not set to yet
		int row = onEdt(() -> {
			for (int r = 0; r < 3; r++) {
				int sp = (Integer) spectros.getValueAt(r, 1) - 1;
				if (!spectros.getValueAt(r, 0).equals(probe.crystal[sp]) || !spectros.getValueAt(r, 2).equals(probe.spectroPos[sp]))
					return r;
			}
			return 0;
		});
		String xtal = (String) spectros.getValueAt(row, 0);
		int sp = (Integer) spectros.getValueAt(row, 1) - 1, position = (Integer) spectros.getValueAt(row, 2);
		// The second GO stays disabled until a spectrometer row is selected.
		assertFalse(gos.get(1).isEnabled());
		clickRow(spectros, row);
		onEdt(() -> {
			gos.get(1).doClick();
			return null;
		});
		waitFor(() -> xtal.equals(probe.crystal[sp]) && probe.spectroPos[sp] == position);
		// clicking the selected row again unselects it, and GO can no longer be pressed
		clickRow(spectros, row);
		assertEquals(-1, spectros.getSelectedRow());
		assertFalse(gos.get(1).isEnabled());
		ProbeFixture.click(dialog, "Close");
	}
}
