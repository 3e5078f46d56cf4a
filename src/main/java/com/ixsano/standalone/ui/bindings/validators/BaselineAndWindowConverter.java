package com.ixsano.standalone.ui.bindings.validators;

import com.ixsano.standalone.ui.bindings.Binding;
import com.ixsano.standalone.ui.bindings.BindingConverter;
import com.ixsano.standalone.ui.bindings.InvalidInputException;
import com.ixsano.standalone.ui.bindings.InvalidInputRuntimeException;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.spectro.Pha;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;
import com.ixsano.xmas.service.ServiceAccess;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.util.Out;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Base for converters whose value is computed in differential mode from spectrometer position,
 * crystal 2d and PHA coefficient; subclasses read baseline or window after
 * internalConvertToSource.
 */
public abstract class BaselineAndWindowConverter implements BindingConverter{
	protected final SpectroMeter spectro;
	private final Binding<Pha,JTextField> coeffBinding;
	private final Binding<Pha,JComboBox> modeBinding;
	
	/**
	 * Both are null outside differential mode, which tells subclasses to parse the entered text
	 * instead.
	 */
	protected Integer baseline, window;
	
	/**
	 * <p>
	 * BaselineAndWindowConverter constructor
	 * </p>
	 * 
	 * @param spectro
	 *            the spectrometer whose PHA values are computed
	 * @param coeffBinding
	 *            A Binding<Pha,JTextField>: this is the binding to link the GUI with the coeff value of the PHA for a given spectro.
	 * @param modeBinding
	 *           A Binding<Pha,JComboBox>: this is the binding to link the GUI with the Mode value of the PHA of the current spectro
	 */ 
	public BaselineAndWindowConverter(SpectroMeter spectro, Binding<Pha,JTextField> coeffBinding, Binding<Pha,JComboBox> modeBinding){
		this.spectro=spectro;
		this.coeffBinding = coeffBinding;
		this.modeBinding=modeBinding;
	}

	@Override
	public Object convertToDest(Object sourceValue)
			throws InvalidInputRuntimeException {
		// Source values must be Integer; a null source throws NullPointerException.
		return ((Integer)sourceValue).toString();
	}
	public abstract Object convertToSource(Object destValue) throws InvalidInputException;
	
	
	/**
	 * In differential mode, computes the baseline and window values from the
	 * spectrometer position and the PHA coefficient; otherwise clears them.
	 */
	protected void internalConvertToSource(Object destValue) throws InvalidInputException{
		
		if(isDifferentialMode()) {
			
			Crystal crystal = spectro.getCrystal();
			Out<Double> dTwoD = new Out<Double>();
			Out<Double> kCoef = new Out<Double>();

			try {
				// Fetches the crystal's 2d spacing and K factor by crystal name; only 2d is used
				// below.
				ServiceAccess.getConfig().XmasXtal2dAndK(crystal.getName(), dTwoD, kCoef);
				SpectroMeterPosition spectroPos = spectro.getPosition();
				
				// a pending user value takes precedence over the stored coefficient
				Object oCoeff = coeffBinding.getUserValue();
				// Casting the pending user value assumes the coefficient binding holds an Integer.
				float coeff;
				if(oCoeff!=null)
					coeff = Integer.valueOf((Integer)oCoeff).floatValue();
				else
					coeff = Integer.valueOf(coeffBinding.getSource().getCoef()).floatValue();
				
				// Converted to the 1-based spectrometer number passed to the config service.
				Integer spBase1 = spectro.getIndex()+1;
				Out<Float> lpLow = new Out<Float>();
				Out<Float> lpHigh = new Out<Float>();
				Out<Integer> lpRadius_mu = new Out<Integer>();
				Out<Integer> baselineOut = new Out<Integer>();
				Out<Integer> windowOut = new Out<Integer>();
				
				
				ServiceAccess.getConfig().XmasGetSpectroParams(spBase1, lpLow, lpHigh, lpRadius_mu);
				// The position is truncated to int, e.g. 1234.9 becomes 1234, and the coefficient
				// scaled down, e.g. 1500 is passed as 1.5.
				ServiceAccess.getPxmLib().XmasComputePhaCoef(
						(int)(spectroPos.getValue()),
						dTwoD.get().floatValue(),	// dTwoD.
						lpRadius_mu.get(),         // crystal curvature radius
						coeff/1000,     // coeff already contains the x1000
						baselineOut, windowOut );
				
				
				//finally we map the baseline and window values that will be Ok for the final baseline computation.
				baseline = baselineOut.get().intValue();
				window = windowOut.get().intValue();
				
				
			}catch (CommoreInternalException e) {
				e.printStackTrace();
				throw new InvalidInputException("Baseline and window could not be computed: " + e.getMessage());
			} catch (CommoreExecutionException e) {
				e.printStackTrace();
				throw new InvalidInputException("Baseline and window could not be computed: " + e.getMessage());
			}catch (Exception e) {
				e.printStackTrace();
				throw new InvalidInputException("Baseline and window could not be computed: " + e.getMessage());
			}

			
			
		}else {
			// Cleared so that subclasses parse the user's text rather than reuse a value computed
			// earlier.
			window = null;
			baseline = null;
		}
	}
	
	
	private boolean isDifferentialMode(){
		// a pending user value takes precedence over the stored mode
		Object oMode = modeBinding.getUserValue();
		Pha.Mode mode = (oMode!=null)?(Pha.Mode)oMode:modeBinding.getSource().getMode();
		return mode == Pha.Mode.Differentiel;
	}
	
	
}
