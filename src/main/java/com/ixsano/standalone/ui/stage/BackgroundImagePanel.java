package com.ixsano.standalone.ui.stage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JPanel;

public class BackgroundImagePanel extends JPanel {

    private static final long serialVersionUID = 8132933883393080409L;

    private Image image = null;
    private final Point imageMargin;
    private Dimension imageSize;

    /**
     * paint compares by identity, so only the no-argument constructor skips the red frame. Passing
     * a new Point(0, 0) still draws it.
     */
    final private static Point DEFAULT_ORIGIN_POINT = new Point(0, 0);

    public BackgroundImagePanel() {

        this(DEFAULT_ORIGIN_POINT);
    }

    public BackgroundImagePanel(final Point imageMargin) {

        this.imageMargin = imageMargin;
        setOpaque(false); // let us see the lower panels
    }

    public void setImage(final Image image) {

        this.image = image;
        if (image != null) {
            // The size is read once when the image is set. getWidth(null) and getHeight(null)
            // return -1 while the image is not yet loaded.
            imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
        }

        //This is used to draw the image each time it is changed.
        //Panel repaint() method calls paintComponent and paint()
        repaint();
    }

    @Override
    public void paint(Graphics graphics) {

        if (image != null) {

            // mark the image's limits in red
            if (imageMargin != DEFAULT_ORIGIN_POINT) {
                graphics.setColor(Color.RED);
                // The frame sits one pixel outside the image. For margin (10,10) and a 100x50
                // image it spans x 9..110 and y 9..60.
                graphics.drawRect(imageMargin.x - 1, imageMargin.y - 1, imageSize.width + 1, imageSize.height + 1);
            }
            graphics.drawImage(image, imageMargin.x, imageMargin.y, imageSize.width, imageSize.height, this);
        }

        // Painted after the image so child components appear on top of it. The panel is not
        // opaque.
        super.paint(graphics);
    }
}
