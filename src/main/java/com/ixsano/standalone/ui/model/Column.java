/*
 * Bean mirroring the column's readings: Faraday cage, accelerating voltage, beam current,
 * magnification, working distance and absorbed current. Each instance registers a listener with
 * the notification manager when it is built. An incoming message's id is looked up in propertyMap
 * to find its key in the value map, and the value is parsed and passed to the matching setter,
 * which fires the property change to bound views. faradayCageExists changes only through its
 * setter, not through notifications.
 */
package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.notification.ColumnListener;
import com.ixsano.standalone.ui.notification.NotificationManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the state of the column.
 * 
 */
public class Column extends AbstractBean {

    private boolean faradayCageOn;

    private double accVol;

    private double beamCurrent;

    private int mag;

    private double workingDistance;

    private double absorbedCurrent;

    private boolean faradayCageExists;

    // Property selectors
    public static final Property<Column> FARADAY_CAGE_ON = Property.create(Column.class, "faradayCageOn");

    public static final Property<Column> ACC_VOL = Property.create(Column.class, "accVol");

    public static final Property<Column> BEAM_CURRENT = Property.create(Column.class, "beamCurrent");

    public static final Property<Column> MAG = Property.create(Column.class, "mag");

    public static final Property<Column> WORKING_DISTANCE = Property.create(Column.class, "workingDistance");

    public static final Property<Column> ABSORBED_CURRENT = Property.create(Column.class, "absorbedCurrent", true);

    public static final Property<Column> FARADAY_CAGE_EXISTS = Property.create(Column.class, "faradayCageExists");

    public boolean isFaradayCageExists() {
        return faradayCageExists;
    }

    public void setFaradayCageExists(boolean faradayCageExists) {
        this.faradayCageExists = faradayCageExists;
        firePropertyChanged(FARADAY_CAGE_EXISTS);
    }

    public boolean isFaradayCageOn() {
        return faradayCageOn;
    }

    public void setFaradayCageOn(boolean faradayCageOn) {
        this.faradayCageOn = faradayCageOn;
        firePropertyChanged(FARADAY_CAGE_ON);
    }

    public double getAccVol() {
        return accVol;
    }

    public void setAccVol(double accVol) {
        // Called by the listener for READ_ACC_VOL as well as by other callers, and the change is
        // fired either way.
        this.accVol = accVol;
        firePropertyChanged(ACC_VOL);
    }

    public double getBeamCurrent() {
        return beamCurrent;
    }

    public void setBeamCurrent(double beamCurrent) {
        this.beamCurrent = beamCurrent;
        firePropertyChanged(BEAM_CURRENT);
    }

    public int getMag() {
        return mag;
    }

    public void setMag(int mag) {
        this.mag = mag;
        firePropertyChanged(MAG);
    }

    public double getWorkingDistance() {
        return workingDistance;
    }

    public void setWorkingDistance(double workingDistance) {
        this.workingDistance = workingDistance;
        firePropertyChanged(WORKING_DISTANCE);
    }

    public double getAbsorbedCurrent() {
        return absorbedCurrent;
    }

    public void setAbsorbedCurrent(double absorbedCurrent) {
        this.absorbedCurrent = absorbedCurrent;
        firePropertyChanged(ABSORBED_CURRENT);
    }

    /**
     * Maps each notification id to the key under which its value arrives in the message map. The
     * keys differ from the field names: beam current arrives as "CURRENT" and the Faraday state as
     * "VALUE".
     */
    static private final EnumMap<ColumnListener.Id, String> propertyMap = new EnumMap<ColumnListener.Id, String>(ColumnListener.Id.class);
    static {
        propertyMap.put(ColumnListener.Id.READ_ABSORBED_CURRENT, "ABSORBED_CURRENT");
        propertyMap.put(ColumnListener.Id.READ_ACC_VOL, "ACC_VOL");
        propertyMap.put(ColumnListener.Id.READ_CURRENT, "CURRENT");
        propertyMap.put(ColumnListener.Id.READ_FARADAY, "VALUE");
        propertyMap.put(ColumnListener.Id.READ_MAG, "MAG");
        propertyMap.put(ColumnListener.Id.READ_WORKING_DISTANCE, "WORKING_DISTANCE");
    }
    
    /**
     * Returns null for any id not put in the map above.
     */
    public String mapProperty(ColumnListener.Id id) {
        return propertyMap.get(id);
    }
    
    /**
     * Default constructor
     */
    public Column() {
        // Each constructed Column adds its own listener here, so every instance is updated by the
        // same notifications.
        NotificationManager.getNotificationManager().addColumnListener(
                new ColumnListener() {                    
                    @Override
                    public void message(Id id, Map<String, String> valueMap) {
                        switch(id) {
                        case READ_ABSORBED_CURRENT: {
                            // A missing key gives a null string, and Double.parseDouble then
                            // throws; a non-numeric string throws NumberFormatException out of the
                            // listener.
                            double value = Double.parseDouble(valueMap.get(propertyMap.get(id)));
                            setAbsorbedCurrent(value);
                            break;
                        }
                        case READ_ACC_VOL: {
                            double value = Double.parseDouble(valueMap.get(propertyMap.get(id)));
                            setAccVol(value);
                            break;
                        }
                        case READ_CURRENT: {
                            double value = Double.parseDouble(valueMap.get(propertyMap.get(id)));
                            setBeamCurrent(value);
                            break;
                        }
                        case READ_FARADAY: {
                            // Only the exact string "OFF" means off, so "on", "ON" or any other
                            // text sets the cage on; a missing key throws NullPointerException.
                            boolean value = !valueMap.get(propertyMap.get(id)).equals("OFF");
                            setFaradayCageOn(value);
                            break;
                        }
                        case READ_MAG: {
                            // Parsed as an int, so a reading such as "1500.0" throws
                            // NumberFormatException instead of being rounded.
                            int value = Integer.parseInt(valueMap.get(propertyMap.get(id)));
                            setMag(value);
                            break;
                        }
                        case READ_WORKING_DISTANCE: {
                            double value = Double.parseDouble(valueMap.get(propertyMap.get(id)));
                            setWorkingDistance(value);
                            break;
                        }
                        // Ids without a case here are ignored.
                        default:
                        }
                    }
                });
    }

    /**
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Column";
    }

}
