package com.ixsano.standalone.ui.model;

/**
 * Container class for stage limits
 */
public class StageLimits {
    
    private Float low;
    private Float high;
    
    /**
     * Constructor
     * @param low lower limit in microns
     * @param high upper limit in microns
     */
    public StageLimits(Integer low, Integer high) {
       
        // Adding 0F unboxes the Integer, so a null limit throws NullPointerException.
        this.low = low + 0F;
        this.high = high + 0F;
        
    }

    /**
     * @return the low
     */
    public Float getLow() {
        return low;
    }

    /**
     * @return the high
     */
    public Float getHigh() {
        return high;
    }
    
    public boolean contains(StagePosition position) {
       return contains(position.getValue());
    }
    
    public boolean contains(Float position) {
       final boolean retVal;
       
       // The position is truncated toward zero before the inclusive check. With high = 10, a
       // position of 10.9 becomes 10 and counts as inside, and -0.5 becomes 0.
       position = position.intValue()+0F;
       if(position >= low && position <= high) {
          retVal = true;
       } else {
          retVal = false;
       }
       
       return retVal;
    }
    
}
