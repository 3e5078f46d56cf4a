package com.ixsano.standalone.ui.model;

import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.stage.StageUtils;

/**
 * Attached to each stage position is a unit from the enumeration of the Unit class. This allows managing stage positions in different
 * units according to mode.
 */
public final class StagePosition {

    private final float value;
    private final Unit unit;
    
    /**
     * The enum for the various unit types
     */
    public static enum Unit {
        
        /**
         * Degrees drop the fraction, so 12.7 displays as "12". Microns keep it.
         */
        degrees {
           @Override
           public String convertToString(Float value) {
              return String.valueOf(value.intValue());
           }
        },
        microns {
           @Override
           public String convertToString(Float value) {
              return String.valueOf(value);
           }
        };
        
        public abstract String convertToString(Float value);
        
        public float convertToFloat(String text) {
           return Float.parseFloat(text);
        }
    }
    
    /**
     * Publicly accessible constructor with a degree unit only
     * @param value
     */
    public StagePosition(int value) {
        // Overload choice sets the unit. new StagePosition(0) is in degrees, while new
        // StagePosition(0f) is in microns.
        this.value = value;
        this.unit = Unit.degrees;
    }
    
    /**
     * Publicly accessible constructor with a microns.
     * @param value
     */
    public StagePosition(float value) {
    	this.value = value;
        this.unit = Unit.microns;
    }
    
    /**
     * Publicly accessible constructor
     * @param value the value
     * @param unit the unit
     */
    public StagePosition(float value, Unit unit) {
        
        this.value = value;
        this.unit = unit;
    }
    
   /**
    * Constructor based on the property for the stage position. The property knows what the relevant unit is.
    * @param value the value
    * @param property the enumeraed property which describes the position for this value
    */
    public StagePosition(float value, Property<Stage> property) {
       this.value =  value;
       // The unit comes from the Stage unit table, so it is null for W. convertToString then
       // throws NullPointerException.
       this.unit = Stage.getUnitForAxis( property );
    }

    /**
     * Get the value of this property
     * @return the value
     */
    public float getValue() {
        return value;
    }
    
    /**
     * Get the unit for this property
     * @return the unit
     */
    public Unit getUnit() {
        return unit;
    }
    
    /**
     * Return the value in text, using the proper unit format
     * @return a string with value
     */
    public String convertToString() {
       
        return unit.convertToString( value );
    }
    
    
    /**
     * The text is read in the current display unit, converted to microns and truncated to an int.
     * The int widens to use the (float, Unit) constructor. The unit argument only tags the result
     * and does no conversion. Non-numeric text throws NumberFormatException.
     */
    public static StagePosition convertToStagePosition( String text, Unit unit ) {
       
       StageUtils.StageDisplayUnit displayUnit = StageUtils.getStageDisplayUnit();
       Float value = Float.parseFloat( text );
       return new StagePosition( displayUnit.toMicrons( value ).intValue(), unit );
    }
    
    @Override
    public String toString() {
        return value + " " + unit;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        // Bit-pattern comparison makes 0.0f and -0.0f unequal and NaN equal to itself. equals uses
        // the same rule, so the two stay consistent.
        result = prime * result + Float.floatToIntBits( value );
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        StagePosition other = (StagePosition)obj;
        if ( unit == null ) {
            if ( other.unit != null )
                return false;
        } else if ( !unit.equals( other.unit ) )
            return false;
        if ( Float.floatToIntBits( value ) != Float.floatToIntBits( other.value ) )
            return false;
        return true;
    }
    
    /**
     * Treats the value as being in the current display unit. This position's own unit is not
     * consulted.
     */
    public Integer toMicrons() {
       StageUtils.StageDisplayUnit displayUnit = StageUtils.getStageDisplayUnit();

       return displayUnit.toMicrons( value );
       
    }
   
}
