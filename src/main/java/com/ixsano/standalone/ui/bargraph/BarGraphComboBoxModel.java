/*
 * Combo-box model that keeps its own item list instead of the storage inherited from
 * DefaultComboBoxModel. The list holds one item per spectrometer of the microprobe first, then one
 * item per ROI. The ROI items are loaded from the server at construction and replaced whenever an
 * EDS ROI_MODIFIED notification arrives, with removal and addition events fired for the ROI part
 * of the list only. Lookup helpers search the spectrometer and ROI parts separately by item index.
 */
package com.ixsano.standalone.ui.bargraph;

import com.ixsano.standalone.ui.model.MicroProbe;
import com.ixsano.standalone.ui.model.spectro.SpectroMeter;
import com.ixsano.standalone.ui.notification.EDSListener;
import com.ixsano.standalone.ui.notification.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BarGraphComboBoxModel extends DefaultComboBoxModel
{
    private static final long serialVersionUID = 7245585442926360733L;
    
    private List<BarGraphItem> itemList = new ArrayList<BarGraphItem>();
    private List<SpectroBarGraphItem> spectroItemList = new ArrayList<SpectroBarGraphItem>();

    private static final Log logger = LogFactory.getLog(BarGraphComboBoxModel.class);
    
    public BarGraphComboBoxModel(MicroProbe microProbe)
    {
        super();

        createSpectroList(microProbe);

        initROIListFromServer();
        
        // Register for ROI changes
        NotificationManager.getNotificationManager().addEDSListener( new EDSListener() {
            
            public void message (Id id, Map<String, String> valueMap) {
                
                switch (id) {
                    case ROI_MODIFIED :
                        renewRoiList(extractROIFromNotif(valueMap));
                        break;
                    default :
                        break;
                }
            }
            
            // Reads COUNT, then NRA_i and LINE_i for each i from 0, so COUNT 2 needs NRA_0,
            // LINE_0, NRA_1 and LINE_1. Each ROI gets its position in the notification as its
            // index. Any missing or non-numeric value yields null, which renewRoiList treats as no
            // ROIs, so the current ones are cleared.
            private List<ROI> extractROIFromNotif(Map<String, String> valueMap) {
                try {
                    int roiCount = Integer.parseInt(valueMap.get("COUNT"));
                    
                    List<ROI> notifRoiList = new ArrayList<ROI>(roiCount);
                    for (int i = 0; i < roiCount; i++) {
                        notifRoiList.add(i, new ROI(Integer.parseInt(valueMap.get("NRA_" + i)), Integer.parseInt(valueMap.get("LINE_" + i)), i));
                    }
                    return notifRoiList;
                } catch (Exception e) {
                    logger.debug("Error extracting ROI from notif: ", e);
                    return null;
                }
            }
        });
        
        // After renewList method has been called to initialize list items
        fireContentsChanged(this, 0, itemList.size() - 1);
    }
    
    // BarGraphComboBoxModel
    
    public void addElement(Object object)
    {
        // Appends without firing an event or changing the selection. An argument that is not a
        // BarGraphItem throws ClassCastException.
        itemList.add((BarGraphItem)object);
    }

    public int getIndexOf(Object object)
    {
        return itemList.indexOf(object);
    }

    public void insertElementAt(Object object, int arg1)
    {
        // Not used

    }

    public void removeAllElements()
    {
        // Empties the list without firing an event.
        itemList.removeAll(itemList);
    }

    public void removeElement(Object object)
    {
        itemList.remove(object);
    }

    public void removeElementAt(int arg0)
    {
        // Not used
    }

    public BarGraphItem getElementAt(int index)
    {
        BarGraphItem barGraphItem = null;

        // An index at or past the end yields null instead of throwing.
        if (index < itemList.size())
        {
            barGraphItem = itemList.get(index);
        }

        return barGraphItem;
    }

    public int getSize()
    {
        return itemList.size();
    }

    private void createSpectroList(MicroProbe microProbe)
    {
        for (SpectroMeter spectro : microProbe.getSpectrometerList())
        {
            spectroItemList.add(new SpectroBarGraphItem(spectro));
        }

        itemList.addAll(spectroItemList);
    }

    private void initROIListFromServer()
    {
        List<ROI> roiListFromServer = ROIHelper.getROIFromServer();
        renewRoiList(roiListFromServer);
    }
    
    public List<BarGraphItem> getItems()
    {
        // Returns the list field itself, so changes made through it fire no events.
        return itemList;
    }

    @Override
    public void addListDataListener(ListDataListener listener)
    {
        super.addListDataListener(listener);
        // Each newly added listener, and any already registered, gets a contents-changed event
        // over the whole list so it can refresh at once.
        fireContentsChanged(this, 0, itemList.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private void renewRoiList(List<ROI> roiList)
    {
        // Example with 3 spectrometers, 2 old ROIs and 4 new ones: clearRoiList fires a removal
        // for 3..4, then the 4 items are appended and an addition for 3..6 is fired.
        if (itemList.size() == spectroItemList.size() && (roiList == null || roiList.isEmpty()))
        {
            // no ROI before nor after: nothing changed
            return;
        }
        clearRoiList();

        if (roiList != null)
        {
            for (ROI roi : roiList)
            {
                addElement(new ROIBarGraphItem(roi));
            }
        }
        
        fireIntervalAdded(this, spectroItemList.size(), itemList.size() - 1);
    }
    
    private void clearRoiList()
    {
        // Taken before retainAll, which keeps only items equal to a spectrometer item. The removal
        // event fires only if ROI items existed.
        int lastDeletedItem = itemList.size() - 1;
        itemList.retainAll(spectroItemList);
        if (lastDeletedItem >= spectroItemList.size())
        {
            fireIntervalRemoved(this, spectroItemList.size(), lastDeletedItem);
        }
    }

    public BarGraphItem findSpectroItem(int index)
    {
        for (BarGraphItem item : spectroItemList)
        {
            if (item.getIndex() == index)
            {
                logger.debug("Item found within spectro list: " + item);
                return item;
            }
        }

        return null;
    }

    public BarGraphItem findROIItem(int index)
    {
        // The ROI part is everything in the list that is not a spectrometer item. The first match
        // by index is returned, or null if none matches.
        List<BarGraphItem> tempList = new ArrayList<BarGraphItem>(itemList);
        tempList.removeAll(spectroItemList);

        for (BarGraphItem item : tempList)
        {
            if (item.getIndex() == index)
            {
                logger.debug("Item found within ROI list: " + item);
                return item;
            }
        }

        return null;
    }
}
