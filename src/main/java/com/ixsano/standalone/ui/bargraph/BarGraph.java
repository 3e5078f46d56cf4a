/*
 * Holds the min, value and max of a counts-per-second bar graph bound to one spectrometer or ROI
 * item, and publishes each as a property. Two look-out listeners hear every SPECTRO and ROI
 * notification and report any that concern a different item through the spectroFromServer and
 * roiFromServer properties. A third listener is registered only for the current item's type. It
 * keeps notifications whose index matches the item and turns READ_COUNT readings into a value and
 * an auto-scaled max. setBarGraphItem moves that third listener when the shown item changes.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.notification.BarGraphListener;
import com.ixsano.standalone.ui.notification.NotificationManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Model for the bar graph
 * 
 */
public class BarGraph extends AbstractBean
{
    private long value;
    private long min;
    private long max;

    // Item reference used in notifications
    private BarGraphItem item;

    /**
     * -1 means no notification for another item has been seen since the item was last set.
     */
    private int spectroFromServer = -1;
    private int roiFromServer = -1;

    // Properties
    public Property<BarGraph> VALUE = Property.create(BarGraph.class, "value");
    public Property<BarGraph> MIN = Property.create(BarGraph.class, "min");
    public Property<BarGraph> MAX = Property.create(BarGraph.class, "max");
    public Property<BarGraph> SPECTRO_FROM_SERVER = Property.create(BarGraph.class, "spectroFromServer");
    public Property<BarGraph> ROI_FROM_SERVER = Property.create(BarGraph.class, "roiFromServer");

    // Listeners
    /**
     * listener on all notifications ROI type, detect if there is a change on ROI side
     * 
     */
    private final BarGraphListener lookOutROIListener = new BarGraphListener()
    {
        public void message(Id id, int index, Map<String, String> valueMap)
        {
            // Any ROI notification is reported when the shown item is a spectrometer, or when its
            // index differs from the ROI item's index.
            if (item == null || item.getType() != Type.ROI || index != item.getIndex())
            {
                logger.debug("Notif is for another ROI !!! - item: " + (item != null ? item.getIndex() : null)
                        + " - notif: " + index);
                setRoiFromServer(index);
            }
        }

        public void message(Id id, Map<String, String> valueMap)
        {
            // not used
        }
    };

    /**
     * listener on all notifications SPECTRO type, detect if there is a change in Spectro side
     * 
     */
    private final BarGraphListener lookOutSpectroListener = new BarGraphListener()
    {
        public void message(Id id, int index, Map<String, String> valueMap)
        {
            // Spectrometer notifications number from 1 while items number from 0, hence index - 1.
            // A notification with index 3 matches the item with index 2, and one with index 4 sets
            // spectroFromServer to 3.
            if (item == null || item.getType() != Type.SPECTRO || index - 1 != item.getIndex())
            {
                logger.debug("Notif is for another spectro !!!");
                setSpectroFromServer(index - 1);
            }
        }

        public void message(Id id, Map<String, String> valueMap)
        {
            // not used
        }

    };

    /**
     * listener on all notifications ROI / SPECTRO type, depending on {@link BarGraphItem}'s type we just listen to
     */
    private final BarGraphListener barGraphListener = new BarGraphListener()
    {
        public void message(Id id, int index, Map<String, String> valueMap)
        {
            // Both checks apply the same index rules as the look-out listeners, so only the shown
            // item's readings reach manageNotification.
            if (item.getType() == Type.SPECTRO && index - 1 != item.getIndex())
            {
                return;
            }
            if (item.getType() == Type.ROI && index != item.getIndex())
            {
                return;
            }

            manageNotification(id, valueMap);
        }

        public void message(Id id, Map<String, String> valueMap)
        {
            logger.debug("Bargraph: no spectro / roi, discarded");
            return;
        }
    };

    private final boolean collectingValues = true;

    /**
     * Scale steps 10, 20 and 50, which computeMax multiplies by powers of ten.
     */
    private final long[] maxChoices = new long[] { 10, 20, 50 };

    private static final Log logger = LogFactory.getLog(BarGraph.class);

    public BarGraph(BarGraphItem item)
    {
        this.item = item;
        NotificationManager.getNotificationManager().addBarGraphListener(lookOutSpectroListener, BarGraphListener.Type.SPECTRO);
        NotificationManager.getNotificationManager().addBarGraphListener(lookOutROIListener, BarGraphListener.Type.ROI);

        // The constructor needs a non-null item, since the item's type decides where the filtering
        // listener is registered.
        NotificationManager.getNotificationManager().addBarGraphListener(barGraphListener, item.getType());
        logger.debug("BarGraph created");
    }

    public void setBarGraphItem(BarGraphItem newItem)
    {
        // Reset without firing property events.
        spectroFromServer = -1;
        roiFromServer = -1;

        if (newItem != null)
        {
            if (item != null && newItem.getType() != item.getType())
            {
                NotificationManager.getNotificationManager().removeBarGraphListener(barGraphListener, item.getType());
                NotificationManager.getNotificationManager().addBarGraphListener(barGraphListener, newItem.getType());
            }
            else
            {
                // same type: registered again, since a null item may have removed the listener
                NotificationManager.getNotificationManager().removeBarGraphListener(barGraphListener, newItem.getType());
                NotificationManager.getNotificationManager().addBarGraphListener(barGraphListener, newItem.getType());
            }

            item = newItem;
        }
        else
        {
            // A null item only removes the filtering listener. The previous item stays stored, so
            // the look-out listeners keep comparing notifications against it.
            NotificationManager.getNotificationManager().removeBarGraphListener(barGraphListener, item.getType());
        }

    }

    private void manageNotification(BarGraphListener.Id id, Map<String, String> valueMap)
    {
        switch (id)
        {
            case START:
                break;
            case READ_COUNT:
                // A missing or non-numeric COUNT or TIME value makes Float.parseFloat throw out of
                // the listener.
                float count = Float.parseFloat(valueMap.get("COUNT"));
                long timeMs = (long)Float.parseFloat(valueMap.get("TIME"));
                if (timeMs == 0)
                {
                    // no elapsed time: no rate to show
                    break;
                }
                // Counts per second: for example, COUNT 37 over TIME 1000 ms gives 37.
                long countPs = (long)((count * 1000.0) / timeMs);

                // Starting from max 0, a rate of 37 exceeds the max and sets it to computeMax(37)
                // = 50. A later 45 lies above 80% of 50 (40) and raises the max to computeMax(51)
                // = 100. A later 30 lies below 50% of 100 and lowers it back to 50. Rates between
                // 50% and 80% of the max keep the range.
                if (countPs > getMax())
                {
                    // setRange is used here because setting max below the stored value, or value
                    // above the stored max, would throw in the single setters.
                    setRange(0, (int) countPs, (int) computeMax(countPs));
                }
                else if (countPs > 8 * getMax() / 10)
                {
                    setRange(0, (int) countPs, (int) computeMax(getMax() + 1));
                }
                else if (countPs < 5 * getMax() / 10)
                {
                    setRange(0, (int) countPs, (int) computeMax(countPs));
                }
                else
                {
                    setValue(countPs);
                }

                break;
            case STOP:
                break;
        }
    }

    private long computeMax(long value)
    {
        // Scans the steps rank by rank for the first one strictly above value. If a whole rank
        // passes without one, the loop ends once the last step reached is not below value. So 37
        // gives 50, 20 gives 50, 51 gives 100, 50 gives 50, and any value up to 10 gives 10.
        long newMax = maxChoices[0];
        long decimalRank = 1;

        while (value > newMax)
        {
            for (int i = 0; i < maxChoices.length; i++)
            {
                newMax = maxChoices[i] * decimalRank;
                if (value < newMax)
                {
                    return newMax;
                }
            }

            decimalRank = decimalRank * 10;
        }

        return newMax;
    }

    /**
     * Value getter
     * @return value
     */
    public long getValue()
    {
        return value;
    }
    
    /**
     * value setter
     * @param value to set
     */
    public void setValue(long value)
    {
        // Keeps min <= value <= max; setMin and setMax enforce the same rule.
        if (value < min || value > max)
        {
            throw new IllegalArgumentException("value " + value + " out of range " + min + " " + max);
        }

        this.value = value;
        firePropertyChanged(VALUE);
    }

    /**
     * min getter
     * @return min
     */
    public long getMin()
    {
        return min;
    }
    
    /**
     * min setter
     * @param min to set
     */
    public void setMin(long min)
    {
        if (min > value)
        {
            throw new IllegalArgumentException("minimum " + min + " is greater than value " + value);
        }

        this.min = min;
        firePropertyChanged(MIN);
    }

    /**
     * max getter
     * @return max
     */
    public long getMax()
    {
        return max;
    }
    
    /**
     * @param max to set
     */
    public void setMax(long max)
    {
        if (value > max)
        {
            throw new IllegalArgumentException("maximum " + max + " is lower than value " + value);
        }

        this.max = max;
        firePropertyChanged(MAX);
    }

    /**
     * @param min to set
     * @param value to set
     * @param max to set
     */
    public void setRange(int min, int value, int max)
    {
        // Checks only the new triple against itself, then assigns all three before firing MIN, MAX
        // and VALUE, so listeners never see a partly updated range.
        if (value < min || value > max)
        {
            throw new IllegalArgumentException("value " + value + " out of range " + min + " " + max);
        }

        this.min = min;
        this.value = value;
        this.max = max;
        firePropertyChanged(MIN);
        firePropertyChanged(MAX);
        firePropertyChanged(VALUE);
    }

    /**
     * spectro from server getter
     * @return spectroFromServer
     */
    public int getSpectroFromServer()
    {
        return spectroFromServer;
    }

    /**
     * @param spectroFromServer
     */
    public void setSpectroFromServer(int spectroFromServer)
    {
        this.spectroFromServer = spectroFromServer;
        firePropertyChanged(SPECTRO_FROM_SERVER);
    }

    /**
     * Getter for roi from server
     * 
     * @return roiFromServer
     */
    public int getRoiFromServer()
    {
        return roiFromServer;
    }

    /**
     * roi from server setter
     * 
     * @param roiFromServer
     *            to set
     */
    public void setRoiFromServer(int roiFromServer)
    {
        this.roiFromServer = roiFromServer;
        firePropertyChanged(ROI_FROM_SERVER);
    }
}
