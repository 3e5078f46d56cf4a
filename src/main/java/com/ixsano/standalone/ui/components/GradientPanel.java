package com.ixsano.standalone.ui.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * Graphical tool which provide and easy-to-use panel with a gradient background.
 * <p>
 * The gradient direction is hard-coded (vertical)
 */
public class GradientPanel extends JPanel {
	private static final long serialVersionUID = 4638641680722408043L;
	
	private final Color originColor;
	private final Color destinationColor;
	
	/**
	 * Constructs a new GradientPanel.
	 * @param originColor	The color used at the top of the panel.
	 * @param destinationColor	The color reached at three times the height of the panel.
	 */
	public GradientPanel(Color originColor, Color destinationColor) {
		this.originColor = originColor;
		this.destinationColor = destinationColor;
		// Non-opaque, so super.paint does not cover the gradient with the default background.
		setOpaque(false);
	}
	
	@Override
	public void paint(Graphics g) {
		// Paints on a copy, so the paint change and dispose do not affect the caller's Graphics.
		Graphics2D graphics2D = (Graphics2D) g.create();
		Paint previousPaint = graphics2D.getPaint();
		// The gradient spans three times the height, so only its first third shows. At height 100
		// the bottom edge is a third of the way to destinationColor.
		graphics2D.setPaint(new GradientPaint(0, 0, originColor, 0, getHeight()*3, destinationColor));
		graphics2D.fillRect(0, 0, getWidth(), getHeight());
		graphics2D.setPaint(previousPaint);
		super.paint(graphics2D);
		graphics2D.dispose();
	}
}
