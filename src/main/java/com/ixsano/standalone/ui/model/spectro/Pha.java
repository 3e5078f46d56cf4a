/*
 * Holds the Pha settings of one spectrometer as a bindable bean: each setter stores its value and
 * fires the matching Property so bound views update. propertyMap lets callers look a property up
 * by an uppercase text key, and Mode translates between the enum and its integer code. equals and
 * hashCode are built from the settings, leaving out bias and the owning spectrometer.
 */
package com.ixsano.standalone.ui.model.spectro;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

import java.util.HashMap;
import java.util.Map;

public class Pha extends AbstractBean {
    private final SpectroMeter spectroMeter;
    private int bias;
    private int gain;
    private int dt;
    private int blin;
    private int wind;
    private Mode mode;
    private int coef;

    public static final Property<Pha> BIAS = Property.create(Pha.class, "bias");
    public static final Property<Pha> GAIN = Property.create(Pha.class, "gain");
    public static final Property<Pha> DT = Property.create(Pha.class, "dt");
    public static final Property<Pha> BLIN = Property.create(Pha.class, "blin");
    public static final Property<Pha> WIND = Property.create(Pha.class, "wind");
    public static final Property<Pha> MODE = Property.create(Pha.class, "mode");
    public static final Property<Pha> COEF = Property.create(Pha.class, "coef");

    /**
     * Keys differ from the field names for WIN and COEFF, and MODE has no key, so a lookup by
     * "MODE" returns null.
     */
    public static final Map<String, Property<Pha>> propertyMap = new HashMap<String, Property<Pha>>();
    static {
        propertyMap.put("BIAS", BIAS);
        propertyMap.put("GAIN", GAIN);
        propertyMap.put("DT", DT);
        propertyMap.put("BLIN", BLIN);
        propertyMap.put("WIN", WIND);
        propertyMap.put("COEFF", COEF);
    }

    /**
     * Each constant supplies its integer code: Integral is 0 and Differentiel is 1.
     */
    public enum Mode {
        Integral {
            public int getValueCode() {
                return 0;
            }
        },
        Differentiel {
            public int getValueCode() {
                return 1;
            }
        };

        public abstract int getValueCode();

        /**
         * Linear search over the constants; any code other than 0 or 1, for example 2, yields null
         * rather than an exception.
         */
        public static Mode getModeFromValueCode(int valueCode) {
            for (Mode mode : values()) {
                if (mode.getValueCode() == valueCode) {
                    return mode;
                }
            }
            return null;
        }
    }

    /**
     * Package-private; mode starts as Integral and every integer setting starts at 0.
     */
    Pha(SpectroMeter spectrometer) {
        this.spectroMeter = spectrometer;
        mode = Mode.Integral;
    }

    /**
     * Two instances are equal when gain, dt, blin, wind, mode and coef match. Bias and the
     * spectrometer are not compared, so settings belonging to different spectrometers can be
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pha)) {
            return false;
        }
        Pha pha = (Pha) obj;
        return (gain == pha.gain) && (dt == pha.dt) && (blin == pha.blin)
                && (wind == pha.wind) && mode == pha.mode && coef == pha.coef;
    }

    @Override
    public int hashCode() {
        // The four int settings are widened to double, and their bit patterns are summed with 1.
        // Because shift binds looser than addition, that whole sum is shifted left by the mode
        // ordinal plus coef's bit pattern, of which Java uses only the low six bits as the
        // distance. The OR with value >> 32 before the int cast folds the high 32 bits into the
        // result.
        long value = Double.doubleToLongBits(gain) + Double.doubleToLongBits(dt)
                + Double.doubleToLongBits(blin) + Double.doubleToLongBits(wind) + 1L
                << (int) (mode.ordinal() + Double.doubleToLongBits(coef));
        return (int) ((value & ~0L) | (value >> 32));
    }

    public int getBias() {
        return bias;
    }

    /**
     * Each setter stores first and fires afterwards, so listeners read the new value.
     */
    public void setBias(int bias) {
        this.bias = bias;
        firePropertyChanged(BIAS);
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
        firePropertyChanged(GAIN);
    }

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
        firePropertyChanged(DT);
    }

    public int getBlin() {
        return blin;
    }

    public void setBlin(int blin) {
        this.blin = blin;
        firePropertyChanged(BLIN);
    }

    public int getWind() {
        return wind;
    }

    public void setWind(int wind) {
        this.wind = wind;
        firePropertyChanged(WIND);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        firePropertyChanged(MODE);
    }

    public int getCoef() {
        return coef;
    }

    public void setCoef(int coef) {
        this.coef = coef;
        firePropertyChanged(COEF);
    }

    public SpectroMeter getSpectrometer() {
        return spectroMeter;
    }

    @Override
    public String toString() {
        // Shows the one-based spectrometer number; for example, index 0 displays as "Pha (spectro
        // 1)".
        return "Pha (spectro " + (spectroMeter.getIndex() + 1) + ")";
    }
}
