/*
 * Draws a wait indicator made of bars placed around the center of a fixed-size area. A 100 ms
 * Swing timer reveals the bars one more per tick, then hides them one more per tick, and
 * alternates between the two phases. The timer and paintComponent share the bar list, the counter
 * and the phase. The timer sets each bar's displayed flag and repaints, and painting fills only
 * the displayed bars. startAnimation shows the component and starts the timer; stopAnimation stops
 * it, hides every bar and resets the phase, so the next start begins empty.
 */
package com.ixsano.standalone.ui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

public class WaitCursor extends JComponent {
	private static final long serialVersionUID = 2503287068177034613L;

	private List<WaitCursorBar> waitCursorBarsList;
	private final int cursorsBarCount;
	private static final double pi2 = 2*Math.PI;
	private final Dimension cursorSize;

	private Color movingBarColor;
	private Color barColor;
	
	private enum DisplayOrder {
		Appearing,
		Disappearing
	}
	
	private DisplayOrder order = DisplayOrder.Appearing;
	/**
	 * Number of bars, from the start of the list, that the next tick sets. It runs from 1 up to
	 * the bar count.
	 */
	private int animatedBarsCounter = 1;
	
	public WaitCursor() {
		this(8, 2, 6, 20, 20, 5, Color.BLACK, Color.RED);
	}

	public WaitCursor(int cursorBarsCount, int cursorBarWidth, int cursorBarHeight, int globalCursorWidth, int globalCursorHeight, int gapFromCenter, Color movingBarColor, Color barColor) {
		cursorSize = new Dimension(globalCursorWidth,globalCursorHeight);
		cursorsBarCount = cursorBarsCount;
		this.movingBarColor = movingBarColor;
		this.barColor = barColor;
		setMinimumSize(cursorSize);
		setPreferredSize(cursorSize);
		
		waitCursorBarsList = new ArrayList<WaitCursorBar>(cursorsBarCount);
		
		// Each bar starts with its corner at the center. It is shifted left by half its width and
		// down by gapFromCenter, so it hangs centered below the middle. It is then rotated about
		// the center by its index times this angle. With the defaults, 8 bars give quarter-pi
		// steps, and the unrotated bar spans x 9 to 11 and y 15 to 21.
		double angle = pi2 / cursorsBarCount;

		Point2D center = new Point2D.Double(globalCursorWidth/2.0, globalCursorHeight/2.0);
		
		for (int i = 0 ; i < cursorsBarCount ; ++i)
			waitCursorBarsList.add(new WaitCursorBar(new Rectangle2D.Double(center.getX(), center.getY(), cursorBarWidth, cursorBarHeight)));

		for (WaitCursorBar waitCursorBar : waitCursorBarsList) {
			AffineTransform gapTranslation = AffineTransform.getTranslateInstance(-cursorBarWidth/2.0, gapFromCenter);
			AffineTransform circleRotation = AffineTransform.getRotateInstance(waitCursorBarsList.indexOf(waitCursorBar)*angle, center.getX(), center.getY());
			waitCursorBar.transform(gapTranslation);
			waitCursorBar.transform(circleRotation);
		}
		
		// This trick is used to put the first bars at the end of the list,
		// so the animation starts with the bars of the second half.
		List<WaitCursorBar> waitCursorsTemp = new ArrayList<WaitCursorBar>();
		// With 8 bars the new order is bars 4 to 7, then bars 0 to 3. The first bar to appear is
		// therefore the one turned half a circle, which sits above the center.
		for (int i = cursorBarsCount/2 ; i < cursorBarsCount ; ++i)
			waitCursorsTemp.add(waitCursorBarsList.get(i));
		
		for (int i = 0 ; i < cursorBarsCount/2 ; ++i)
			waitCursorsTemp.add(waitCursorBarsList.get(i));
		
		waitCursorBarsList = waitCursorsTemp;
		waitCursorsTemp = null;
	}	
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (isVisible()) {
			Graphics2D g2d = (Graphics2D) g;
			
			// The first displayed bar is painted with the moving bar color,
			// the others with the regular bar color.
			boolean first = true;
			
			for (WaitCursorBar waitCursorBar : waitCursorBarsList) {
				if (waitCursorBar.isDisplayed()) {
					// While bars appear, the first displayed bar is always list index 0. While
					// they disappear, the indexes below the counter are hidden, so the highlighted
					// bar moves forward.
					if (first) {
						g2d.setColor(movingBarColor);
						first = !first;
					} else {
						g2d.setColor(barColor);
					}
					
					g2d.fill(waitCursorBar);
				}
			}
		}
	}
	
	private final Timer animationTimer = new Timer(100, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {

			// After the tick that covers every bar, the counter resets and the phase flips. With 8
			// bars each phase takes 8 ticks, about 800 ms.
			if (animatedBarsCounter > waitCursorBarsList.size()) {
				animatedBarsCounter = 1;
				order = order == DisplayOrder.Appearing ? DisplayOrder.Disappearing : DisplayOrder.Appearing;
			}
			
			for (int i  = 0; i < animatedBarsCounter ; ++i)
				waitCursorBarsList.get(i).setDisplayed(order == DisplayOrder.Appearing);
			
			++animatedBarsCounter;
			repaint();
		}
	});
	
	public void startAnimation() {
		setVisible(true);
		
		animationTimer.start();
	}
	
	public void stopAnimation() {
		animationTimer.stop();
		
		for (WaitCursorBar waitCursorBar : waitCursorBarsList)
			waitCursorBar.setDisplayed(false);
		
		animatedBarsCounter = 1;
		order = DisplayOrder.Appearing;
		repaint();
		setVisible(false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Showing the component while the timer runs repaints it at once rather than waiting for
		// the next tick.
		if (visible && animationTimer.isRunning())
			repaint();
		super.setVisible(visible);
	}
	
	/**
	 * Reports the configured cursor size whatever bounds the layout has given the component.
	 */
	@Override
	public Dimension getSize() {
		return cursorSize;
	}
}
