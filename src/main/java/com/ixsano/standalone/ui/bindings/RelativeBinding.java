/*
 * Binds a bean property to a destination as Binding does, but treats the user value as an offset
 * from the bean's current value. setUserValue adds the offset to the value read from the source
 * bean through linkedProperty, for StagePosition and SpectroMeterPosition values.
 * getPropertySource reports linkedProperty rather than the constructor's source property.
 */
package com.ixsano.standalone.ui.bindings;

import com.ixsano.standalone.ui.model.StagePosition;
import com.ixsano.standalone.ui.model.spectro.SpectroMeterPosition;

public class RelativeBinding<A extends AbstractBean, B> extends Binding<A,B> {
	private Property<A> linkedProperty;
	
	public RelativeBinding(A source, Property<A> propertySource, B dest, Property<B> propertyDest, Property<A> linkedProperty) {
		super();
		this.source = source;
		this.propertySource = propertySource;

		this.dest = dest;
		this.propertyDest = propertyDest;
		
		this.linkedProperty = linkedProperty;
		
		setActive(false);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void setUserValue(Object userValue) {
		
		// Entering 5 while the linked stage value is 120 stores StagePosition(125). The
		// SpectroMeterPosition branch keeps the unit of the entered value. A non-null value of any
		// other type leaves the stored user value as it was.
		if (userValue != null)
		{
			if (userValue instanceof StagePosition) 
			{
				StagePosition fUserValue = (StagePosition) userValue;
				StagePosition fAddValue = (StagePosition)linkedProperty.getValue(source);
				
				if (userValue != null)
				{
					this.userValue = new StagePosition(fUserValue.getValue() + fAddValue.getValue());
				}
			}
			else if (userValue instanceof SpectroMeterPosition) 
			{
				SpectroMeterPosition  fUserValue = (SpectroMeterPosition)userValue;
				SpectroMeterPosition fAddValue = (SpectroMeterPosition)linkedProperty.getValue(source);
				this.userValue = new SpectroMeterPosition(fUserValue.getValue() + fAddValue.getValue(), fUserValue.getUnit());
				
			}
		}
		else
		{
			this.userValue = null;
		}
		// Listeners are notified in every case, including the null reset.
		firePropertyChanged(USER_VALUE);
	}
	
	@Override
	public Property<A> getPropertySource() {
		return linkedProperty;
	}
	
}
