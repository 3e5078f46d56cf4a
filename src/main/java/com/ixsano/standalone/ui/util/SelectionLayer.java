/*
 * Wraps a panel in a layer whose painter draws a rounded, translucent highlight around the
 * components registered for the selected spectrometer. addParticipant files components by
 * spectrometer index. On each paint, the painter reads the selected index from the MicroProbe, and
 * getColumnBounds unions the bounds of that index's showing components. A listener on the selected
 * index repaints the layer, so the frame moves when the selection changes.
 */
package com.ixsano.standalone.ui.util;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.layer.LayerComponent;
import com.ixsano.standalone.ui.layer.Painter;
import com.ixsano.standalone.ui.layer.PainterContext;
import com.ixsano.standalone.ui.model.MicroProbe;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wraps the spectrometers board and frames the column of the selected spectrometer,
 * around the components registered for that spectrometer.
 */
public class SelectionLayer extends LayerComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The fill is orange with alpha 40 so the wrapped components show through it; the outline is
	 * opaque.
	 */
	private static final Color FILL = new Color(255, 200, 0, 40);
	private static final Color LINE = new Color(255, 160, 0);

	private final Map<Integer, List<JComponent>> participants = new HashMap<Integer, List<JComponent>>();

	public SelectionLayer(JPanel view, final MicroProbe microProbe) {
		super(view, null);
		setOpaque(false);
		setPainter(new Painter() {
			public void paint(Graphics2D g2, PainterContext context) {
				// The highlight is drawn after context.paint(), so it lies over whatever that
				// paints.
				context.paint();
				Rectangle r = getColumnBounds(microProbe.getSelectedSpectroMeterIndex());
				if (r != null) {
					// The rectangle grows by 3 pixels on each side, so a 100x200 column at (10,
					// 20) is drawn as 106x206 at (7, 17), with 8-pixel corner arcs.
					r.grow(3, 3);
					g2.setColor(FILL);
					g2.fillRoundRect(r.x, r.y, r.width, r.height, 8, 8);
					g2.setColor(LINE);
					g2.drawRoundRect(r.x, r.y, r.width, r.height, 8, 8);
				}
			}
		});
		microProbe.addPropertyListener(MicroProbe.SELECTED_SPECTRO_METER_INDEX, new PropertyListener<MicroProbe>() {
			public void propertyChanged(PropertyEvent<MicroProbe> event) {
				repaint();
			}
		});
	}

	/**
	 * A component may be added under several indices or added twice; repeats do not change the
	 * union.
	 */
	public void addParticipant(int spectroIndex, JComponent component) {
		List<JComponent> list = participants.get(spectroIndex);
		if (list == null) {
			list = new ArrayList<JComponent>();
			participants.put(spectroIndex, list);
		}
		list.add(component);
	}

	/** Union of the visible participants' bounds of a spectrometer, in this layer's coordinates, or null. */
	private Rectangle getColumnBounds(int spectroIndex) {
		Rectangle bounds = null;
		List<JComponent> list = participants.get(spectroIndex);
		if (list != null) {
			for (JComponent c : list) {
				// Components that are not showing are skipped. If none is showing, the result is
				// null and no frame is drawn.
				if (c.isShowing()) {
					// getBounds is relative to the parent, so it is converted from the parent's
					// coordinates into this layer's coordinates.
					Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
					bounds = bounds == null ? r : bounds.union(r);
				}
			}
		}
		return bounds;
	}
}
