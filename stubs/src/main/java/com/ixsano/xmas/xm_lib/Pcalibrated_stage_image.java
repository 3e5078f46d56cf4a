// Stand-in for the xm_lib proxy Pcalibrated_stage_image (not served by any registry): each method forwards through its service.
package com.ixsano.xmas.xm_lib;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.Out;

import java.util.List;

public class Pcalibrated_stage_image {

	private final Pxm_lib_svc svc;

	public Pcalibrated_stage_image(Pxm_lib_svc svc) {
		this.svc = svc;
	}

	private int call(String method, Object... args) throws CommoreInternalException, CommoreExecutionException {
		return (Integer) svc.call("Pcalibrated_stage_image", method, args);
	}

	public int addImage(String label, ImageDimension dim, ImageData rgb, ImageDimension qlDim, ImageData qlRgb, Out<String> newId) throws CommoreInternalException, CommoreExecutionException {
		return call("addImage", label, dim, rgb, qlDim, qlRgb, newId);
	}

	public int setDefaultImage(String id) throws CommoreInternalException, CommoreExecutionException {
		return call("setDefaultImage", id);
	}

	public int getDefaultImage(Out<String> id) throws CommoreInternalException, CommoreExecutionException {
		return call("getDefaultImage", id);
	}

	public int getImageList(List<Tuple> images) throws CommoreInternalException, CommoreExecutionException {
		return call("getImageList", images);
	}

	public int getQuickLookImage(String id, ImageDimension dim, ImageData rgb) throws CommoreInternalException, CommoreExecutionException {
		return call("getQuickLookImage", id, dim, rgb);
	}

	public int getImage(String id, ImageDimension dim, ImageData rgb) throws CommoreInternalException, CommoreExecutionException {
		return call("getImage", id, dim, rgb);
	}

	public int getCalibrationData(String id, List<Tuple> items) throws CommoreInternalException, CommoreExecutionException {
		return call("getCalibrationData", id, items);
	}

	public int setCalibrationData(String id, List<Tuple> items) throws CommoreInternalException, CommoreExecutionException {
		return call("setCalibrationData", id, items);
	}

	public int removeImage(String id) throws CommoreInternalException, CommoreExecutionException {
		return call("removeImage", id);
	}

	public int getStagePos(String id, ImagePosition imagePosition, StagePosition stagePosition) throws CommoreInternalException, CommoreExecutionException {
		return call("getStagePos", id, imagePosition, stagePosition);
	}
}
