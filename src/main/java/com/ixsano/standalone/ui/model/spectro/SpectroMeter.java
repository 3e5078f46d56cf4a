/*
 * Models one WDS spectrometer as a bean whose properties mirror the server. The constructor
 * registers a notification listener that keeps only messages for this spectrometer's 1-based
 * index. Each message type is parsed and passed to the matching setter, which stores the value and
 * fires that property's change. Pha values are written through Pha's property map instead. Getters
 * expose the last received state, with fallbacks for the init and relative positions.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.model.MendeleievElement;
import com.ixsano.standalone.ui.model.MendeleievElements;
import com.ixsano.standalone.ui.model.crystal.Crystal;
import com.ixsano.standalone.ui.model.crystal.Crystals;
import com.ixsano.standalone.ui.notification.NotificationManager;
import com.ixsano.standalone.ui.notification.SpectroMeterListener;

import java.util.Map;

/**
 * Model of one WDS spectrometer (0-based index), kept up to date by its SPECTRO notifications.
 */
public class SpectroMeter extends AbstractBean {

	private final int index;
	private final Pha pha = new Pha(this);
	private Crystal crystal;
	/**
	 * The position starts at 0 in sinustheta, and READ_POSITION reuses the current unit, so the
	 * unit changes only through setPosition.
	 */
	private SpectroMeterPosition position = new SpectroMeterPosition(0, SpectroMeterPosition.Unit.sinustheta);
	private SpectroMeterPosition initPosition;
	private long counter;
	/**
	 * Only ACQUIRE_START updates the timer here, and no code in this class sets it back to -1.
	 */
	private int timer = -1;
	private String state = "";
	private MendeleievElement element;

	public static final Property<SpectroMeter> POSITION = Property.create(SpectroMeter.class, "position");
	public static final Property<SpectroMeter> CRYSTAL = Property.create(SpectroMeter.class, "crystal");
	public static final Property<SpectroMeter> BACKLASH = Property.create(SpectroMeter.class, "backlash");
	public static final Property<SpectroMeter> INIT_POSITION = Property.create(SpectroMeter.class, "initPosition");
	public static final Property<SpectroMeter> RELATIVE_POSITION = Property.create(SpectroMeter.class, "relativePosition");
	public static final Property<SpectroMeter> COUNTER = Property.create(SpectroMeter.class, "counter");
	public static final Property<SpectroMeter> TIMER = Property.create(SpectroMeter.class, "timer");
	public static final Property<SpectroMeter> STATE = Property.create(SpectroMeter.class, "state");
	public static final Property<SpectroMeter> ELEMENT = Property.create(SpectroMeter.class, "element");

	public SpectroMeter(int index) {
		this.index = index;

		// follow the notifications of this spectrometer (INDEX is 1-based)
		NotificationManager.getNotificationManager().addSpectroMeterListener(new SpectroMeterListener() {

			@Override
			public void message(Id id, int msgIndex, Map<String, String> valueMap) {
				// For example, spectrometer index 0 accepts only messages with msgIndex 1.
				if (msgIndex != SpectroMeter.this.index + 1)
					return;
				switch (id) {
				case READ_POSITION:
					// The POSITION text is parsed as a double and rounded to a long, so "1234.6"
					// becomes 1235. Text that is not a number throws NumberFormatException out of
					// the listener.
					setPosition(new SpectroMeterPosition(Math.round(Double.parseDouble(valueMap.get("POSITION"))), position.getUnit()));
					break;
				case READ_XTAL_NAME:
					setCrystal(Crystals.getCrystal(valueMap.get("NAME")));
					break;
				case READ_PHA:
					// Each key found in Pha.propertyMap is written as an int through that
					// property. MODE is converted from its integer code to a Pha.Mode instead, and
					// all other keys are ignored.
					for (Map.Entry<String, String> entry : valueMap.entrySet()) {
						Property<Pha> property = Pha.propertyMap.get(entry.getKey());
						if (property != null)
							property.setValue(pha, Integer.parseInt(entry.getValue()));
						else if ("MODE".equals(entry.getKey()))
							pha.setMode(Pha.Mode.getModeFromValueCode(Integer.parseInt(entry.getValue())));
					}
					break;
				case ACQUIRE_STATE:
					setState(valueMap.get("STATE"));
					break;
				case ACQUIRE_START:
					// TIME is rounded to whole seconds, so "12.5" becomes 13.
					setTimer(Math.round(Float.parseFloat(valueMap.get("TIME"))));
					break;
				case ACQUIRE_ELEMENT:
					// NRA is used directly as the atomic number. A value of 0 gives the
					// placeholder element, and an out-of-range value throws.
					setElement(MendeleievElements.getElementAt(Integer.parseInt(valueMap.get("NRA"))));
					break;
				// All other notification ids leave the model unchanged.
				default:
				}
			}

			@Override
			public void message(Id id, Map<String, String> valueMap) {
				// messages for no particular spectrometer
			}
		});
	}

	public int getIndex() {
		return index;
	}

	public Pha getPha() {
		return pha;
	}

	public Crystal getCrystal() {
		return crystal;
	}

	public void setCrystal(Crystal crystal) {
		this.crystal = crystal;
		firePropertyChanged(CRYSTAL);
	}

	public SpectroMeterPosition getPosition() {
		return position;
	}

	public void setPosition(SpectroMeterPosition position) {
		this.position = position;
		firePropertyChanged(POSITION);
	}

	/** The position to give the current one when initialising; the current position until set. */
	public SpectroMeterPosition getInitPosition() {
		return initPosition != null ? initPosition : position;
	}

	public void setInitPosition(SpectroMeterPosition initPosition) {
		this.initPosition = initPosition;
		firePropertyChanged(INIT_POSITION);
	}

	/** The offset shown in the relative move field: always 0. */
	public SpectroMeterPosition getRelativePosition() {
		// A new zero offset is built on each call, in the unit of the current position.
		return new SpectroMeterPosition(0, position.getUnit());
	}

	public long getCounter() {
		return counter;
	}

	public void setCounter(long counter) {
		this.counter = counter;
		firePropertyChanged(COUNTER);
	}

	/** Duration in seconds of the running acquisition, -1 when idle. */
	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
		firePropertyChanged(TIMER);
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
		firePropertyChanged(STATE);
	}

	public MendeleievElement getElement() {
		return element;
	}

	public void setElement(MendeleievElement element) {
		this.element = element;
		firePropertyChanged(ELEMENT);
	}

	@Override
	public String toString() {
		// The name is 1-based, so index 2 shows as "spectro 3".
		return SpectroMeterName.convertToName(index);
	}
}
