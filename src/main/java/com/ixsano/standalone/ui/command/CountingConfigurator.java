/*
 * Turns CountingOptions into counting requests for the counting service. Two builders count
 * without moving the spectrometer: a one-entry advanced request and a single individual request
 * with a time-stamped id. A third builds moving peak and background measurements around a given
 * spectrometer position.
 */
package com.ixsano.standalone.ui.command;

import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.CountingOptions;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.xm_micro.AdvancedCountingParameters;
import com.ixsano.xmas.xm_micro.IndividualCountingParameters;

import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.TimePeriod;

import java.util.ArrayList;

public final class CountingConfigurator {

	private CountingConfigurator() {/*nothing*/}

	/**
	 * Build an advanced counting with one count, without moving the spectro.
	 * @param countingOptions
	 * @return the counting parameters
	 */
	public static AdvancedCountingParameters buildStatisticsCountingRequestForOneSpectro(CountingOptions countingOptions) {

		// With number fixed at 1, the only id produced is ONE_SPECTRO_COUNTING_0.
		String externIdRoot = "ONE_SPECTRO_COUNTING_";

		int number = 1;

		double timeSec = (countingOptions.getTime());

		ArrayList<Tuple> countingList = new ArrayList<>();

		for (int i = 0; i < number; i++) {
			IndividualCountingParameters icp = new IndividualCountingParameters();
			// The cast to long drops any fractional part of the configured time; for example, 2.7
			// becomes 2.
			icp.setCountingTime(new TimePeriod((long) timeSec));
			icp.setNumberOfMeasures(1);
			/*
			 * spectro position -1: no position given
			 */
			icp.setSpectroPosition(-1);
			icp.setId(externIdRoot + i);
			countingList.add(icp.tuple());
		}

		AdvancedCountingParameters advancedCountingParameters = new AdvancedCountingParameters();
		advancedCountingParameters.setSpectroParameters(countingList);
		// The spectrometer is not moved and no backlash is done, so counting happens wherever the
		// spectrometer already stands.
		advancedCountingParameters.setMoveSpectro(false);
		advancedCountingParameters.setDoBacklash(false);
		advancedCountingParameters.setMoveSpectro(false);
		return advancedCountingParameters;
	}

	/**
	 * Build a single counting, without spectro position, with a unique id.
	 * @param countingOptions
	 * @return the counting parameters
	 */
	public static IndividualCountingParameters buildStatisticsCountingRequestForAllSpectros(CountingOptions countingOptions) {

		String externIdRoot = "ALL_SPECTRO_COUNTING_";

		
		double timeSec = (countingOptions.getTime());

		/*
		 * spectro position -1: no position given
		 */
		IndividualCountingParameters icp = new IndividualCountingParameters();
		icp.setCountingTime(new TimePeriod((long) timeSec));
		icp.setNumberOfMeasures(1);
		icp.setSpectroPosition(-1);
		// The hex form of System.nanoTime() makes each call's id differ from the previous ones
		// within the same run.
		icp.setId(externIdRoot + Long.toHexString(System.nanoTime()));

		return icp;
	}
	
	
	/**
	 * Build an advanced counting on the peak position and on the background positions around it.
	 * @param spectroMeterPosition
	 * @param countingOptions
	 * @return the counting parameters
	 */
	public static AdvancedCountingParameters buildPeakMinusBackgroundCountingRequest(SpectroMeterPosition spectroMeterPosition, CountingOptions countingOptions) {

		String externIdRoot = "PEAK_BACKGROUND_COUNTING_";

		int number = 1;

		double timeSec = (countingOptions.getTime());

		ArrayList<Tuple> countingList = new ArrayList<>();

		// Converts the peak position to an int so that the background offsets can be added to it.
		int peak = new Long(spectroMeterPosition.getValue()).intValue();
		int bgRepeat = countingOptions.getBackgroundRepeat();
		// Casting the offsets to int truncates toward zero; for example, -12.8 becomes -12.
		int bg1 = (int) countingOptions.getBackgroundOffset1();
		int bg2 = (int) countingOptions.getBackgroundOffset2();

		for (int i = 0; i < number; i++) {
			/*
			 * Peak background 1
			 */
			if (bg1 != 0) {
				IndividualCountingParameters icpBg1 = new IndividualCountingParameters();
				icpBg1.setCountingTime(new TimePeriod((long) timeSec));
				// Each background is measured bgRepeat times, while the peak is measured once.
				icpBg1.setNumberOfMeasures(bgRepeat);
				icpBg1.setSpectroPosition(peak + bg1);
				icpBg1.setId(externIdRoot + "BG1_" + i);
				countingList.add(icpBg1.tuple());
			}
			/*
			 * Peak background 2
			 */
			if (bg2 != 0) {
				IndividualCountingParameters icpBg2 = new IndividualCountingParameters();
				icpBg2.setCountingTime(new TimePeriod((long) timeSec));
				icpBg2.setNumberOfMeasures(bgRepeat);
				icpBg2.setSpectroPosition(peak + bg2);
				icpBg2.setId(externIdRoot + "BG2_" + i);
				countingList.add(icpBg2.tuple());
			}
			/*
			 * Peak position itself
			 */
			IndividualCountingParameters icpPeak = new IndividualCountingParameters();
			icpPeak.setCountingTime(new TimePeriod((long) timeSec));
			icpPeak.setNumberOfMeasures(1);
			icpPeak.setSpectroPosition(peak);
			icpPeak.setId(externIdRoot + "PEAK_" + i);
			countingList.add(icpPeak.tuple());
		}

		AdvancedCountingParameters advancedCountingParameters = new AdvancedCountingParameters();
		advancedCountingParameters.setSpectroParameters(countingList);
		// This request moves the spectrometer to each listed position. Backlash follows the
		// configuration flag.
		advancedCountingParameters.setMoveSpectro(true);
		advancedCountingParameters.setDoBacklash(Config.getConfig().isSpectroMeterBacklashAvailable());
		return advancedCountingParameters;
	}
}
