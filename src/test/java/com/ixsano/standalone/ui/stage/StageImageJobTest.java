/*
 * Drives the calibration image wizard and the move-stage page with synthetic Swing events against
 * the image store of the fixture's probe. Images are added through the wizard's file dialog or
 * through CalibrationUtil, then calibrated with three fixed points. The tests check that the
 * stored points, the default image, the marker-to-stage conversion and the GO move all agree with
 * that calibration. Others check that list and wait-label updates happen on the event thread, and
 * that removing an image underneath the wizard shows an error dialog. The store is static and
 * shared, so each test removes the images it created once it is done with them.
 */
package com.ixsano.standalone.ui.stage;

import static com.ixsano.standalone.ui.ProbeFixture.click;
import static com.ixsano.standalone.ui.ProbeFixture.find;
import static com.ixsano.standalone.ui.ProbeFixture.onEdt;
import static com.ixsano.standalone.ui.ProbeFixture.waitFor;
import static com.ixsano.standalone.ui.ProbeFixture.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsano.standalone.ui.ProbeFixture;
import com.ixsano.standalone.ui.model.CalibrationDataModel;
import com.ixsano.standalone.ui.view.PosStdJobTest;
import com.ixsano.standalone.ui.view.wizard.StageWizard;
import com.ixsano.xmas.standin.ImageStore;
import com.ixsano.xmas.xm_lib.CalibrationDataItem;
import com.ixsano.xmas.xm_lib.ImagePosition;
import com.ixsano.xmas.xm_lib.StagePosition;

import fr.cantor.commore.tuple.Tuple;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageImageJobTest {

	/** Calibration used throughout: image pixel -> stage µm = (1000 + 10 (x - 100), 1000 + 10 (y - 100)). */
	private static final int[][] POINTS = { { 100, 100, 1000, 1000 }, { 500, 100, 5000, 1000 }, { 100, 300, 1000, 3000 } };

	/**
	 * Set once in start and inspected directly by the tests: images, defaultId and the stored
	 * calibration data.
	 */
	private static ImageStore store;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // an AWT file dialog the test can fill in
		ProbeFixture.start();
		store = ProbeFixture.probe.getImages();
	}

	/**
	 * A 600 × 400 solid image, large enough to contain every calibration point and the pixel (300,
	 * 200) used by the move test.
	 */
	static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 600, 400);
		return image;
	}

	/** Runs the action and returns the id of the image it added at the stand-in. */
	static String added(Callable<?> action) throws Exception {
		// Keys are copied before the action, so the difference afterwards contains only ids the
		// action added. If it added several, any one of them is returned.
		Set<String> before = new HashSet<String>(store.images.keySet());
		action.call();
		waitFor(() -> store.images.size() > before.size());
		Set<String> ids = new HashSet<String>(store.images.keySet());
		ids.removeAll(before);
		return ids.iterator().next();
	}

	/**
	 * Adds an image, sets the three POINTS pairs on a fresh CalibrationDataModel, and requires
	 * calibrate to succeed, so the returned id is calibrated in the store.
	 */
	static String calibrated(Color color) throws Exception {
		String id = added(() -> {
			CalibrationUtil.addImage(image(color), "test image");
			return null;
		});
		CalibrationDataModel model = new CalibrationDataModel();
		model.setImageId(id);
		for (int i = 0; i < 3; i++) {
			ImagePosition ip = new ImagePosition();
			ip.setX(POINTS[i][0]);
			ip.setY(POINTS[i][1]);
			StagePosition sp = new StagePosition();
			sp.setX(POINTS[i][2]);
			sp.setY(POINTS[i][3]);
			model.setPoint(i, ip, sp);
		}
		assertTrue(model.calibrate());
		return id;
	}

	/**
	 * The menu item is clicked later and not inside onEdt, so the test thread does not wait on a
	 * dialog that may block until it is closed. The page is then found by its title.
	 */
	static JDialog openFromMenu(String link, String page) throws Exception {
		AbstractButton a = onEdt(() -> find(ProbeFixture.frame, AbstractButton.class, link));
		EventQueue.invokeLater(a::doClick);
		return (JDialog) waitForWindow(page);
	}

	/** "Add ...", the file typed in the file dialog, OK. */
	static String add(JDialog wizard, Color color) throws Exception {
		// The image is written to a temporary PNG, which the file dialog is then given by path.
		File file = File.createTempFile("image-", ".png");
		file.deleteOnExit();
		ImageIO.write(image(color), "png", file);
		JList list = find(wizard, JList.class, null);
		// Add is clicked later because its file dialog is modal. The open dialog is found by
		// polling all windows, then its file is set and its AWT OK button gets an ActionEvent
		// dispatched directly.
		String id = added(() -> {
			AbstractButton add = find(wizard, AbstractButton.class, "Add ...");
			EventQueue.invokeLater(add::doClick);
			FileDialog[] dialog = new FileDialog[1];
			waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof FileDialog && w.isShowing())
						dialog[0] = (FileDialog) w;
				return dialog[0] != null;
			});
			return onEdt(() -> {
				dialog[0].setFile(file.getPath());
				for (Button b : PosStdJobTest.all(dialog[0], Button.class, new ArrayList<Button>()))
					if ("OK".equals(b.getLabel()))
						b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				return null;
			});
		});
		// Adding is only complete once the new id is in the wizard's list with its thumbnail
		// loaded; callers then select it by its cell.
		waitFor(() -> index(list, id) >= 0 && ((ChoosePosImageView.ImageModel) list.getModel().getElementAt(index(list, id))).getQuicklookImage() != null);
		return id;
	}

	/**
	 * Linear search of the list model by image id; -1 when absent.
	 */
	static int index(JList list, String id) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (((ChoosePosImageView.ImageModel) list.getModel().getElementAt(i)).getId().equals(id))
				return i;
		return -1;
	}

	/** Presses then releases the left button at p, after dragging to drag if given. */
	static void mouse(Component c, Point p, Point drag) throws Exception {
		// Events are dispatched on the event thread in component coordinates. The release comes at
		// the drag point when one is given, otherwise at the press point, so a null drag is a
		// plain click.
		onEdt(() -> {
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			Point to = drag == null ? p : drag;
			if (drag != null)
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, to.x, to.y, 1, false, MouseEvent.BUTTON1));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	static void select(JList list, String id) throws Exception {
		// Clicks 10 pixels inside the cell, so callers must first wait until the id is in the
		// list.
		Rectangle r = onEdt(() -> list.getCellBounds(index(list, id), index(list, id)));
		mouse(list, new Point(r.x + 10, r.y + 10), null);
	}

	/** Drags the marker so that its centre ends at the image pixel (x, y); the image is drawn at (20, 20). */
	static void dragTo(LocationComponent marker, int x, int y) throws Exception {
		Point at = onEdt(marker::getLocation);
		// Worked case: a marker at x = 280 with width 40, dragged to image x 300, gets a drag
		// offset of 300 + 20 - 280 - 20 = 20. It moves to 300, whose centre 320 is pixel 300 plus
		// the image origin 20.
		mouse(marker, new Point(0, 0), new Point(x + 20 - at.x - marker.getWidth() / 2, y + 20 - at.y - marker.getHeight() / 2));
	}

	static void waitForImage(JDialog wizard) throws Exception {
		// The loading label must be looked up while it is still in the dialog. Its disappearance
		// marks the end of the image load.
		JLabel wait = find(wizard, JLabel.class, "...Please wait while image is loading...");
		waitFor(() -> !wait.isShowing());
	}

	@Test
	public void wizardAddsRemovesMakesDefaultAndCalibratesAnImage() throws Exception {
		JDialog wizard = openFromMenu("Calibration Image", "Manage calibration images");
		String a = add(wizard, Color.RED), b = add(wizard, Color.BLUE);
		JList list = find(wizard, JList.class, null);
		select(list, b);
		click(wizard, "Remove");
		// Removal must reach both the store and the wizard's list before b counts as gone.
		waitFor(() -> !store.images.containsKey(b) && index(list, b) < 0);
		select(list, a);
		click(wizard, "Use as default");
		// Making an image the default is checked directly against the store's defaultId.
		assertEquals(a, store.defaultId);
		click(wizard, "Choose");
		waitForWindow("Calibrate image");
		waitForImage(wizard);
		// each point: the marker placed on the image, Set, then its stage coordinates typed in
		DragableLocationComponent marker = find(wizard, DragableLocationComponent.class, null);
		// For each point the marker is placed on the image pixel, and Set records that pixel as
		// the point's image position.
		for (int[] p : POINTS) {
			dragTo(marker, p[0], p[1]);
			click(wizard, "Set");
		}
		List<CoordinateComponent> coordinates = PosStdJobTest.all(wizard, CoordinateComponent.class, new ArrayList<CoordinateComponent>());
		onEdt(() -> {
			// The stage coordinates of point i are typed into the CoordinateComponent at index 2i
			// + 1: its first text field takes x, its second y.
			for (int i = 0; i < 3; i++)
				for (int k = 0; k < 2; k++)
					PosStdJobTest.all(coordinates.get(2 * i + 1), JTextField.class, new ArrayList<JTextField>()).get(k).setText("" + POINTS[i][2 + k]);
			return null;
		});
		click(wizard, "Calibrate");
		waitForWindow("Move stage");
		List<Tuple> stored = new ArrayList<Tuple>();
		// The stored items come back in point order and must hold exactly the image and stage
		// values of POINTS.
		store.getCalibrationData(a, stored);
		for (int i = 0; i < 3; i++) {
			CalibrationDataItem item = new CalibrationDataItem(stored.get(i));
			assertEquals(POINTS[i][0] + " " + POINTS[i][1] + " " + POINTS[i][2] + " " + POINTS[i][3], item.getImagePosition().getX() + " "
					+ item.getImagePosition().getY() + " " + item.getStagePosition().getX() + " " + item.getStagePosition().getY());
		}
		// calibrating again an image another client has removed meanwhile: the error shows, the page stays
		click(wizard, "Manage");
		waitForWindow("Manage calibration images");
		// Waits until the list shows a as calibrated before selecting it again.
		waitFor(() -> index(list, a) >= 0 && ((ChoosePosImageView.ImageModel) list.getModel().getElementAt(index(list, a))).isCalibrated());
		select(list, a);
		click(wizard, "Calibrate again");
		waitForWindow("Calibrate image");
		waitForImage(wizard);
		store.removeImage(a);
		AbstractButton calibrate = find(wizard, AbstractButton.class, "Calibrate");
		// Clicked later because the failure dialog is modal and would block the event thread.
		EventQueue.invokeLater(calibrate::doClick);
		Window error = waitForWindow("Calibration failed");
		onEdt(() -> {
			error.dispose();
			return null;
		});
		// After the error the wizard must stay on the calibration page rather than move on.
		waitFor(() -> wizard.isShowing() && "Calibrate image".equals(wizard.getTitle()));
		click(wizard, "Close");
	}

	@Test
	public void usingAnImageShowsTheDefaultImageAndGoMovesToThePointedCoordinates() throws Exception {
		// a is calibrated and b is not, so the two default cases below lead to different pages.
		String a = calibrated(Color.RED), b = added(() -> {
			CalibrationUtil.addImage(image(Color.BLUE), "test image");
			return null;
		});
		// default image not calibrated: the calibration page loads it; the user closes the wizard there
		CalibrationUtil.setDefaultImage(b);
		JDialog wizard = openFromMenu("moveStage.image", "Calibrate image");
		waitForImage(wizard);
		click(wizard, "Close");
		// calibrated default image: the move page shows that image, not the one loaded last
		CalibrationUtil.setDefaultImage(a);
		openFromMenu("moveStage.image", "Move stage");
		// The panel is looked up in the dialog opened first, which the test expects to host the
		// move page as well.
		BackgroundImagePanel panel = find(wizard, BackgroundImagePanel.class, null);
		// Paints the panel into an offscreen image. Pixel (22, 22) lies 2 pixels inside an image
		// drawn at (20, 20), and the mask drops the alpha byte, so red there means the red default
		// image a is the one shown.
		waitFor(() -> {
			BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			panel.paint(shot.getGraphics());
			return (shot.getRGB(22, 22) & 0xffffff) == 0xff0000;
		});
		Thread.sleep(300); // the page sets the marker's bounds right after the image
		// the marker dragged to the pixel (300, 200), GO
		DragableStageLocationComponent marker = find(wizard, DragableStageLocationComponent.class, null);
		// Pixel (300, 200) maps to stage (1000 + 10 × 200, 1000 + 10 × 100) = (3000, 2000), which
		// the probe's stage must reach after GO.
		dragTo(marker, 300, 200);
		click(wizard, "GO");
		waitFor(() -> ProbeFixture.probe.stage[0] == 3000 && ProbeFixture.probe.stage[1] == 2000);
		click(wizard, "Close");
		store.removeImage(a);
		store.removeImage(b);
	}

	@Test
	public void panelPointsGiveTheCalibratedStageCoordinates() throws Exception {
		String id = calibrated(Color.GREEN);
		StageLocationBean bean = new StageLocationBean(id);
		// Bean locations are panel points, so the image origin 20 is added. Image (350, 250) maps
		// to (1000 + 10 × 250, 1000 + 10 × 150) = (3500, 2500).
		bean.setLocation(new Point(20 + 100, 20 + 100));
		assertEquals("1000.0 1000.0", bean.getX() + " " + bean.getY());
		bean.setLocation(new Point(20 + 350, 20 + 250));
		assertEquals("3500.0 2500.0", bean.getX() + " " + bean.getY());
		store.removeImage(id);
	}

	/** Keeps the stand-in's image store busy for a second, as a slow server does; returns once it is held. */
	static void holdStore() throws Exception {
		// The latch is counted down once the new thread holds the store's monitor, so holdStore
		// returns only while the store is held. The monitor is released after one second.
		CountDownLatch held = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (store) {
				held.countDown();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		held.await();
	}

	/** Opens the manage page and selects the image once its thumbnail is loaded. */
	static JDialog selectInWizard(String id) throws Exception {
		JDialog wizard = openFromMenu("Calibration Image", "Manage calibration images");
		JList list = find(wizard, JList.class, null);
		// Selecting is only meaningful once the image's thumbnail has loaded.
		waitFor(() -> index(list, id) >= 0 && ((ChoosePosImageView.ImageModel) list.getModel().getElementAt(index(list, id))).getQuicklookImage() != null);
		select(list, id);
		Thread.sleep(300); // the page's loader ends
		return wizard;
	}

	@Test
	public void calibrationDataModelReadsTheStoredPointsBack() throws Exception {
		String id = calibrated(Color.GREEN);
		CalibrationDataModel model = new CalibrationDataModel();
		model.setImageId(id);
		// Reading back needs the image id set first; all three points must be found, so the model
		// reports itself full.
		assertTrue(model.getCalibrationData());
		assertTrue(model.isFull());
		store.removeImage(id);
	}

	@Test
	public void managePageUpdatesItsListOnTheEventThreadWhenShownAgainWhileLoading() throws Exception {
		String a = calibrated(Color.RED);
		JDialog wizard = openFromMenu("Calibration Image", "Manage calibration images");
		JList list = find(wizard, JList.class, null);
		List<String> offEdt = new ArrayList<String>();
		// The listener records the name of any thread other than the event thread that changes the
		// list model. show is called twice in a row, so the page reloads while its first load is
		// still running.
		onEdt(() -> {
			list.getModel().addListDataListener(new ListDataListener() {
				void check(ListDataEvent e) {
					if (!EventQueue.isDispatchThread())
						offEdt.add(Thread.currentThread().getName());
				}
				public void intervalAdded(ListDataEvent e) {
					check(e);
				}
				public void intervalRemoved(ListDataEvent e) {
					check(e);
				}
				public void contentsChanged(ListDataEvent e) {
					check(e);
				}
			});
			StageWizard.createInstance(null, null, null).show(StageWizard.WizardPageName.IMAGE_CHOOSE);
			StageWizard.createInstance(null, null, null).show(StageWizard.WizardPageName.IMAGE_CHOOSE);
			return null;
		});
		waitFor(() -> index(list, a) >= 0 && ((ChoosePosImageView.ImageModel) list.getModel().getElementAt(index(list, a))).isCalibrated());
		Thread.sleep(300);
		// Any list event raised off the event thread would have left a thread name here.
		assertEquals("[]", offEdt.toString());
		click(wizard, "Close");
		store.removeImage(a);
	}

	@Test
	public void calibrationPageShowsTheImageFromTheEventThreadAndTellsWhenItCannotBeLoaded() throws Exception {
		String a = added(() -> {
			CalibrationUtil.addImage(image(Color.BLUE), "test image");
			return null;
		});
		JDialog wizard = selectInWizard(a);
		List<String> offEdt = new ArrayList<String>();
		// Holding the store delays the image load, so the wait label is shown and then hidden
		// while the hierarchy listener is attached.
		holdStore();
		JLabel wait = onEdt(() -> {
			find(wizard, AbstractButton.class, "Choose").doClick();
			JLabel label = find(wizard, JLabel.class, "...Please wait while image is loading...");
			// Records a showing change of the wait label that happens off the event thread.
			label.addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !EventQueue.isDispatchThread())
					offEdt.add(Thread.currentThread().getName());
			});
			return label;
		});
		waitForImage(wizard);
		assertEquals("[]", offEdt.toString());
		// the image removed by another client before it is loaded again: the failure shows, the wait panel goes
		click(wizard, "Manage");
		JList list = find(wizard, JList.class, null);
		waitFor(() -> index(list, a) >= 0);
		select(list, a);
		// The image is removed only after it is selected, so Choose tries to load an image the
		// store no longer has.
		store.removeImage(a);
		click(wizard, "Choose");
		Window error = waitForWindow("Image loading failed");
		onEdt(() -> {
			error.dispose();
			return null;
		});
		// After the failure the wait label must be hidden too, not left showing.
		assertFalse(onEdt(wait::isShowing));
		click(wizard, "Close");
	}

	@Test
	public void moveStageMarkerCanBeDraggedBeforeTheImageIsLoaded() throws Exception {
		// the marker as the move page first shows it, its loader not having given the image's bounds yet
		DragableStageLocationComponent marker = new DragableStageLocationComponent(new LocationBean(), new StageLocationBean(null));
		int x = onEdt(() -> {
			BackgroundImagePanel panel = new BackgroundImagePanel(new Point(20, 20));
			panel.add(marker);
			panel.setSize(600, 400);
			// The marker starts at x 280 in a panel whose image origin is (20, 20).
			marker.setBounds(280, 180, 40, 40);
			marker.dispatchEvent(new MouseEvent(marker, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false, MouseEvent.BUTTON1));
			marker.dispatchEvent(new MouseEvent(marker, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 50, 50, 1, false, MouseEvent.BUTTON1));
			return marker.m_location.getX();
		});
		// The 50 pixel drag still moves the location although no image is loaded: 280 + 50 + 20 =
		// 350.
		assertEquals(280 + 50 + 20, x);
	}
}
