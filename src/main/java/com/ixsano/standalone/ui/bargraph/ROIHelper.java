/*
 * Works with the EDS service. Two test helpers clear the server's ROIs or load random ones, and
 * both ignore any failure. getROIFromServer reads the ROI count, fills parallel arrays of that
 * size, and turns each slot into a ROI whose index is its position.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.util.FloatArray;
import fr.cantor.commore.util.IntArray;
import fr.cantor.commore.util.Out;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.LogFactory;

public class ROIHelper {
	/**
	 * use to clear the previous ROI send to the server
	 */
	public static void testOnly_clearROI() {
		try {
			com.ixsano.xmas.service.ServiceAccess.getEds().XmasEdsClearROI();
		} catch (Exception ex) {
			//ignore
		}
	}
	
	/**
	 * Use to set some ROI on the Xmas server
	 */
	public static void testOnly_addRandomROI() {
		// Builds 18 entries, each with a random element number from 0 to 59 and a line code from 0
		// to 4. Color, width factor and energy bounds are the same for every entry.
		Random random = new Random();
		int[] nra = new int[18];
		int[] line = new int[18];
		int[] color = new int[18];
		float[] factor = new float[18];
		float[] lowEnergies = new float[18];
		float[] highEnergies = new float[18];
		for (int i = 0; i < 18; i++) {
			nra[i] = random.nextInt(60);
			LogFactory.getLog(ROIHelper.class).debug("Envoi de nra[i]" + nra[i]);
			line[i] = random.nextInt(5);
			color[i] = 1;
			factor[i] = (float) 2.0;
			lowEnergies[i] = (float) 45.0;
			highEnergies[i] = (float) 250000.0;
		}
		
		FloatArray lowEnergyArray = new FloatArray(lowEnergies);
		FloatArray highEnergyArray = new FloatArray(highEnergies);
		
		try {
			// Any exception from the service is swallowed, so the caller cannot tell whether the
			// ROIs were set.
			com.ixsano.xmas.service.ServiceAccess.getEds().XmasEdsSetROI(10,
					nra,
					line,
					factor,
					lowEnergyArray,
					highEnergyArray,
					color);
		} catch (Exception ex) {
			//ignore
		}
	}
	
	static List<ROI> getROIFromServer() {
		//Get the server params
		List<ROI> roiList;
		// The server writes the ROI count into this holder. That count sizes every array below, so
		// a count of zero gives an empty list.
		Out<Integer> roiCount = new Out<Integer>();

		int maxRoiNumber = 0;
		try {
			ServiceAccess.getEds().XmasEdsGetROINumber(roiCount);
			maxRoiNumber = roiCount.get();
			//initialisation of all arrays
			roiList = new ArrayList<ROI>(maxRoiNumber);
			IntArray elementList = new IntArray(maxRoiNumber);
			IntArray xrayLines = new IntArray(maxRoiNumber);
			FloatArray roiWidthFactor = new FloatArray(maxRoiNumber);
			FloatArray roiLowEnergies = new FloatArray(maxRoiNumber);
			FloatArray roiHighEnergies = new FloatArray(maxRoiNumber);
			IntArray roiColors = new IntArray(maxRoiNumber);
			
			// get all roi from the server
			com.ixsano.xmas.service.ServiceAccess.getEds().XmasEdsReadROI(
							maxRoiNumber,
							elementList,
							xrayLines,
							roiWidthFactor,
							roiLowEnergies,
							roiHighEnergies,
							roiColors);
			// The loop position becomes the ROI index, so ROI i matches slot i of the server
			// arrays. Only the element and line arrays are read here.
			for (int i = 0; i < maxRoiNumber; i++) {
				ROI roi = new ROI(elementList.get(i),	xrayLines.get(i), i);
				roiList.add(roi);
			}
		} catch (Exception ex) {
			LogFactory.getLog(ROIHelper.class).error("Error while reading the ROI from the server: ", ex);
			// Any failure, including an exception while building a ROI, returns null rather than a
			// partial list, so callers must check for null.
			return null;
		}
		return roiList;
	}
}
