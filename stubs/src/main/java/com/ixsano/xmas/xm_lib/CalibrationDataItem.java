// Stand-in for the xm_lib data type CalibrationDataItem (not served by any registry): one image pixel to stage µm
// calibration point in a Tuple.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.tuple.Tuple;

public class CalibrationDataItem {

	private final Tuple tuple;

	public CalibrationDataItem() {
		this(new Tuple());
	}

	public CalibrationDataItem(Tuple tuple) {
		this.tuple = tuple;
	}

	public Tuple tuple() {
		return tuple;
	}

	public void setImagePosition(ImagePosition position) {
		tuple.set("IMAGE_POSITION", position);
	}

	public ImagePosition getImagePosition() {
		return (ImagePosition) tuple.get("IMAGE_POSITION");
	}

	public void setStagePosition(StagePosition position) {
		tuple.set("STAGE_POSITION", position);
	}

	public StagePosition getStagePosition() {
		return (StagePosition) tuple.get("STAGE_POSITION");
	}
}
