package com.ixsano.standalone.ui.floating;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Panel joyously displaying an image. Each 100 milliseconds the image
 * switches between a normal and a big size, and seems to vibrate a few cycles.
 */
class ZoomImagePanel extends JPanel {

	private static final long serialVersionUID = -2974233521280999473L;

	public enum ImageSize {
		BIG {
			@Override
			public ImageBounds getBounds() {
				return bigBounds;
			}
		},
		NORMAL {
			@Override
			public ImageBounds getBounds() {
				return normalBounds;
			}
		};
		
		private static ImageBounds bigBounds;
		private static ImageBounds normalBounds;
		
		static {
			// The big bounds are 50 by 50 at x=-5, so they spill past the left of the 40 wide
			// panel. The normal bounds are 30 by 30 at (5, 10).
			bigBounds = new ImageBounds(-5, 0, 50, 50);
			normalBounds = new ImageBounds(5, 10, 30, 30);
		}
		
		public abstract ImageBounds getBounds();
	}
	
	/**
	 * The image to paint
	 */
	private final Image image;

	/**
	 * Height of the panel.
	 */
	private final int height;
	
	/**
	 * Size of the image, parameter of the size property.
	 */
	private ImageSize size = ImageSize.NORMAL;

	/**
	 * Defines the size of the image to display.
	 * A set of predefined sizes is available via enum {@link ImageSize} for this parameter.
	 * @param imageSize Size of the image to apply.
	 */
	public void setImageSize(ImageSize imageSize) {
		this.size = imageSize;
	}
	
	public ZoomImagePanel(Image image, int height) {
		this.image = image;
		this.height = height;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Paints the image
		g.drawImage(image, size.getBounds().getX(), size.getBounds().getY(), size.getBounds().getWidth(), size.getBounds().getHeight(), null);
	}

	@Override
	public Dimension getPreferredSize() {
		// Width is fixed at 40, and height comes from the constructor.
		return new Dimension(40, height);
	}
	
	@Override
	public Dimension getSize() {
		// This reports the preferred size whatever the real bounds are.
		return getPreferredSize();
	}
	
	/**
	 * Timer doing the image animator cycles of 100 milliseconds each.
	 */
	private final Timer imageAnimator = new Timer(100, new ActionListener() {

		private int count = 0;

		@Override
		public void actionPerformed(ActionEvent ev) {
			// A count of 7 is left from the previous run, so a restart begins again at 0.
			if(count == 7) {
				count = 0;
			}
			
			// Ticks 0 to 6 alternate normal and big sizes, so one run is 7 frames, about 700 ms,
			// ending on normal.
			if (count % 2 == 0) {
				setImageSize(ImageSize.NORMAL);
			}
			else {
				setImageSize(ImageSize.BIG);
			}
			repaint();
			// The timer stops on the seventh tick, when count goes from 6 to 7.
			if(count++ > 5) {
				imageAnimator.stop();
			}
		}
	});

	/**
	 * Starts the zooming of image. Cycles are of 100 milliseconds, the timer stops after a few cycles.
	 */
	public void startAnimation() {
		imageAnimator.start();
	}
}
