// Stand-in for the xm_lib data type ImagePosition (not served by any registry), in pixels.
package com.ixsano.xmas.xm_lib;

import java.io.Serializable;

public class ImagePosition implements Serializable {

	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
