/*
 * Computes the position a spectrometer needs in order to observe an element's X-ray line with a
 * given crystal. It finds the crystal's 2d and K values in the configured crystal list, then reads
 * the spectrometer's radius. It parses the element and line text, gets that line's wavelength, and
 * converts it to the default spectro unit. The result is labelled with the configured displayed
 * unit. Every failure in the chain becomes -1, which getTheoricalPosition reports as invalid
 * input.
 */
package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.conf.Config;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.service.ServiceAccess;
import com.ixsano.xmas.xm_lib.XmasSpectroUnit_t;
import com.ixsano.xmas.xm_lib.XmasXrayLine_t;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SpectroMeterTheoricalPosition {
	
	private final SpectroMeter spectro;
	private final String value;
	private final Crystal crystal;
    private static final Log logger = LogFactory.getLog(SpectroMeterTheoricalPosition.class);
    
    private static final XmasSpectroUnit_t XM_SPECTROUNIT_WAVE = XmasSpectroUnit_t.XM_SPECTROUNIT_WAVE;
    private static final XmasSpectroUnit_t XM_SPECTROUNIT_DEF = XmasSpectroUnit_t.XM_SPECTROUNIT_DEF;

	
	public SpectroMeterTheoricalPosition (SpectroMeter spectro, Crystal crystal){
		this.spectro=spectro;
		this.crystal=crystal;
		// This constructor resolves the crystal's own element symbol. The other one takes any
		// text, such as a user entry.
		this.value=crystal.getElement().getSymbol();
	}
	
	public SpectroMeterTheoricalPosition (SpectroMeter spectro, Crystal crystal, String symbol){
		this.spectro=spectro;
		this.value=symbol;
		this.crystal=crystal;
	}
	
	public SpectroMeterPosition getTheoricalPosition() throws InvalidInputException {
		Integer position = checkEltLineOrder();
		// Zero and negative results are rejected, and that includes the -1 that stands for every
		// failure.
		if(position>0){
			return new SpectroMeterPosition(position, Config.getConfig().getSpectroMeterDisplayedUnit());
		}else{
			throw new InvalidInputException("Invalid input");
		}
	}
	
	
    private int checkEltLineOrder() throws InvalidInputException  {
    	
    	//Pour les inputs d'XmasXtalListItemK():
		Out<String> lpName = new Out<String>();
		Out<Double> twod = new Out<Double>();
		Out<Double> K = new Out<Double>();
		Out<Integer> elt = new Out<Integer>();
		Out<XmasXrayLine_t> line = new Out<XmasXrayLine_t>();
    	
    	
		
    	int result;
		try {
			//Recherche de l'index
			int i=0;
			String sLpName = null;
			while(!(crystal.getName().equals(sLpName))){
				ServiceAccess.getConfig().XmasXtalListItemK(i++, lpName, twod, K, elt, line);
				sLpName = lpName.get();
			}
			
			
			// The number passed to the service calls is the spectrometer's index plus one.
			Integer spBase1 = spectro.getIndex()+1;
			Out<Float> lpLow = new Out<Float>();
			Out<Float> lpHigh = new Out<Float>();
			Out<Integer> lpRadius_mu = new Out<Integer>();
			
			// Supplies lpRadius_mu, the curvature radius used later in the unit conversion.
			ServiceAccess.getConfig().XmasGetSpectroParams(spBase1, lpLow, lpHigh, lpRadius_mu);
			
		    String lpcStr = value;
		    Out<Integer> lpNrAtom = new Out<Integer>();
		    Out<XmasXrayLine_t> lpLine = new Out<XmasXrayLine_t>();
		    Out<Integer> lpOrder= new Out<Integer>();
		    
			
		    // A result below 1 is treated as a failure to parse the text. The exception thrown for
		    // it is caught below and becomes -1, like every other error.
		    result = ServiceAccess.getPxmLib().XmasElementLineOrd(lpcStr, lpNrAtom, lpLine, lpOrder);
		    logger.debug("XmasElementLineOrd result: " + result);

			// Checkings on XmasElementLineOrd returned value!
		    if (result < 1) throw new InvalidInputException("Invalid input");

			// 2d and K come from the crystal search, while atom number, line and order come from
			// the parsed text.
			int position = eltLineToPos(
					spBase1, 
					(lpNrAtom.get()).intValue(), 
					(lpLine.get()).value
					, 
					(lpOrder.get()),
					(twod.get()), 
					(K.get()),
					(lpRadius_mu.get()));
			return position;
		} catch (Exception e) {
			logger.debug("Error while checking the element to move spectro: " + e);
			return -1;
		}
		
    }
    
    
    private int eltLineToPos(
    		 int SpNum, int nratom, int xline,
    		 int order, double twod , double K, int lpRadius_mu) {
   
		try {
			Out<Float> wavex = new Out<Float>();
			ServiceAccess.getXmWaveEx().cmrXmasGetWaveLengthEx(nratom, xline, order, true /*bMuAa*/, wavex);
			// The conversion takes an integer wavelength, so the value is scaled by 1e5 and
			// truncated: 0.123456 becomes 12345.
			float lambdaF = wavex.get()*1.0E5f;
			int lambda = (int)lambdaF;
			
			// Converts from wavelength units to the default spectro unit, using the crystal's 2d
			// and K, the line order and the radius.
			return ServiceAccess.getConfig().XmasConvertSpectroUnit(
					lambda,
					XM_SPECTROUNIT_WAVE,
					XM_SPECTROUNIT_DEF,
					twod, K, order,
					lpRadius_mu);
			
		} catch (CommoreExecutionException e) {
			// Each failure is logged and returned as -1, which the caller rejects as non-positive.
			logger.error("Error while computing the theoretical position of spectro " + SpNum + ": ", e);
			return -1;
		} catch (CommoreInternalException e) {
			logger.error("Error while computing the theoretical position of spectro " + SpNum + ": ", e);
			return -1;
		} catch (Exception e) {
			logger.error("Error while computing the theoretical position of spectro " + SpNum + ": ", e);
			return -1;
		}
    }
}
