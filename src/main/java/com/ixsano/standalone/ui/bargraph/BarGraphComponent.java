package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class BarGraphComponent extends JComponent {
	private static final long serialVersionUID = 2675587648723052996L;
	private final BarGraph barGraph;
	
	public BarGraphComponent(BarGraph barGraph) {
		this.barGraph = barGraph;
		// Listens to every BarGraph property, so any change triggers a full repaint.
		barGraph.addPropertyListener(BarGraph.class, new PropertyListener<BarGraph>() {
			@Override
			public void propertyChanged(PropertyEvent<BarGraph> event) {
				//the value has changed so we just have to repaint
				BarGraphComponent.this.repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Paints on a copy so the flip and the hints stay off the caller's Graphics; it is
		// disposed even if painting throws.
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			paintBar(g2d);
		}
		finally {
			g2d.dispose();
		}
	}
	
	private void paintBar(Graphics2D g2d) {
		float width = getWidth();
		float height = getHeight();
		float value = barGraph.getValue();
		float min = barGraph.getMin();
		float max = barGraph.getMax();
		//we get the ratio of the bar
		float ratio = (value - min) / (max - min);
		//set all the proportion of the barGraph (can be reviewed)
		Rectangle2D.Float shape = new Rectangle2D.Float((width / 2) - 15, 0, 30, height-20); 
		// The ratio is 0 at min and 1 at max. With height 120 the frame is 100 px tall, and a
		// mid-range value fills 50 px.
		Rectangle2D.Float rect = new Rectangle2D.Float((width / 2) - 15, 0, 30, ratio * (height-20)); 
		
		//we set the quality of the image
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		//to set the bargraph to the bottom (mirror rendering)
		g2d.translate(0, height-10);
		// After the flip, y grows upward from 10 px above the bottom edge, so the bar fills from
		// the bottom with a 10 px margin at each end.
		g2d.scale(1, -1);
		//the border
		g2d.setStroke(new BasicStroke(2));
		//the background
		g2d.setColor(Color.BLACK);
		g2d.fill(shape);
		//the gradient representing the value
		g2d.setColor(Color.GREEN);
		// The gradient spans the whole frame, blue at the bottom to red at the top.
		g2d.setPaint(new GradientPaint(
				0,
				0,
				Color.BLUE,
				0,
				height-20,
				Color.RED));
		g2d.fill(rect);
		//border
		g2d.setColor(Color.BLACK);
		g2d.draw(shape);
	}
	
	@Override
	public Dimension getPreferredSize() {
		if(isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		return new Dimension(80, 120);
	}
	
	@Override
	public Dimension getMinimumSize() {
		if(isMinimumSizeSet()) {
			return super.getMinimumSize();
		}
		return new Dimension(80, 120);
	}
}
