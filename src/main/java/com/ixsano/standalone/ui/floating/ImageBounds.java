/*
 * Holds an immutable integer rectangle (x, y, width and height) that a ZoomImagePanel can use to
 * describe where it draws an image.
 */
package com.ixsano.standalone.ui.floating;

/**
 * Integer bounds of an image drawn by {@link ZoomImagePanel}.
 */
class ImageBounds {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	ImageBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
