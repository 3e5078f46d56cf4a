package com.ixsano.standalone.ui.stage;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.xmas.xm_lib.ImagePosition;
import com.ixsano.xmas.xm_lib.StagePosition;

import java.awt.Point;

/**
 * The stage coordinates (microns) of a point on the calibrated image imageId.
 */
public class StageLocationBean extends AbstractBean {

	/** Where the image is drawn in its panel (StageControlView's imageDecal). */
	private static final Point IMAGE_ORIGIN = new Point(20, 20);

	public static final Property<StageLocationBean> X = Property.createReadOnly(StageLocationBean.class, "x");
	public static final Property<StageLocationBean> Y = Property.createReadOnly(StageLocationBean.class, "y");

	private String imageId;
	private Float x;
	private Float y;

	public StageLocationBean(String imageId) {
		this.imageId = imageId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/** @param location the point in the image panel, the image starting at IMAGE_ORIGIN */
	public void setLocation(Point location) {
		ImagePosition imagePosition = new ImagePosition();
		imagePosition.setX(location.x - IMAGE_ORIGIN.x);
		imagePosition.setY(location.y - IMAGE_ORIGIN.y);
		StagePosition stagePosition = CalibrationUtil.getStagePos(imageId, imagePosition);
		x = (float) stagePosition.getX();
		y = (float) stagePosition.getY();
		firePropertyChanged(X);
		firePropertyChanged(Y);
	}

	/** Null until a point is set. */
	public Float getX() {
		return x;
	}

	public Float getY() {
		return y;
	}
}
