// Stand-in microprobe (stands in for the control server's calibrated stage image store, not served by any registry):
// the object Pcalibrated_stage_image. Images, quick-looks and calibration points are kept in memory only.
package com.ixsano.xmas.standin;

import com.ixsano.xmas.xm_lib.CalibrationDataItem;
import com.ixsano.xmas.xm_lib.ImageData;
import com.ixsano.xmas.xm_lib.ImageDescription;
import com.ixsano.xmas.xm_lib.ImageDimension;
import com.ixsano.xmas.xm_lib.ImagePosition;
import com.ixsano.xmas.xm_lib.StagePosition;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.Out;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageStore {

	static final class Image {
		String label;
		ImageDimension dim, qlDim;
		ImageData rgb, qlRgb;
		List<Tuple> calibration = new ArrayList<Tuple>();
	}

	public final Map<String, Image> images = new LinkedHashMap<String, Image>();
	public String defaultId = "";
	private int seq;

	public synchronized int addImage(String label, ImageDimension dim, ImageData rgb, ImageDimension qlDim, ImageData qlRgb, Out<String> newId) {
		Image image = new Image();
		image.label = label;
		image.dim = dim;
		image.rgb = rgb;
		image.qlDim = qlDim;
		image.qlRgb = qlRgb;
		String id = "IMG" + (++seq);
		images.put(id, image);
		newId.set(id);
		return 1;
	}

	public synchronized int setDefaultImage(String id) throws CommoreExecutionException {
		if (id != null && !id.trim().isEmpty())
			image(id);
		defaultId = id == null ? "" : id.trim();
		return 1;
	}

	public synchronized int getDefaultImage(Out<String> id) {
		id.set(defaultId);
		return 1;
	}

	public synchronized int getImageList(List<Tuple> out) {
		out.clear();
		for (Map.Entry<String, Image> e : images.entrySet())
			out.add(new ImageDescription(e.getKey(), e.getValue().label).tuple());
		return 1;
	}

	public synchronized int getQuickLookImage(String id, ImageDimension dim, ImageData rgb) throws CommoreExecutionException {
		Image image = image(id);
		copy(image.qlDim, image.qlRgb, dim, rgb);
		return 1;
	}

	public synchronized int getImage(String id, ImageDimension dim, ImageData rgb) throws CommoreExecutionException {
		Image image = image(id);
		copy(image.dim, image.rgb, dim, rgb);
		return 1;
	}

	private static void copy(ImageDimension fromDim, ImageData fromRgb, ImageDimension dim, ImageData rgb) {
		dim.setWidth(fromDim.getWidth());
		dim.setHeight(fromDim.getHeight());
		rgb.setRgbData(fromRgb.getRgbData());
	}

	public synchronized int getCalibrationData(String id, List<Tuple> out) throws CommoreExecutionException {
		out.clear();
		out.addAll(image(id).calibration);
		return 1;
	}

	public synchronized int setCalibrationData(String id, List<Tuple> items) throws CommoreExecutionException {
		if (items.isEmpty() || items.size() > 3)
			throw new CommoreExecutionException("A calibration needs 1 to 3 points, not " + items.size());
		image(id).calibration = new ArrayList<Tuple>(items);
		return 1;
	}

	public synchronized int removeImage(String id) throws CommoreExecutionException {
		image(id);
		images.remove(id);
		if (id.equals(defaultId))
			defaultId = "";
		return 1;
	}

	/**
	 * Pixel -> stage µm through the calibration points: 1 point = translation at 1 µm per pixel, 2 points = scale,
	 * rotation and translation, 3 points = affine.
	 */
	public synchronized int getStagePos(String id, ImagePosition ip, StagePosition out) throws CommoreExecutionException {
		List<Tuple> cal = image(id).calibration;
		if (cal.isEmpty())
			throw new CommoreExecutionException("Image " + id + " is not calibrated");
		int n = cal.size();
		double[] px = new double[n], py = new double[n], sx = new double[n], sy = new double[n];
		for (int i = 0; i < n; i++) {
			CalibrationDataItem item = new CalibrationDataItem(cal.get(i));
			px[i] = item.getImagePosition().getX();
			py[i] = item.getImagePosition().getY();
			sx[i] = item.getStagePosition().getX();
			sy[i] = item.getStagePosition().getY();
		}
		double x = ip.getX(), y = ip.getY();
		double det = n < 3 ? 0 : (px[1] - px[0]) * (py[2] - py[0]) - (px[2] - px[0]) * (py[1] - py[0]);
		if (det != 0) { // affine: solve s = s0 + a (p - p0) + b (q - q0) for each stage axis
			double u = ((x - px[0]) * (py[2] - py[0]) - (px[2] - px[0]) * (y - py[0])) / det;
			double v = ((px[1] - px[0]) * (y - py[0]) - (x - px[0]) * (py[1] - py[0])) / det;
			out.setX((int) Math.round(sx[0] + u * (sx[1] - sx[0]) + v * (sx[2] - sx[0])));
			out.setY((int) Math.round(sy[0] + u * (sy[1] - sy[0]) + v * (sy[2] - sy[0])));
		} else if (n >= 2 && (px[1] != px[0] || py[1] != py[0])) { // similarity, in complex numbers: s = s0 + a (p - p0)
			double dx = px[1] - px[0], dy = py[1] - py[0], d2 = dx * dx + dy * dy;
			double ar = ((sx[1] - sx[0]) * dx + (sy[1] - sy[0]) * dy) / d2, ai = ((sy[1] - sy[0]) * dx - (sx[1] - sx[0]) * dy) / d2;
			out.setX((int) Math.round(sx[0] + ar * (x - px[0]) - ai * (y - py[0])));
			out.setY((int) Math.round(sy[0] + ai * (x - px[0]) + ar * (y - py[0])));
		} else {
			out.setX((int) Math.round(sx[0] + x - px[0]));
			out.setY((int) Math.round(sy[0] + y - py[0]));
		}
		return 1;
	}

	private Image image(String id) throws CommoreExecutionException {
		Image image = images.get(id);
		if (image == null)
			throw new CommoreExecutionException("No image " + id);
		return image;
	}
}
