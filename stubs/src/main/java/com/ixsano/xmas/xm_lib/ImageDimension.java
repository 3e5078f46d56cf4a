// Stand-in for the xm_lib data type ImageDimension (not served by any registry).
package com.ixsano.xmas.xm_lib;

import java.io.Serializable;

public class ImageDimension implements Serializable {

	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
