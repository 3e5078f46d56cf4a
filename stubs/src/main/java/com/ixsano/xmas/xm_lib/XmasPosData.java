// Stand-in for the xm_lib data type XmasPosData (not served by any registry): one POS item, a point, a line
// (nbPtsX points, step X/Y) or a grid (nbPtsX x nbPtsY), coordinates in µm.
package com.ixsano.xmas.xm_lib;

import java.io.Serializable;

public class XmasPosData implements Serializable {

	private XmasPosType_t type;
	private Integer x;
	private Integer y;
	private Integer z;
	private float stepX;
	private float stepY;
	private int nbPtsX;
	private int nbPtsY;

	public XmasPosType_t getType() {
		return type;
	}

	public void setType(XmasPosType_t type) {
		this.type = type;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getZ() {
		return z;
	}

	public void setZ(Integer z) {
		this.z = z;
	}

	public float getStepX() {
		return stepX;
	}

	public void setStepX(float stepX) {
		this.stepX = stepX;
	}

	public float getStepY() {
		return stepY;
	}

	public void setStepY(float stepY) {
		this.stepY = stepY;
	}

	public int getNbPtsX() {
		return nbPtsX;
	}

	public void setNbPtsX(int nbPtsX) {
		this.nbPtsX = nbPtsX;
	}

	public int getNbPtsY() {
		return nbPtsY;
	}

	public void setNbPtsY(int nbPtsY) {
		this.nbPtsY = nbPtsY;
	}
}
