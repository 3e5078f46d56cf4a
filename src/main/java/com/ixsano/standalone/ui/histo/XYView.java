/*
 * Bean around a TabPanel that shows one of two histogram layouts, exposing the shown tab and the
 * panel's visibility as bound properties. createContainer builds the peak-search view and returns
 * the panel. The action factories return Swing actions whose labels and enabled state change only
 * on property events, so actions created before createContainer get their first labels from the
 * events that setXYKindView fires.
 */
package com.ixsano.standalone.ui.histo;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;
import com.ixsano.standalone.ui.bindings.PropertyEvent;
import com.ixsano.standalone.ui.bindings.PropertyListener;
import com.ixsano.standalone.ui.util.TabPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.EnumMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

public class XYView extends AbstractBean {

    final TabPanel tabPanel = new TabPanel();
    final EnumMap<Tab, JComponent> tabMap = new EnumMap<Tab, JComponent>(Tab.class);
    
    public static Property<XYView> TAB_COMPONENT_INDEX = Property.create(XYView.class, "tabComponentIndex");
    public static Property<XYView> HISTOGRAM_VISIBLE = Property.create(XYView.class, "histogramVisible");
    
    /**
     * Position of the shown tab among the panel's children, or -1 when the shown component is not
     * among them.
     */
    public int getTabComponentIndex() {
        return Arrays.asList(tabPanel.getComponents()).indexOf(tabPanel.getTabComponent());        
    }
    
    public void setTabComponentIndex(int index) {
        // Rejects indexes outside the children, so a bad index never reaches showTab.
        if ((index < 0) || (index >= tabPanel.getComponentCount())) {
            throw new IllegalArgumentException("index "+index+" is not in its bounds");
        }
        tabPanel.showTab(tabPanel.getComponent(index));
        firePropertyChanged(TAB_COMPONENT_INDEX);
    }
    
    public boolean isHistogramVisible() {
        return tabPanel.isVisible();
    }
    
    public void setHistogramVisible(boolean histogramVisible) {
        tabPanel.setVisible(histogramVisible);
        firePropertyChanged(HISTOGRAM_VISIBLE);        
    }
    
    public Container createContainer() {
        final XYKindView xyKindView = new PeakSearchXYKindView();
        setXYKindView(xyKindView);
        return tabPanel;
    }
    
    public void setXYKindView(XYKindView xyKindView) {
        // Clearing first means a view that fills only one key leaves the other key null rather
        // than holding an old panel.
        tabMap.clear();
        xyKindView.createTab(tabMap);
        // Old panels are removed before new ones are added, and MULTI goes in before ALL_IN_ONE so
        // each child index equals its Tab ordinal.
        tabPanel.removeAll();
        tabPanel.addTab(tabMap.get(Tab.MULTI));
        tabPanel.addTab(tabMap.get(Tab.ALL_IN_ONE));

        // Fired even when the values may be unchanged, so listening actions relabel and re-enable
        // for the new view.
        firePropertyChanged(HISTOGRAM_VISIBLE);
        firePropertyChanged(TAB_COMPONENT_INDEX);

    }
    
    
    public Action createSwitchTabAction() {
        final Tab[] tabValues = Tab.values();
        final AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Cycles through the tabs: with two tabs, 0 goes to 1 and 1 wraps to 0.
                final int index = (getTabComponentIndex() + 1) % (tabValues.length);
                setTabComponentIndex(index);                
            }
        };
        addPropertyListener(TAB_COMPONENT_INDEX, new PropertyListener<XYView>() {
            public void propertyChanged(PropertyEvent<XYView> event) {
                // Maps the child index to a Tab by ordinal, which holds while setXYKindView adds
                // the tabs in enum order.
                final Tab tab = tabValues[getTabComponentIndex()];
                String name;
                switch (tab) {
                case MULTI:
                    name = "Show one histogram";
                    break;
                case ALL_IN_ONE:
                    name = "Show all histograms";
                    break;
                default:
                    throw new AssertionError("unkonwn enum value "+tab);
                }
                action.putValue(Action.NAME, name);                
            }
        });
        addPropertyListener(HISTOGRAM_VISIBLE, new PropertyListener<XYView>() {
            public void propertyChanged(PropertyEvent<XYView> event) {
                // Switching tabs is disabled while the histogram panel is hidden.
                action.setEnabled(isHistogramVisible());
            }
        });
        return action;
    }

    public Action createHistogramVisibleAction() {
        final AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Toggles visibility; the listener below then relabels this action from the new
                // state.
                setHistogramVisible(!isHistogramVisible());              
            }
        };
        addPropertyListener(HISTOGRAM_VISIBLE, new PropertyListener<XYView>() {
            public void propertyChanged(PropertyEvent<XYView> event) {
                String name;
                if (isHistogramVisible()) {
                    name = "Hide histogram(s)";
                } else {
                    name = "Show histogram(s)";
                }
                action.putValue(Action.NAME, name);                           
            }
        });
        return action;
    }
}
