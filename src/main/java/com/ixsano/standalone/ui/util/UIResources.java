package com.ixsano.standalone.ui.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shared images and borders of the UI.
 */
public final class UIResources {

	private static final Log log = LogFactory.getLog(UIResources.class);

	private static BufferedImage invalidIcon;

	private UIResources() {
	}

	/** The mark drawn beside an invalid input, from /img/validation-error.png (an empty 16x16 image if absent). */
	public static synchronized BufferedImage getInvalidIcon() {
		if (invalidIcon == null) {
			try {
				invalidIcon = ImageIO.read(UIResources.class.getResource("/img/validation-error.png"));
			} catch (IOException | IllegalArgumentException e) {
				log.error("Cannot load /img/validation-error.png", e);
			}
			if (invalidIcon == null) {
				invalidIcon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}
		}
		return invalidIcon;
	}

	/** A plain gray frame of the given thickness. */
	public static Border getBorder(int thickness) {
		return BorderFactory.createLineBorder(Color.GRAY, thickness);
	}
}
